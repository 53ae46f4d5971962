/*
 * Holds one shared, static list of file entries and a map from path to entry, which are filled and
 * cleared together so that a list view and path lookups see the same set. Each entry carries a
 * path, a display name, an info string and an integer type, and toString returns the name.
 */
package filepicker;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileEntries {
    public static class FileEntry {

        public FileEntry(String path, String name, String info, int type) {
            this.path = path;
            this.name = name;
            this.info = info;
            this.type = type;
        }

        @NonNull
        @Override
        public String toString() {
            return this.name;
        }

        public String path;
        public String name;
        public String info;
        public int type;
    }

    public static List<FileEntry> entries = new ArrayList<>();
    public static Map<String, FileEntry> entriesByPath = new HashMap<>();

    public static void addEntry(FileEntry fe) {
        entries.add(fe);
        // A duplicate path replaces the map value but still appends a second item to the list.
        entriesByPath.put(fe.path, fe);
    }

    public static void clearEntries(){
        entries.clear();
        entriesByPath.clear();
    }

    public static void addNewEntry(String path, String name, String info, int type)
    {
        addEntry(new FileEntry(path, name, info, type));
    }
}

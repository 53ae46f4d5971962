/*
 * Walks the folder recursively and streams each file into one ZIP entry.
 */
package eu.norvitix.wallet.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a folder into one archive (a .pkpass), keeping each file's path relative to the folder.
 */
public class ZipPacker
{
    public static void packDirectory(String srcDir, String outFile) throws IOException
    {
        File root = new File(srcDir);
        // Closing the stream, also on failure, writes the archive's central directory.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outFile))) {
            addFiles(out, root, "");
        }
    }

    private static void addFiles(ZipOutputStream out, File dir, String prefix) throws IOException
    {
        File[] files = dir.listFiles();
        // listFiles gives null for a non-folder or an I/O error; such a folder adds nothing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Entry names use forward slashes: root/a/b.txt becomes a/b.txt; empty folders get
                // no entry.
                addFiles(out, file, prefix + file.getName() + "/");
            } else {
                out.putNextEntry(new ZipEntry(prefix + file.getName()));
                Files.copy(file.toPath(), out);
                out.closeEntry();
            }
        }
    }
}

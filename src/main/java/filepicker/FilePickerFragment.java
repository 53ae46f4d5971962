/*
 * Shows a navigable file list and reports the chosen file or directory to the host activity
 * through OnPickedListener. newInstance validates the paths and packs them into arguments,
 * onCreate unpacks them (preferring a saved last directory), and onCreateView builds the adapter
 * over the static FileEntries list before loading the first directory. loadDirectory refills that
 * shared list, records currentPath and refreshes the label and the list. Parent and folder rows
 * reload it, file rows are reported as picked, and in save mode a button returns the current
 * directory. When rootPath is STORAGE_LIST, the top level lists storage roots instead of a real
 * directory.
 */
package filepicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;

import eu.norvitix.wallet.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FilePickerFragment extends Fragment {
    private String rootPath;
    private String initPath;
    private String currentPath;
    private PickerMode mode;
    private String fileFilter;
    private int rootStorages;

    private View rootView;

    public interface OnPickedListener {
        void onFilePicked(String file, String dir);
    }

    private FileListAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Set the adapter
        rootView = inflater.inflate(R.layout.filepicker_list_fragment, container, false);
        // The adapter is bound to the shared static list, so the list is cleared first. The
        // adapter must exist before loadDirectory runs, because loadDirectory notifies it and
        // reads views from rootView.
        FileEntries.clearEntries();
        adapter = new FileListAdapter(requireActivity(), R.layout.filepicker_list_item, FileEntries.entries);
        loadDirectory(initPath);
        final ListView lv = rootView.findViewById(R.id.fileListView);
        registerForContextMenu(lv);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row types: 1 is the parent row, 2 a folder and 3 a file. Parent and folder rows
                // both reload the list at the entry's path, file rows are reported as picked, and
                // any other type is ignored.
                switch (adapter.getItem(i).type) {
                    case 1: {
                        navigateToEntry(i);
                        break;
                    }
                    case 2: {
                        navigateToEntry(i);
                        break;
                    }
                    case 3: {
                        selectEntry(i);
                        break;
                    }
                }
            }

        });

        // The button starts hidden when the initial directory is rootPath and visible otherwise;
        // updatePathLabel keeps this in step on later navigation.
        if (mode == PickerMode.FILE_PICKER_MODE_SAVEFILE) {
            final Button saveButton = rootView.findViewById(R.id.filePickerBtn1);
            if (currentPath.equals(rootPath))
                saveButton.setVisibility(View.GONE);
            else
                saveButton.setVisibility(View.VISIBLE);
            saveButton.setOnClickListener(view1 -> onSaveButtonClick(view1));
            lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Skipped while the storage list is shown in save mode, where confirmSave
                    // refuses to save. Otherwise a touch scroll fades the button out and hides it,
                    // and any other scroll state (idle or fling) shows it again after a short
                    // delay.
                    if (!(rootPath.equals("STORAGE_LIST") && currentPath.equals("STORAGE_LIST") && mode == PickerMode.FILE_PICKER_MODE_SAVEFILE)) {
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ) {
                            saveButton.animate().setStartDelay(0);
                            saveButton.animate().alpha(0);
                            saveButton.animate().setDuration(0);
                            saveButton.animate().setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    saveButton.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            saveButton.animate().setStartDelay(100);
                            saveButton.animate().alphaBy(1);
                            saveButton.animate().setDuration(200);
                            saveButton.animate().setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    saveButton.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putSerializable("LastDir", currentPath);
        super.onSaveInstanceState(savedInstanceState);
    }
    /**
     * Rebuilds the shared entry list for path, either as the storage roots or as an optional
     * parent row followed by the sorted, filtered directory contents. It then updates currentPath,
     * the label and the scroll position.
     */
    private void loadDirectory(String path) {
        FileEntries.clearEntries();

        if (rootPath.equals("STORAGE_LIST") && path.equals(rootPath)) {
            for (FileEntries.FileEntry fe:
                    getStorageRoots())
                FileEntries.addEntry(fe);
        }
        else {
            File f = new File(path);
            File parent = f.getParentFile();
            // A path with no parent, such as the filesystem root, gets the sentinel as its parent
            // path.
            String parentPath = parent != null ? parent.getAbsolutePath() : "STORAGE_LIST";
            boolean isRoot = false;
            // When a storage root is opened from the storage list, its up row must lead back to
            // that list rather than to the real parent. For example, with rootStorages 2 and the
            // external storage directory open, the up row's path is STORAGE_LIST.
            for (FileEntries.FileEntry fe:
                    getStorageRoots())
                if (path.equals(fe.path))
                    isRoot = true;
            if (rootPath.equals("STORAGE_LIST") && isRoot)
                parentPath = rootPath;
            // No up row is added at rootPath, so navigation cannot climb above the configured
            // root.
            if (!path.equals(rootPath))
                FileEntries.addNewEntry(parentPath, "", "", 1);
            // listFiles returns null when path is not a readable directory; the list then holds at
            // most the up row.
            File[] files = f.listFiles();
            if (files != null) {
                // Folders sort before files, and within each group entries are ordered by absolute
                // path, ignoring case.
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File file, File t1) {
                        if (file.isDirectory() && t1.isDirectory() || !file.isDirectory() && !t1.isDirectory()) {
                            return file.getAbsolutePath().compareToIgnoreCase(t1.getAbsolutePath());
                        } else {
                            if (file.isDirectory()) {
                                return -1;
                            } else {
                                return 1;
                            }
                        }
                    }
                });
                // Filtering after sorting keeps the order, because filterFiles copies the entries
                // in sequence.
                files = filterFiles(files, fileFilter);
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory())
                        FileEntries.addNewEntry(files[i].getAbsolutePath(), files[i].getName(), "", 2);
                    if (files[i].isFile()) {
                        String sz =
                                formatFileSize(files[i].length());
                        FileEntries.addNewEntry(files[i].getAbsolutePath(), files[i].getName(), sz, 3);
                    }
                }
            }
        }
        currentPath = path;
        updatePathLabel(path);
        // Notifying the adapter redraws the shared list, and the list is then scrolled back to its
        // first row.
        adapter.notifyDataSetChanged();
        ((ListView)rootView.findViewById(R.id.fileListView)).setSelection(0);
    }

    /**
     * Shows the current location and, in save mode, toggles the save button: it is hidden at the
     * storage list or at rootPath and visible elsewhere. Under a real root the label is path
     * relative to it, so root /data/files with path /data/files/keys gives /keys. This needs path
     * to start with rootPath, since a shorter path makes substring throw.
     */
    void updatePathLabel(String path){
        TextView tv = rootView.findViewById(R.id.filePickerPath);
        if (rootPath.equals("STORAGE_LIST")) {
            if (path.equals("STORAGE_LIST")) {
                if (mode == PickerMode.FILE_PICKER_MODE_SAVEFILE) {
                    rootView.findViewById(R.id.filePickerBtn1).setVisibility(View.GONE);
                }
                path = "";
            }
            else if (mode == PickerMode.FILE_PICKER_MODE_SAVEFILE) {
                rootView.findViewById(R.id.filePickerBtn1).setVisibility(View.VISIBLE);
            }
        } else {
            if (mode == PickerMode.FILE_PICKER_MODE_SAVEFILE) {
                rootView.findViewById(R.id.filePickerBtn1).setVisibility(path.equals(rootPath) ? View.GONE : View.VISIBLE);
            }
            path = path.substring(rootPath.length());
        }
        tv.setText(path);
    }

    /**
     * Keeps every folder, but keeps a file only in pick mode and only if its whole name matches
     * the filter regex, so save mode lists folders only. For example, the filter .*\.txt keeps
     * notes.txt but not notes.txt.bak.
     */
    private File[] filterFiles(File[] files, String filter) {

        ArrayList<File> array = new ArrayList<>();
        for (File file : files) {
            if (file.isDirectory()
                    || (mode == PickerMode.FILE_PICKER_MODE_PICKFILE && file.getName().matches(filter))) {
                // add directories and files that match the filter to display them
                array.add(file);
            }
        }
        return array.toArray(new File[array.size()]);
    }

    @SuppressLint("DefaultLocale")
    private static String formatFileSize(long v) {
        if (v < 1024)
            return String.format("", v);
        if (v < (1024*1024))
            return String.format("", v/1024.0f);
        if (v < (1024*1024*1024))
            return String.format("", v/1024.0f/1024.0f);
        return String.format("", v/1024.0f/1024.0f/1024.0f);
    }

    // rootStorages bits: 1 = app data, 2 = external storage, 4 = all storages
    private List<FileEntries.FileEntry> getStorageRoots(){
        ArrayList<FileEntries.FileEntry> list = new ArrayList<>();
        // Each bit is tested on its own, so rootStorages 5 yields the app files directory and then
        // /storage.
        if ((rootStorages & 1) != 0)
            list.add(new FileEntries.FileEntry(requireActivity().getFilesDir().getAbsolutePath(), requireActivity().getString(R.string.filePicker_AppDataStorage), "", 2));
        if ((rootStorages & 2) != 0) {
            Environment.getExternalStorageDirectory().getAbsolutePath();
            // External storage is listed only while its state is MEDIA_MOUNTED.
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED))
                list.add(new FileEntries.FileEntry(Environment.getExternalStorageDirectory().getAbsolutePath(), requireActivity().getString(R.string.filePicker_ExternalStorage), "", 2));
        }
        if ((rootStorages & 4) != 0)
            list.add(new FileEntries.FileEntry("/storage", requireActivity().getString(R.string.filePicker_AllStorages), "", 2));
        return list;
    }

    /**
     * Inflates a row for each entry, using a file layout for type 3 and a shared layout for every
     * other type, then sets the text, colours and an icon according to the type.
     */
    private class FileListAdapter extends ArrayAdapter<FileEntries.FileEntry> {
        private List<FileEntries.FileEntry> items;
        private LayoutInflater inflater;
        public FileListAdapter(Context context, int resource, List<FileEntries.FileEntry> objects) {
            super(context, resource, objects);
            items = objects;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        private void styleItemView(View view){
            RelativeLayout el = view.findViewById(R.id.filepicker_list_item);
            el.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.bgWhite));

            TextView fileinfo = view.findViewById(R.id.fileinfo);
            TextView filename = view.findViewById(R.id.filename);
            fileinfo.setTextColor(ContextCompat.getColor(requireActivity(), R.color.commonText));
            filename.setTextColor(ContextCompat.getColor(requireActivity(), R.color.darkIcon));
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View view;
            FileEntries.FileEntry item = getItem(position);

            if (item.type == 3)
                view = inflater.inflate(R.layout.filepicker_list_item_simple_file, parent, false);
            else
                view = inflater.inflate(R.layout.filepicker_list_item_simple, parent, false);

            // Only file rows are tagged. The context menu code reads these tags, so parent and
            // folder rows get no menu and cannot be deleted.
            if(item.type == 3) {
                view.setTag(R.id.item_path, item.path);
                view.setTag(R.id.item_type, item.type);
            }

            styleItemView(view);

            ImageView iv = view.findViewById(R.id.fileicon);
            TextView filename = view.findViewById(R.id.filename);
            TextView fileinfo = view.findViewById(R.id.fileinfo);
            filename.setText(getItem(position).name);
            fileinfo.setText(getItem(position).info);

            switch (item.type)
            {
                case 0:
                    iv.setImageResource(0);
                    break;
                case 1: {
                    iv.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
                    ImageViewCompat
                            .setImageTintList(iv,
                                    ColorStateList.valueOf(ContextCompat.getColor(view.getContext(),
                                            R.color.colorAccent)));
                    break;
                }
                case 2: {
                    iv.setImageResource(R.drawable.ic_folder_black_24dp);
                    ImageViewCompat.setImageTintList(iv,
                            ColorStateList.valueOf(ContextCompat.getColor(view.getContext(),
                                    R.color.darkIcon)));
                    break;
                }
                case 3: {
                    // A file icon is set only when the name matches the filter; non-matching files
                    // get no icon here.
                    if (getItem(position).name.matches(fileFilter)) {
                        iv.setImageResource(R.drawable.ic_launcher_foreground);
                        ImageViewCompat.setImageTintList(iv,
                                ColorStateList.valueOf(ContextCompat.getColor(view.getContext(),
                                        R.color.colorAccent)));
                    }
                    break;
                }
            }
            return view;
        }
    }

    private void navigateToEntry(int idx){
        loadDirectory(adapter.getItem(idx).path);
    }

    /**
     * Reports the picked file's absolute path together with its parent directory to the host.
     */
    private void selectEntry(int idx) {
        String selectedFileString = adapter.getItem(idx).path;
        String dirPath = new File(selectedFileString).getParent();
        // Perform an action with the selectedFileString
        listener.onFilePicked((adapter.getItem(idx).path), dirPath);
    }

    private void onSaveButtonClick(View v){
        confirmSave();
    }

    /**
     * Validates the inputs before storing them: a rootPath that is not an existing directory
     * becomes STORAGE_LIST, and a null, empty or invalid initPath falls back to the resulting
     * root. For example, rootPath /missing with initPath null stores STORAGE_LIST for both.
     * rootPath itself must not be null.
     */
    public static FilePickerFragment newInstance(int rootStorages, String rootPath, String initPath, PickerMode mode, String fileFilter) {
        FilePickerFragment fragment = new FilePickerFragment();

        String _rootPath = rootPath;
        String _currentPath = initPath;

        if (!_rootPath.equals("STORAGE_LIST")) {
            File rootDir = new File(_rootPath);
            if (!rootDir.exists() || !rootDir.isDirectory())
                _rootPath = "STORAGE_LIST";
        }

        if (_currentPath == null)
            _currentPath = "";
        File currentDir = new File(_currentPath);
        if (_currentPath.equals("") || !currentDir.exists() || !currentDir.isDirectory())
            _currentPath = _rootPath;

        Bundle args = new Bundle();
        args.putString("root_path", _rootPath);
        args.putString("init_path", _currentPath);
        args.putSerializable("mode", mode);
        args.putInt("root_storages", rootStorages);
        args.putString("file_filter", fileFilter);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * At the storage list there is no real directory to return, so the button is only hidden.
     * Otherwise the host receives an empty file name and the current directory.
     */
    private void confirmSave() {
        if (rootPath.equals("STORAGE_LIST") && currentPath.equals("STORAGE_LIST") && mode == PickerMode.FILE_PICKER_MODE_SAVEFILE){
            rootView.findViewById(R.id.filePickerBtn1).setVisibility(View.GONE);
            return;
        }

        listener.onFilePicked("", currentPath);
    }

    private OnPickedListener listener;

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu is inflated only for rows that getView tagged as files; other rows carry no
        // type tag and get no menu.
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        if (acmi != null) {
            Integer type = (Integer) acmi.targetView.getTag(R.id.item_type);
            if (type != null) {
                if (type == 3)
                    requireActivity().getMenuInflater().inflate(R.menu.menu_file_picker_item_popup, menu);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            listener = (OnPickedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnPickedListener");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // Only the delete item is handled here, and the file path comes from the tag that getView
        // set on file rows.
        if (item.getItemId() != R.id.item_delete)
            return super.onContextItemSelected(item);

        String filePath = (String)info.targetView.getTag(R.id.item_path);

        deleteFile(filePath);
        return true;
    }

    /**
     * A null tag means the row has no path, so nothing happens. Otherwise the file is removed and
     * the current directory is reloaded to drop its row.
     */
    private void deleteFile(String tag) {
        if (tag != null) {
            new File(tag).delete();
            loadDirectory(currentPath);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments written by newInstance are unpacked first, so a saved LastDir can then
        // override initPath. A saved directory that no longer exists falls back to rootPath.
        if (getArguments() != null) {
            Bundle args = getArguments();
            rootPath = args.getString("root_path");
            initPath = args.getString("init_path");
            mode = (PickerMode) args.getSerializable("mode");
            rootStorages = args.getInt("root_storages");
            fileFilter = args.getString("file_filter");
        }

        if (savedInstanceState != null) {
            // Restore the last shown directory.
            String lastDir = (String)savedInstanceState.getSerializable("LastDir");
            if (lastDir != null) {
                File f = new File(lastDir);
                    if (f.exists()) {
                        initPath = lastDir;
                    }
                    else {
                        initPath = rootPath;
                    }
            }
        }
    }
}

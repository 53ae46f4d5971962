/*
 * Selects whether the picker chooses an existing file or a directory to save into.
 */
package filepicker;

public enum PickerMode
    {
        FILE_PICKER_MODE_UNKNOWN,
        FILE_PICKER_MODE_PICKFILE,
        FILE_PICKER_MODE_SAVEFILE
    }

// Stand-in for the FilePicker library (droidninja.filepicker). A small replacement written for
// this project from the app's calls; it is not the published library.
package droidninja.filepicker;

/** Keys shared with the picker's callers. */
public final class FilePickerConst {
    /**
     * The result extra the app reads in onActivityResult (as the literal "SELECTED_PHOTOS"): an
     * ArrayList of Uri, set by {@link FilePickerActivity}.
     */
    public static final String KEY_SELECTED_MEDIA = "SELECTED_PHOTOS";

    /** Extra on the picker intent: the already selected files (ArrayList of Uri). */
    public static final String EXTRA_SELECTED_MEDIA = "droidninja.filepicker.SELECTED_MEDIA";

    private FilePickerConst() {
    }
}

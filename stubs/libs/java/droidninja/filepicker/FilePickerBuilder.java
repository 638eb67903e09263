// Stand-in for the FilePicker library (droidninja.filepicker). A small replacement written for
// this project from the app's calls; it is not the published library.
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Collects picker options and starts {@link FilePickerActivity}, which opens the system content
 * picker (ACTION_GET_CONTENT) for images and/or videos and returns the selection to the caller's
 * onActivityResult. Options with no system equivalent (camera, gifs, folder view, select-all) are
 * kept only.
 */
public class FilePickerBuilder {
    private int maxCount = 9;
    private final ArrayList<Uri> selectedFiles = new ArrayList<>();
    private String activityTitle;
    private boolean imagePicker = true;
    private boolean videoPicker;
    private boolean cameraSupport = true;
    private boolean selectAll;
    private boolean showGifs;
    private boolean showFolderView = true;

    /** A new builder with default options. */
    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public FilePickerBuilder setSelectedFiles(ArrayList<Uri> selectedFiles) {
        this.selectedFiles.clear();
        if (selectedFiles != null) {
            this.selectedFiles.addAll(selectedFiles);
        }
        return this;
    }

    public FilePickerBuilder setActivityTitle(String title) {
        this.activityTitle = title;
        return this;
    }

    public FilePickerBuilder enableImagePicker(boolean enable) {
        this.imagePicker = enable;
        return this;
    }

    public FilePickerBuilder enableVideoPicker(boolean enable) {
        this.videoPicker = enable;
        return this;
    }

    public FilePickerBuilder enableCameraSupport(boolean enable) {
        this.cameraSupport = enable;
        return this;
    }

    public FilePickerBuilder enableSelectAll(boolean enable) {
        this.selectAll = enable;
        return this;
    }

    public FilePickerBuilder showGifs(boolean show) {
        this.showGifs = show;
        return this;
    }

    public FilePickerBuilder showFolderView(boolean show) {
        this.showFolderView = show;
        return this;
    }

    /**
     * Starts ACTION_GET_CONTENT (CATEGORY_OPENABLE) for {@code requestCode}: type image/* or
     * video/*, or * / * with EXTRA_MIME_TYPES {image/*, video/*} when both are enabled (image/* when
     * neither is). EXTRA_ALLOW_MULTIPLE is set when the max count is above 1. The selected files
     * travel as {@link FilePickerConst#EXTRA_SELECTED_MEDIA}; the result comes back as
     * {@link FilePickerConst#KEY_SELECTED_MEDIA}.
     */
    public void pickPhoto(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (imagePicker && videoPicker) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else if (videoPicker) {
            intent.setType("video/*");
        } else {
            intent.setType("image/*");
        }
        if (maxCount > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        if (!selectedFiles.isEmpty()) {
            intent.putParcelableArrayListExtra(FilePickerConst.EXTRA_SELECTED_MEDIA, new ArrayList<>(selectedFiles));
        }
        if (activityTitle != null) {
            intent.putExtra(Intent.EXTRA_TITLE, activityTitle);
        }
        Intent picker = new Intent(activity, FilePickerActivity.class)
                .putExtra(FilePickerActivity.EXTRA_PICK, intent)
                .putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount);
        if (!selectedFiles.isEmpty()) {
            picker.putParcelableArrayListExtra(FilePickerConst.EXTRA_SELECTED_MEDIA, new ArrayList<>(selectedFiles));
        }
        activity.startActivityForResult(picker, requestCode);
    }
}

// Stand-in for the FilePicker library (droidninja.filepicker). A small replacement written for
// this project from the app's calls; it is not the published library.
package droidninja.filepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The picker screen that {@link FilePickerBuilder#pickPhoto} starts: it opens the system content
 * picker with the builder's options and hands the choice back to the caller as the library does,
 * an ArrayList of Uri under {@link FilePickerConst#KEY_SELECTED_MEDIA}: the files already selected
 * followed by the newly picked ones, at most the max count.
 */
public class FilePickerActivity extends Activity {
    static final String EXTRA_PICK = "droidninja.filepicker.PICK";
    static final String EXTRA_MAX_COUNT = "droidninja.filepicker.MAX_COUNT";
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult((Intent) getIntent().getParcelableExtra(EXTRA_PICK), PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK || resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Uri> chosen = new ArrayList<>();
        ArrayList<Uri> selected = getIntent().getParcelableArrayListExtra(FilePickerConst.EXTRA_SELECTED_MEDIA);
        if (selected != null) {
            chosen.addAll(selected);
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                add(chosen, clip.getItemAt(i).getUri());
            }
        } else {
            add(chosen, data.getData());
        }
        int max = getIntent().getIntExtra(EXTRA_MAX_COUNT, Integer.MAX_VALUE);
        while (chosen.size() > max) {
            chosen.remove(chosen.size() - 1);
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA, chosen));
        finish();
    }

    private static void add(ArrayList<Uri> chosen, Uri uri) {
        if (uri != null && !chosen.contains(uri)) {
            chosen.add(uri);
        }
    }
}

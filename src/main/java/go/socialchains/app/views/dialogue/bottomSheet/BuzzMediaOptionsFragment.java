/*
 * Shows a rounded bottom sheet that offers camera or gallery as the source for a piece of media,
 * and passes the choice to a selector the caller supplies. The media type given at construction
 * decides which selector method each button calls: IMAGE calls the image methods, and any other
 * value calls the video ones. Every tap ends by dismissing the sheet, whether or not a selector
 * was set.
 */
package go.socialchains.app.views.dialogue.bottomSheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import go.socialchains.app.R;

public class BuzzMediaOptionsFragment extends BottomSheetDialogFragment {
    private View pView;
    private ViewHolder holder;
    BuzzMediaOptionsSelector selector;
    BuzzMediaType mediaType;

    public enum BuzzMediaType {
        VIDEO,
        IMAGE
    }

    /**
     * Leaves selector and mediaType null, so on a sheet built this way, or re-created by the
     * system, either button only closes it.
     */
    public BuzzMediaOptionsFragment() {

    }

    public BuzzMediaOptionsFragment(BuzzMediaType type, BuzzMediaOptionsSelector selector) {
        mediaType = type;
        this.selector = selector;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.AppBottomSheetDialogThemeRoundedCorners);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and wired once per fragment instance. Later calls return the same
        // view and recover the holder from its tag.
        if (pView == null) {
            pView = inflater.inflate(R.layout.layout_buzz_media_options_fragment, container, false);
            holder = new ViewHolder();
            pView.findViewById(R.id.camera).setOnClickListener(view -> {
                if (selector == null) {
                    dismiss();
                    return;
                }
                // A null mediaType is not IMAGE, so it falls through to the video methods.
                if( mediaType==BuzzMediaType.IMAGE)
                selector.captureImageFromCamera();
                else
                    selector.captureVideoFromCamera();

                dismiss();

            });
            pView.findViewById(R.id.gallery).setOnClickListener(view -> {
                if (selector == null) {
                    dismiss();
                    return;
                }

                if( mediaType==BuzzMediaType.IMAGE)
                selector.selectImageFromGallery();
                else
                    selector.selectVideoFromGallery();

                dismiss();
            });
            pView.setTag(holder);
        } else {
            holder = (ViewHolder) pView.getTag();
        }
        return pView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public interface BuzzMediaOptionsSelector {
        void captureImageFromCamera();

        void captureVideoFromCamera();

        void selectImageFromGallery();

        void selectVideoFromGallery();
    }

    /**
     * Empty, and used only as the tag object on the root view.
     */
    static final class ViewHolder {

    }

}

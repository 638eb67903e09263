/*
 * Binds one gallery item to a row made of a ConstraintLayout root and two ImageViews. setGallery
 * stores the item, sets dirty bit 0x1 and requests a rebind, while invalidateAll sets bit 0x2, and
 * both bits are read and written under synchronized(this). executeBindings later takes and clears
 * those bits. It then hands the item to GalleryItemKt.bindGalleyThumbnail for the first image, and
 * shows the second image only when the item's MIME type starts with "video".
 */
package go.socialchains.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import go.socialchains.app.BR;
import go.socialchains.app.gallery.GalleryItemKt;

public class ItemGalleryBindingImpl extends ItemGalleryBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout boundView0;
    @NonNull
    private final android.widget.ImageView boundView1;
    @NonNull
    private final android.widget.ImageView boundView2;

    public ItemGalleryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three binding slots: index 0 is the root layout, 1 and 2 are the two images. The null
        // include and id tables mean no view here is looked up by id alone.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemGalleryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.boundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clearing the tag once the view is captured leaves the binding tags out of the live
        // views.
        this.boundView0.setTag(null);
        this.boundView1 = (android.widget.ImageView) bindings[1];
        this.boundView1.setTag(null);
        this.boundView2 = (android.widget.ImageView) bindings[2];
        this.boundView2.setTag(null);
        setRootTag(root);
        // Runs last so the first bind pass happens even if setGallery is never called, in which
        // case it binds a null item.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, replacing any pending bits; the 0x3 mask in
                // executeBindings treats this bit the same as the setGallery bit.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for any id but BR.gallery, so the caller knows the variable was not taken; a
     * value that is not a GalleryItem fails the cast for that id.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.gallery == variableId) {
            setGallery((go.socialchains.app.gallery.GalleryItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setGallery(@Nullable go.socialchains.app.gallery.GalleryItem Gallery) {
        this.mGallery = Gallery;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners are told about the change before the rebind is scheduled, so both happen on
        // every call, even when the same item is set again.
        notifyPropertyChanged(BR.gallery);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies then clears under the lock, so a setGallery call made while this pass runs
            // sets a fresh bit and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String galleryMimeType = null;
        boolean galleryGalleryMimeTypeStartsWithVideo = false;
        int boundView2AndroidVisibilityVISIBLEViewGONE = 0;
        go.socialchains.app.gallery.GalleryItem gallery = mGallery;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null item leaves the MIME type null, which makes the video test false and
                // hides the second image.
                if (gallery != null) {
                    // read gallery.mimeType
                    galleryMimeType = gallery.getMimeType();
                }


                // read gallery.mimeType.startsWith("video")
                galleryGalleryMimeTypeStartsWithVideo = (galleryMimeType) != null ? galleryMimeType.startsWith("video") : false;
            if((dirtyFlags & 0x3L) != 0) {
                if(galleryGalleryMimeTypeStartsWithVideo) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // read gallery.mimeType.startsWith("video") ? View.VISIBLE : View.GONE
                boundView2AndroidVisibilityVISIBLEViewGONE = ((galleryGalleryMimeTypeStartsWithVideo) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // For example, "video/mp4" makes the second image VISIBLE, while "image/jpeg" or a null
        // type makes it GONE. The thumbnail helper receives the item even when it is null.
        if ((dirtyFlags & 0x3L) != 0) {
            GalleryItemKt.bindGalleyThumbnail(this.boundView1, gallery);
            this.boundView2.setVisibility(boundView2AndroidVisibilityVISIBLEViewGONE);
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

}

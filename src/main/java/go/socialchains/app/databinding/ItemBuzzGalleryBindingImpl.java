package go.socialchains.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import go.socialchains.app.BR;
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz.repository.BuzzGalleryItemKt;

/**
 * Binds one BuzzGalleryItem and the adapter's media type to the row's thumbnail, through the
 * imageUrl/type binding adapter BuzzGalleryItemKt.loadImage.
 */
public class ItemBuzzGalleryBindingImpl extends ItemBuzzGalleryBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;

    public ItemBuzzGalleryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Slot 0 is the root layout and slot 1 the thumbnail, found by its binding_1 tag.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ItemBuzzGalleryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4L means "rebind all"; 0x1L is gallery and 0x2L is mediaType.
                mDirtyFlags = 0x4L;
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.gallery == variableId) {
            setGallery((go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz.repository.BuzzGalleryItem) variable);
        }
        else if (BR.mediaType == variableId) {
            setMediaType((go.socialchains.app.views.homeScreen.newUI.ui.feeds.MyBuzzGalleryAdapter.TYPE) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setGallery(@Nullable go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz.repository.BuzzGalleryItem Gallery) {
        this.mGallery = Gallery;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.gallery);
        super.requestRebind();
    }
    public void setMediaType(@Nullable go.socialchains.app.views.homeScreen.newUI.ui.feeds.MyBuzzGalleryAdapter.TYPE MediaType) {
        this.mMediaType = MediaType;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.mediaType);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String galleryThumbnail = null;
        go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz.repository.BuzzGalleryItem gallery = mGallery;
        go.socialchains.app.views.homeScreen.newUI.ui.feeds.MyBuzzGalleryAdapter.TYPE mediaType = mMediaType;

        if ((dirtyFlags & 0x5L) != 0) {



                if (gallery != null) {
                    // read gallery.thumbnail
                    galleryThumbnail = gallery.getThumbnail();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {
            // imageUrl and type go to one two-attribute adapter, so a change to either variable
            // reloads the thumbnail. Like any generated call it passes nulls through unchecked.
            BuzzGalleryItemKt.loadImage(this.mboundView1, galleryThumbnail, mediaType);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): gallery
        flag 1 (0x2L): mediaType
        flag 2 (0x4L): null
    flag mapping end*/
}

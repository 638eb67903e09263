package go.socialchains.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import go.socialchains.app.R;
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.MyBuzzGalleryAdapter;
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz.repository.BuzzGalleryItem;

/**
 * Binding for R.layout.item_buzz_gallery. The layout has no views with ids; its thumbnail is bound
 * through two variables, the gallery item and the adapter's media type.
 */
public abstract class ItemBuzzGalleryBinding extends ViewDataBinding {

    @Bindable
    protected BuzzGalleryItem mGallery;

    /**
     * VIDEO or IMAGE, from the adapter. It picks the placeholder the thumbnail loader shows.
     */
    @Bindable
    protected MyBuzzGalleryAdapter.TYPE mMediaType;

    protected ItemBuzzGalleryBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setGallery(@Nullable BuzzGalleryItem gallery);

    @Nullable
    public BuzzGalleryItem getGallery() {
        return mGallery;
    }

    public abstract void setMediaType(@Nullable MyBuzzGalleryAdapter.TYPE mediaType);

    @Nullable
    public MyBuzzGalleryAdapter.TYPE getMediaType() {
        return mMediaType;
    }

    @NonNull
    public static ItemBuzzGalleryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component. The overload that takes a component is deprecated.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemBuzzGalleryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ItemBuzzGalleryBinding>inflateInternal(inflater, R.layout.item_buzz_gallery, root, attachToRoot, component);
    }

    @NonNull
    public static ItemBuzzGalleryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemBuzzGalleryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Without a parent the caller attaches the returned root itself.
        return ViewDataBinding.<ItemBuzzGalleryBinding>inflateInternal(inflater, R.layout.item_buzz_gallery, null, false, component);
    }

    public static ItemBuzzGalleryBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemBuzzGalleryBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view was inflated from item_buzz_gallery.
        return (ItemBuzzGalleryBinding) bind(component, view, R.layout.item_buzz_gallery);
    }
}

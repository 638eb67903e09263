/*
 * Gives typed access to the two id'd views of image_fragment, together with static factories that
 * produce the binding, either by inflating R.layout.image_fragment or by wrapping an existing
 * tree. Both routes go through ViewDataBinding, which builds the generated subclass that fills the
 * fields.
 */
package go.socialchains.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import go.socialchains.app.R;

/**
 * Holds the views of image_fragment that have ids: the media grid and the empty-data message.
 */
public abstract class ImageFragmentBinding extends ViewDataBinding {

    public final TextView emptyData;

    public final RecyclerView rvList;

    /**
     * Takes the views in alphabetical order of field name, so emptyData, from slot 2 in the
     * subclass, comes before rvList from slot 1.
     */
    protected ImageFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView emptyData, RecyclerView rvList) {
        super(_bindingComponent, _root, _localFieldCount);
        this.emptyData = emptyData;
        this.rvList = rvList;
    }

    @NonNull
    public static ImageFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ImageFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // attachToRoot true adds the inflated root to root; false lets root supply only layout
        // parameters.
        return ViewDataBinding.<ImageFragmentBinding>inflateInternal(inflater, R.layout.image_fragment, root, attachToRoot, component);
    }

    @NonNull
    public static ImageFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses DataBindingUtil's default component, which stays null unless the app sets one.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ImageFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Without a parent the caller attaches the returned root itself.
        return ViewDataBinding.<ImageFragmentBinding>inflateInternal(inflater, R.layout.image_fragment, null, false, component);
    }

    public static ImageFragmentBinding bind(@NonNull View view) {
        // Wraps a tree already inflated from image_fragment rather than inflating another.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ImageFragmentBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view was inflated from image_fragment.
        return (ImageFragmentBinding) bind(component, view, R.layout.image_fragment);
    }
}

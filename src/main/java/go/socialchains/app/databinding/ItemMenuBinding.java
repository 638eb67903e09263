/*
 * Exposes the item_menu layout's logout container, icon and title views. Static factories either
 * inflate that layout or attach to an already inflated view. The overloads without a component
 * argument pass DataBindingUtil.getDefaultComponent(), so every path ends in
 * ViewDataBinding.inflateInternal or bind with R.layout.item_menu.
 */
package go.socialchains.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import go.socialchains.app.R;

public abstract class ItemMenuBinding extends ViewDataBinding {

    public final LinearLayout logout;

    public final ImageView menuIcon;

    public final TextView menuTitle;

    /**
     * A generated subclass supplies the three views from its binding array; _localFieldCount tells
     * the base class how many observable fields it watches.
     */
    protected ItemMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
        LinearLayout logout, ImageView menuIcon, TextView menuTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.logout = logout;
        this.menuIcon = menuIcon;
        this.menuTitle = menuTitle;
    }

    @NonNull
    public static ItemMenuBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemMenuBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // root may be null; when attachToRoot is true the inflated tree is added to root before
        // the binding is returned.
        return ViewDataBinding.<ItemMenuBinding>inflateInternal(inflater, R.layout.item_menu, root, attachToRoot, component);
    }

    @NonNull
    public static ItemMenuBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemMenuBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Passes a null parent and attachToRoot false, so the result is not attached to any view
        // group.
        return ViewDataBinding.<ItemMenuBinding>inflateInternal(inflater, R.layout.item_menu, null, false, component);
    }

    public static ItemMenuBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemMenuBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view was inflated from item_menu.
        return (ItemMenuBinding) bind(component, view, R.layout.item_menu);
    }
}

/*
 * Exposes eight views of direct_fragment as final fields and provides static inflate and bind
 * overloads. These fill in the default component when none is given, then call inflateInternal or
 * bind with R.layout.direct_fragment. The abstract constructor only stores the views it receives;
 * a concrete subclass collects them from the inflated tree and passes them in.
 */
package go.socialchains.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import go.socialchains.app.R;

/**
 * Holds the views of direct_fragment that DirectFragment uses through the binding: the
 * selection bar (select all and delete), the progress bar, the chat list, the empty-search view
 * and the action button. The empty view is still looked up with findViewById on the root.
 */
public abstract class DirectFragmentBinding extends ViewDataBinding {

    /**
     * Each field is set once in the constructor and never reassigned.
     */
    public final FloatingActionButton fabDirectOption;

    public final ImageView imgSelectAll;

    public final LinearLayout llAllSelection;

    public final LinearLayout llDelete;

    public final LinearLayout llEmptySearchView;

    public final LinearLayout llSelectionView;

    public final ProgressBar pbBar;

    public final RecyclerView rvList;

    /**
     * Views arrive in alphabetical field order. Among the four LinearLayouts, a swapped argument
     * still compiles but wires the wrong view, for example llDelete into llAllSelection.
     */
    protected DirectFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
        FloatingActionButton fabDirectOption, ImageView imgSelectAll, LinearLayout llAllSelection,
        LinearLayout llDelete, LinearLayout llEmptySearchView, LinearLayout llSelectionView,
        ProgressBar pbBar, RecyclerView rvList) {
        // _localFieldCount tells ViewDataBinding how many observable fields to track.
        super(_bindingComponent, _root, _localFieldCount);
        this.fabDirectOption = fabDirectOption;
        this.imgSelectAll = imgSelectAll;
        this.llAllSelection = llAllSelection;
        this.llDelete = llDelete;
        this.llEmptySearchView = llEmptySearchView;
        this.llSelectionView = llSelectionView;
        this.pbBar = pbBar;
        this.rvList = rvList;
    }

    @NonNull
    public static DirectFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true the inflated tree is added to root at once; with false, root only
        // supplies layout params.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DirectFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<DirectFragmentBinding>inflateInternal(inflater, R.layout.direct_fragment, root, attachToRoot, component);
    }

    @NonNull
    public static DirectFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so layout params on the root are not resolved against a container.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DirectFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Without a parent the caller attaches the returned root itself.
        return ViewDataBinding.<DirectFragmentBinding>inflateInternal(inflater, R.layout.direct_fragment, null, false, component);
    }

    /**
     * Wraps a view already inflated from direct_fragment instead of inflating a new tree.
     */
    public static DirectFragmentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DirectFragmentBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view was inflated from direct_fragment.
        return (DirectFragmentBinding) bind(component, view, R.layout.direct_fragment);
    }
}

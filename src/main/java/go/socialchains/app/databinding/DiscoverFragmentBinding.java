/*
 * Declares typed handles to the discover_fragment views and the static ways to obtain them:
 * inflate builds a new view tree from R.layout.discover_fragment, and bind wraps a tree that
 * already exists. Each path ends in ViewDataBinding, which creates the generated subclass that
 * fills these fields. The overloads without a component pass DataBindingUtil's default component
 * to the deprecated ones.
 */
package go.socialchains.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import go.socialchains.app.R;

/**
 * Holds the views of discover_fragment that have ids: the progress bar, the circle list in a
 * swipe refresh and the two empty views (no circles, no search result).
 */
public abstract class DiscoverFragmentBinding extends ViewDataBinding {

    public final LinearLayout llEmptyView;

    public final LinearLayout llSearchEmptyView;

    public final ProgressBar pbBar;

    public final RecyclerView rvList;

    public final SwipeRefreshLayout srlRefresh;

    protected DiscoverFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
        LinearLayout llEmptyView, LinearLayout llSearchEmptyView, ProgressBar pbBar,
        RecyclerView rvList, SwipeRefreshLayout srlRefresh) {
        // DiscoverFragmentBindingImpl passes 0 as the local field count, because nothing in the
        // layout is observed.
        super(_bindingComponent, _root, _localFieldCount);
        // Each view is assigned once here and the fields are final, so they keep the same view for
        // the binding's whole lifetime.
        this.llEmptyView = llEmptyView;
        this.llSearchEmptyView = llSearchEmptyView;
        this.pbBar = pbBar;
        this.rvList = rvList;
        this.srlRefresh = srlRefresh;
    }

    @NonNull
    public static DiscoverFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DiscoverFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot true the inflated root is added to root; with false, root only
        // supplies layout parameters and the caller adds the view.
        return ViewDataBinding.<DiscoverFragmentBinding>inflateInternal(inflater, R.layout.discover_fragment, root, attachToRoot, component);
    }

    @NonNull
    public static DiscoverFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DiscoverFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Without a parent the caller attaches the returned root itself.
        return ViewDataBinding.<DiscoverFragmentBinding>inflateInternal(inflater, R.layout.discover_fragment, null, false, component);
    }

    public static DiscoverFragmentBinding bind(@NonNull View view) {
        // Use this when the view tree was already inflated, for example by a plain LayoutInflater
        // call on R.layout.discover_fragment.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DiscoverFragmentBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view was inflated from discover_fragment.
        return (DiscoverFragmentBinding) bind(component, view, R.layout.discover_fragment);
    }
}

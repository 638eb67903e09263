/*
 * Defines the abstract binding for the aapoon_user_fragment layout: seven views with ids are
 * exposed as public final fields, assigned once in the constructor. AapoonUserFragmentBindingImpl
 * finds these views by slot and passes them up in parameter order. The static inflate and bind
 * overloads all resolve to ViewDataBinding.inflateInternal or ViewDataBinding.bind with this
 * layout's id. The non-deprecated overloads only add DataBindingUtil.getDefaultComponent and
 * forward to the deprecated ones.
 */
package go.socialchains.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
 * Holds the views of aapoon_user_fragment that have ids: the search box and its clear icon,
 * the progress bar, the user list in a swipe refresh, the empty-search view and the add-member
 * button.
 */
public abstract class AapoonUserFragmentBinding extends ViewDataBinding {

    public final Button btnAddMember;

    public final EditText etSearch;

    public final ImageView imgClearEdit;

    public final LinearLayout llSearchEmptyView;

    public final ProgressBar pbBar;

    public final RecyclerView rvContactList;

    public final SwipeRefreshLayout srlRefresh;

    /**
     * AapoonUserFragmentBindingImpl casts each array slot in this parameter order, which is
     * alphabetical by field name. Reordering these parameters without changing those casts would
     * hand views to the wrong fields or throw a ClassCastException.
     */
    protected AapoonUserFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Button btnAddMember, EditText etSearch, ImageView imgClearEdit,
        LinearLayout llSearchEmptyView, ProgressBar pbBar, RecyclerView rvContactList,
        SwipeRefreshLayout srlRefresh) {
        // The local field count is the number of observed fields the base class tracks.
        // AapoonUserFragmentBindingImpl passes 0 because the layout observes nothing.
        super(_bindingComponent, _root, _localFieldCount);
        // The fields are final, so the views are fixed for the life of this binding.
        this.btnAddMember = btnAddMember;
        this.etSearch = etSearch;
        this.imgClearEdit = imgClearEdit;
        this.llSearchEmptyView = llSearchEmptyView;
        this.pbBar = pbBar;
        this.rvContactList = rvContactList;
        this.srlRefresh = srlRefresh;
    }

    @NonNull
    public static AapoonUserFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component. The overload that takes a component is deprecated.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static AapoonUserFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates R.layout.aapoon_user_fragment under root, attaching it only
        // when attachToRoot is true, and returns the binding for the new view tree.
        return ViewDataBinding.<AapoonUserFragmentBinding>inflateInternal(inflater, R.layout.aapoon_user_fragment, root, attachToRoot, component);
    }

    @NonNull
    public static AapoonUserFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // Reaches inflateInternal with a null parent and attachToRoot false, through the
        // two-argument deprecated overload.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static AapoonUserFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Without a parent the caller attaches the returned root itself.
        return ViewDataBinding.<AapoonUserFragmentBinding>inflateInternal(inflater, R.layout.aapoon_user_fragment, null, false, component);
    }

    /**
     * Use this for a view that is already inflated, for example in onViewCreated, instead of
     * inflating a new one.
     */
    public static AapoonUserFragmentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static AapoonUserFragmentBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view was inflated from aapoon_user_fragment.
        return (AapoonUserFragmentBinding) bind(component, view, R.layout.aapoon_user_fragment);
    }
}

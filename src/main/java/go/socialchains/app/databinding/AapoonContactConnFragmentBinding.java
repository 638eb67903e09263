/*
 * Exposes the eleven views of aapoon_contact_conn_fragment that have ids as final fields, and
 * offers static inflate and bind entry points that end in ViewDataBinding.inflateInternal or bind
 * with that layout id. The abstract class only stores views. AapoonContactConnFragmentBindingImpl
 * finds them in the inflated tree and passes them up through the constructor. The overloads that
 * take no component fill in DataBindingUtil.getDefaultComponent() and then delegate to the
 * matching component variant.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import go.socialchains.app.R;

/**
 * Holds the views of aapoon_contact_conn_fragment that have ids: the contact list in a swipe
 * refresh, the search box with its clear icon, the select-all row, the empty views, the progress
 * bar, the add-member button and the sync button. AapoonContactConnectionFragment still looks
 * these up with findViewById; the field types are the ones it assigns them to.
 */
public abstract class AapoonContactConnFragmentBinding extends ViewDataBinding {

    /**
     * Each field is set once in the constructor and never reassigned, so a newly inflated tree
     * needs a new binding object.
     */
    public final Button btnAddMember;

    public final EditText etSearch;

    public final FloatingActionButton fbSync;

    public final ImageView imgClearEdit;

    public final ImageView imgSelectAll;

    public final LinearLayout llAllSelection;

    public final LinearLayout llEmptyView;

    public final LinearLayout llSearchEmptyView;

    public final ProgressBar pbBar;

    public final RecyclerView rvContactList;

    public final SwipeRefreshLayout srlRefresh;

    /**
     * Views after _localFieldCount come in alphabetical field order, not layout order. A swapped
     * pair of the same type, such as the two ImageViews or two of the three LinearLayouts, still
     * compiles but binds the wrong view.
     */
    protected AapoonContactConnFragmentBinding(Object _bindingComponent, View _root,
        int _localFieldCount, Button btnAddMember, EditText etSearch, FloatingActionButton fbSync,
        ImageView imgClearEdit, ImageView imgSelectAll, LinearLayout llAllSelection,
        LinearLayout llEmptyView, LinearLayout llSearchEmptyView, ProgressBar pbBar,
        RecyclerView rvContactList, SwipeRefreshLayout srlRefresh) {
        // _localFieldCount is how many observable fields ViewDataBinding tracks;
        // AapoonContactConnFragmentBindingImpl passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnAddMember = btnAddMember;
        this.etSearch = etSearch;
        this.fbSync = fbSync;
        this.imgClearEdit = imgClearEdit;
        this.imgSelectAll = imgSelectAll;
        this.llAllSelection = llAllSelection;
        this.llEmptyView = llEmptyView;
        this.llSearchEmptyView = llSearchEmptyView;
        this.pbBar = pbBar;
        this.rvContactList = rvContactList;
        this.srlRefresh = srlRefresh;
    }

    /**
     * With attachToRoot true the inflated tree is added to root at once; with false, root only
     * supplies layout params.
     */
    @NonNull
    public static AapoonContactConnFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static AapoonContactConnFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates R.layout.aapoon_contact_conn_fragment through the given
        // component and returns the typed binding.
        return ViewDataBinding.<AapoonContactConnFragmentBinding>inflateInternal(inflater, R.layout.aapoon_contact_conn_fragment, root, attachToRoot, component);
    }

    /**
     * Same as inflating with no parent, so the root's layout params are not resolved against any
     * container.
     */
    @NonNull
    public static AapoonContactConnFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static AapoonContactConnFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Without a parent the caller attaches the returned root itself.
        return ViewDataBinding.<AapoonContactConnFragmentBinding>inflateInternal(inflater, R.layout.aapoon_contact_conn_fragment, null, false, component);
    }

    /**
     * Wraps an already inflated root of this layout instead of inflating a new tree.
     */
    public static AapoonContactConnFragmentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static AapoonContactConnFragmentBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view was inflated from aapoon_contact_conn_fragment.
        return (AapoonContactConnFragmentBinding) bind(component, view, R.layout.aapoon_contact_conn_fragment);
    }
}

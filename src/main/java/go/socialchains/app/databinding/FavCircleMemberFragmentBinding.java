/*
 * Defines the abstract binding for the fav_circle_member_fragment layout: six views with ids are
 * exposed as public final fields, set once by the protected constructor. A subclass supplies the
 * views. The static overloads either inflate the layout or bind an existing view, passing
 * R.layout.fav_circle_member_fragment to ViewDataBinding. Each non-deprecated overload forwards to
 * a deprecated one with DataBindingUtil.getDefaultComponent as the component.
 */
package go.socialchains.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import go.socialchains.app.R;

/**
 * Holds the views of fav_circle_member_fragment that have ids: the search box, the progress
 * bar, the member list, the two empty views and the save button.
 */
public abstract class FavCircleMemberFragmentBinding extends ViewDataBinding {

    public final Button btnSave;

    public final EditText etSearch;

    public final LinearLayout llEmptyView;

    public final LinearLayout llSearchEmptyView;

    public final ProgressBar pbBar;

    public final RecyclerView rvList;

    /**
     * Views arrive in alphabetical field order, not layout order, so a subclass must match this
     * sequence exactly. The two LinearLayout parameters are adjacent and share a type, so swapping
     * them would compile and quietly exchange the two empty views.
     */
    protected FavCircleMemberFragmentBinding(Object _bindingComponent, View _root,
        int _localFieldCount, Button btnSave, EditText etSearch, LinearLayout llEmptyView,
        LinearLayout llSearchEmptyView, ProgressBar pbBar, RecyclerView rvList) {
        // _localFieldCount tells the base class how many observed fields to track.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnSave = btnSave;
        this.etSearch = etSearch;
        this.llEmptyView = llEmptyView;
        this.llSearchEmptyView = llSearchEmptyView;
        this.pbBar = pbBar;
        this.rvList = rvList;
    }

    @NonNull
    public static FavCircleMemberFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component. The overload that takes a component is deprecated.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FavCircleMemberFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot false and a non-null root, root only supplies layout parameters, and
        // the caller adds the view.
        return ViewDataBinding.<FavCircleMemberFragmentBinding>inflateInternal(inflater, R.layout.fav_circle_member_fragment, root, attachToRoot, component);
    }

    @NonNull
    public static FavCircleMemberFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // Ends at inflateInternal with no parent and no attachment.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FavCircleMemberFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Without a parent the caller attaches the returned root itself.
        return ViewDataBinding.<FavCircleMemberFragmentBinding>inflateInternal(inflater, R.layout.fav_circle_member_fragment, null, false, component);
    }

    /**
     * Looks up the binding for an existing view using the default component.
     */
    public static FavCircleMemberFragmentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FavCircleMemberFragmentBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view was inflated from fav_circle_member_fragment.
        return (FavCircleMemberFragmentBinding) bind(component, view, R.layout.fav_circle_member_fragment);
    }
}

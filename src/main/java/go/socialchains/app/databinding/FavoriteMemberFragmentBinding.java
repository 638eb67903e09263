/*
 * Exposes the favorite_member_fragment views as public final fields and offers static factories:
 * inflate creates the tree from R.layout.favorite_member_fragment, and bind attaches to a tree
 * that already exists. The class declares no bindable variables, so a caller only reads these
 * fields after one of the factories returns. The component-less overloads forward
 * DataBindingUtil's default component to the deprecated overloads that do the work.
 */
package go.socialchains.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.suke.widget.SwitchButton;

import go.socialchains.app.R;

/**
 * Holds the views of favorite_member_fragment that have ids: the filter switch and its label,
 * the search box, the filtered member list, the two empty views and the clear button.
 */
public abstract class FavoriteMemberFragmentBinding extends ViewDataBinding {

    public final Button btnClear;

    public final EditText etSearch;

    public final LinearLayout llEmptyView;

    public final LinearLayout llSearchEmptyView;

    public final RecyclerView rvFilterList;

    /**
     * A com.suke.widget.SwitchButton, the type ChatUtils.funChangeFilterSwitch and
     * funUpdateSwitchFilter take, not a SwitchCompat.
     */
    public final SwitchButton switchFilter;

    public final TextView tvSwitchName;

    /**
     * The parameter order is alphabetical by field name, which is why the Impl subclass passes its
     * slots out of layout order.
     */
    protected FavoriteMemberFragmentBinding(Object _bindingComponent, View _root,
        int _localFieldCount, Button btnClear, EditText etSearch, LinearLayout llEmptyView,
        LinearLayout llSearchEmptyView, RecyclerView rvFilterList, SwitchButton switchFilter,
        TextView tvSwitchName) {
        // The local field count goes to ViewDataBinding, which sizes its observer storage from it;
        // the Impl passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnClear = btnClear;
        this.etSearch = etSearch;
        this.llEmptyView = llEmptyView;
        this.llSearchEmptyView = llSearchEmptyView;
        this.rvFilterList = rvFilterList;
        this.switchFilter = switchFilter;
        this.tvSwitchName = tvSwitchName;
    }

    @NonNull
    public static FavoriteMemberFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot true adds the new root to root; false only borrows root's layout parameters
        // and leaves the caller to add the view.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FavoriteMemberFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // R.layout.favorite_member_fragment selects which generated binding inflateInternal
        // builds, so the returned object is a FavoriteMemberFragmentBinding subclass.
        return ViewDataBinding.<FavoriteMemberFragmentBinding>inflateInternal(inflater, R.layout.favorite_member_fragment, root, attachToRoot, component);
    }

    @NonNull
    public static FavoriteMemberFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FavoriteMemberFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Without a parent the caller attaches the returned root itself.
        return ViewDataBinding.<FavoriteMemberFragmentBinding>inflateInternal(inflater, R.layout.favorite_member_fragment, null, false, component);
    }

    public static FavoriteMemberFragmentBinding bind(@NonNull View view) {
        // Rebinds a tree already inflated from favorite_member_fragment instead of inflating a new
        // one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FavoriteMemberFragmentBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view was inflated from favorite_member_fragment.
        return (FavoriteMemberFragmentBinding) bind(component, view, R.layout.favorite_member_fragment);
    }
}

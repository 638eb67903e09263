/*
 * Declares the views of the layout_circle_list_new screen that callers reach by field: a floating
 * action button, two LinearLayouts, two RecyclerViews, a SwipeRefreshLayout and two TextViews. Its
 * static inflate and bind factories each resolve to R.layout.layout_circle_list_new through
 * ViewDataBinding. A concrete subclass fills the fields from its view table.
 */
package go.socialchains.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import go.socialchains.app.R;

public abstract class LayoutCircleListNewBinding extends ViewDataBinding {

    public final FloatingActionButton fabCircleOption;

    public final LinearLayout llCategoryView;

    public final LinearLayout llEmptySearchView;

    public final RecyclerView rvCategoryList;

    public final RecyclerView rvListFilter;

    public final SwipeRefreshLayout sRefreshLayout;

    public final TextView tvEmptySearchMsg;

    public final TextView tvHeaderTitle;

    /**
     * Parameter order follows the field declarations, which is alphabetical, not the slot order of
     * the subclass's view table. The subclass must map each slot to the matching parameter,
     * because several share a type and a swap would still compile.
     */
    protected LayoutCircleListNewBinding(Object _bindingComponent, View _root, int _localFieldCount,
        FloatingActionButton fabCircleOption, LinearLayout llCategoryView,
        LinearLayout llEmptySearchView, RecyclerView rvCategoryList, RecyclerView rvListFilter,
        SwipeRefreshLayout sRefreshLayout, TextView tvEmptySearchMsg, TextView tvHeaderTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.fabCircleOption = fabCircleOption;
        this.llCategoryView = llCategoryView;
        this.llEmptySearchView = llEmptySearchView;
        this.rvCategoryList = rvCategoryList;
        this.rvListFilter = rvListFilter;
        this.sRefreshLayout = sRefreshLayout;
        this.tvEmptySearchMsg = tvEmptySearchMsg;
        this.tvHeaderTitle = tvHeaderTitle;
    }

    @NonNull
    public static LayoutCircleListNewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument overload with DataBindingUtil.getDefaultComponent().
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static LayoutCircleListNewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot true the inflated tree is added to root; with false, root only
        // supplies layout parameters.
        return ViewDataBinding.<LayoutCircleListNewBinding>inflateInternal(inflater, R.layout.layout_circle_list_new, root, attachToRoot, component);
    }

    @NonNull
    public static LayoutCircleListNewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static LayoutCircleListNewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates without a parent, so the root element's layout attributes from the XML have no
        // parent to be resolved against until the view is added somewhere.
        return ViewDataBinding.<LayoutCircleListNewBinding>inflateInternal(inflater, R.layout.layout_circle_list_new, null, false, component);
    }

    public static LayoutCircleListNewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static LayoutCircleListNewBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of a layout_circle_list_new tree for the cast to hold.
        return (LayoutCircleListNewBinding) bind(component, view, R.layout.layout_circle_list_new);
    }
}

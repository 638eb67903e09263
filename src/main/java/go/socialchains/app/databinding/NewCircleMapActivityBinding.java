/*
 * Declares the typed view fields for new_circle_map_activity and the static ways of getting a
 * binding for it. Every inflate overload ends in ViewDataBinding.inflateInternal with this
 * layout's id. Both bind overloads wrap a view that is already inflated. The overloads without a
 * component argument fill in DataBindingUtil.getDefaultComponent() and delegate to the deprecated
 * ones. NewCircleMapActivityBindingImpl finds the views and hands them to the constructor.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import go.socialchains.app.R;

/**
 * Holds the views of new_circle_map_activity that have ids. NewCircleMapActivity still sets
 * the layout with setContentView and looks the views up with findViewById; the field types
 * are the ones it casts them to.
 */
public abstract class NewCircleMapActivityBinding extends ViewDataBinding {

    /**
     * Each field is final and set once in the constructor, so it points at the same view for the
     * binding's whole life.
     */
    public final Button btnPostMessage;

    public final EditText etSearch;

    public final ImageView imgBack;

    public final ImageView imgClear;

    public final ImageView imgSearch;

    public final ImageView imgSelectAll;

    public final LinearLayout llAllSelection;

    public final LinearLayout llEmptyView;

    public final LinearLayout llFilter;

    public final LinearLayout llFilterClick;

    public final LinearLayout llFilterPost;

    public final ProgressBar pbBar;

    public final RelativeLayout rlSearchView;

    public final RecyclerView rvList;

    public final RecyclerView rvPostList;

    public final Toolbar toolbar;

    public final TextView tvErrorMsg;

    public final TextView tvFilterText;

    public final TextView tvTotalCircles;

    public final TextView tvTotalCirclesPost;

    /**
     * Parameters run in alphabetical order of field name, and subclasses must pass views in
     * exactly this order. Several share a type (five LinearLayout, four ImageView, four TextView,
     * two RecyclerView), so swapping two of the same type still compiles but binds the wrong view.
     */
    protected NewCircleMapActivityBinding(Object _bindingComponent, View _root,
        int _localFieldCount, Button btnPostMessage, EditText etSearch, ImageView imgBack,
        ImageView imgClear, ImageView imgSearch, ImageView imgSelectAll,
        LinearLayout llAllSelection, LinearLayout llEmptyView, LinearLayout llFilter,
        LinearLayout llFilterClick, LinearLayout llFilterPost, ProgressBar pbBar,
        RelativeLayout rlSearchView, RecyclerView rvList, RecyclerView rvPostList, Toolbar toolbar,
        TextView tvErrorMsg, TextView tvFilterText, TextView tvTotalCircles,
        TextView tvTotalCirclesPost) {
        // _localFieldCount sizes the superclass's table of field observers;
        // NewCircleMapActivityBindingImpl passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnPostMessage = btnPostMessage;
        this.etSearch = etSearch;
        this.imgBack = imgBack;
        this.imgClear = imgClear;
        this.imgSearch = imgSearch;
        this.imgSelectAll = imgSelectAll;
        this.llAllSelection = llAllSelection;
        this.llEmptyView = llEmptyView;
        this.llFilter = llFilter;
        this.llFilterClick = llFilterClick;
        this.llFilterPost = llFilterPost;
        this.pbBar = pbBar;
        this.rlSearchView = rlSearchView;
        this.rvList = rvList;
        this.rvPostList = rvPostList;
        this.toolbar = toolbar;
        this.tvErrorMsg = tvErrorMsg;
        this.tvFilterText = tvFilterText;
        this.tvTotalCircles = tvTotalCircles;
        this.tvTotalCirclesPost = tvTotalCirclesPost;
    }

    /**
     * root supplies the layout params for the inflated tree, and attachToRoot decides whether the
     * tree is also added to root.
     */
    @NonNull
    public static NewCircleMapActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component. The overload that takes a component is deprecated.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * component may be null. The returned binding is the subclass built for this layout id, cast
     * to this type.
     */
    @NonNull
    @Deprecated
    public static NewCircleMapActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<NewCircleMapActivityBinding>inflateInternal(inflater, R.layout.new_circle_map_activity, root, attachToRoot, component);
    }

    /**
     * Same as inflating with no parent and attachToRoot false.
     */
    @NonNull
    public static NewCircleMapActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static NewCircleMapActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Without a parent the caller attaches the returned root itself.
        return ViewDataBinding.<NewCircleMapActivityBinding>inflateInternal(inflater, R.layout.new_circle_map_activity, null, false, component);
    }

    /**
     * Use this for a tree already inflated by other means, for example through setContentView. A
     * binding already stored on that root is returned instead of a new one.
     */
    public static NewCircleMapActivityBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static NewCircleMapActivityBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view was inflated from new_circle_map_activity.
        return (NewCircleMapActivityBinding) bind(component, view, R.layout.new_circle_map_activity);
    }
}

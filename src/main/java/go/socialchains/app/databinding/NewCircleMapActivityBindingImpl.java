/*
 * Connects new_circle_map_activity's views to the fields of NewCircleMapActivityBinding.
 * mapBindings fills a 21-slot array from sViewsWithIds, and the private constructor casts the
 * slots and passes them up in the superclass's parameter order. The root LinearLayout stays in
 * mboundView0. One dirty bit is set by invalidateAll at the end of construction and cleared by
 * executeBindings; hasPendingBindings reads it under the same lock.
 */
package go.socialchains.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import go.socialchains.app.R;

/**
 * This layout has no variables and no observed fields, so binding only wires views and
 * clears the dirty flag.
 */
public class NewCircleMapActivityBindingImpl extends NewCircleMapActivityBinding  {

    /**
     * No included layouts, so there are no include slots.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in layout order. Slot 0 is the root, and mapBindings
        // gets the root plus these 20, so 21 slots.
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots run from 1 to 20. A new view with an id needs a put here with slot 21, a count of
        // 22 below and a new constructor argument.
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.rvPostList, 2);
        sViewsWithIds.put(R.id.rvList, 3);
        sViewsWithIds.put(R.id.imgBack, 4);
        sViewsWithIds.put(R.id.etSearch, 5);
        sViewsWithIds.put(R.id.btnPostMessage, 6);
        sViewsWithIds.put(R.id.imgSearch, 7);
        sViewsWithIds.put(R.id.llFilter, 8);
        sViewsWithIds.put(R.id.tvErrorMsg, 9);
        sViewsWithIds.put(R.id.imgClear, 10);
        sViewsWithIds.put(R.id.rlSearchView, 11);
        sViewsWithIds.put(R.id.llEmptyView, 12);
        sViewsWithIds.put(R.id.tvTotalCircles, 13);
        sViewsWithIds.put(R.id.tvFilterText, 14);
        sViewsWithIds.put(R.id.llFilterClick, 15);
        sViewsWithIds.put(R.id.imgSelectAll, 16);
        sViewsWithIds.put(R.id.llAllSelection, 17);
        sViewsWithIds.put(R.id.tvTotalCirclesPost, 18);
        sViewsWithIds.put(R.id.pbBar, 19);
        sViewsWithIds.put(R.id.llFilterPost, 20);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public NewCircleMapActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 is the 20 views with ids plus the root in slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    /**
     * Slot numbers and argument order differ. The superclass takes rvList before rvPostList, so
     * bindings[3] (rvList) comes before bindings[2] (rvPostList). Both are RecyclerView, so
     * swapping them would still compile.
     */
    private NewCircleMapActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order (alphabetical), not slot order.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[6]
            , (android.widget.EditText) bindings[5]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.ProgressBar) bindings[19]
            , (android.widget.RelativeLayout) bindings[11]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[18]
            );
        // Slot 0 is the root, which has no id entry.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Lets DataBindingUtil find this binding again from the root view.
        setRootTag(root);
        // Runs last, once every field is set, because the rebind it schedules may read them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Shares its lock with executeBindings and hasPendingBindings.
        synchronized(this) {
                // 0x1L is the only flag this binding uses.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * No variables exist, so the id and value are not kept, and the result is true for every
     * variableId.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields, so a field change never triggers a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No variables, so a pass only clears the flag.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}

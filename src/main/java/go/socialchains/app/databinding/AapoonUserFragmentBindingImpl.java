/*
 * Collects the root and the seven views with ids of the layout behind AapoonUserFragmentBinding
 * into an eight-slot array, then passes the seven, each cast to its view type, to that superclass
 * constructor. The layout declares no variables, so the rebind cycle only sets and clears one
 * dirty flag: invalidateAll sets flag 0 and requests a rebind, executeBindings clears it, and
 * hasPendingBindings reads it.
 */
package go.socialchains.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import go.socialchains.app.R;

public class AapoonUserFragmentBindingImpl extends AapoonUserFragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in layout order. Slot 0 is the root, and mapBindings
        // gets the root plus these 7, so 8 slots.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.etSearch, 1);
        sViewsWithIds.put(R.id.imgClearEdit, 2);
        sViewsWithIds.put(R.id.pbBar, 3);
        sViewsWithIds.put(R.id.srlRefresh, 4);
        sViewsWithIds.put(R.id.rvContactList, 5);
        sViewsWithIds.put(R.id.llSearchEmptyView, 6);
        sViewsWithIds.put(R.id.btnAddMember, 7);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public AapoonUserFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    /**
     * For example, etSearch sits in slot 1 and the Button in slot 7, so bindings[7] comes first
     * and bindings[1] second. Reordering either list without the other puts the wrong view in a
     * field, or throws ClassCastException where the types differ.
     */
    private AapoonUserFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order (alphabetical), not slot order.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[7]
            , (android.widget.EditText) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.ProgressBar) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[4]
            );
        // The cast matches the LinearLayout root of the layout; a different root type would throw
        // here.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning the value instead of OR-ing into it is enough, since flag 0 is the
                // only flag.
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
     * Accepts any id and returns true without storing anything, since the layout declares no
     * variables.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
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

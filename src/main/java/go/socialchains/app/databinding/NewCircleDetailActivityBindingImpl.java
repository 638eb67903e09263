/*
 * Wires the views of the circle detail screen to typed fields. The public constructor has
 * ViewDataBinding.mapBindings walk the inflated tree into a 43-slot array keyed by sViewsWithIds.
 * The private constructor casts each slot to its widget type and passes them up to the superclass,
 * keeping the root LinearLayout in mboundView0. Construction ends with invalidateAll, which sets
 * the single dirty bit and asks for a rebind. The rebind pass, executeBindings, clears that bit,
 * so hasPendingBindings reports true from construction until that pass has run.
 */
package go.socialchains.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import go.socialchains.app.R;

/**
 * This layout has no variables and no observed fields, so binding only wires its 42 views
 * and clears the dirty flag.
 */
public class NewCircleDetailActivityBindingImpl extends NewCircleDetailActivityBinding  {

    /**
     * Null because the layout includes no other layouts, so mapBindings has no include slots to
     * fill.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in layout order. Slot 0 is the root, and mapBindings
        // gets the root plus these 42, so 43 slots.
        sViewsWithIds = new android.util.SparseIntArray();
        // Every slot here must be below the 43 passed to mapBindings, since the array has indexes
        // 0 to 42 and tvExitOrDelete takes the last one. Adding a view with an id means adding a
        // put here, raising that count and passing the new slot to the superclass.
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.imgOptionMenu, 2);
        sViewsWithIds.put(R.id.imgProfile, 3);
        sViewsWithIds.put(R.id.tvCircleName, 4);
        sViewsWithIds.put(R.id.tvCircleInviteLink, 5);
        sViewsWithIds.put(R.id.imgCopyLink, 6);
        sViewsWithIds.put(R.id.btnShareInviteLink, 7);
        sViewsWithIds.put(R.id.llCircleProfile, 8);
        sViewsWithIds.put(R.id.imgCircleProfileUpDown, 9);
        sViewsWithIds.put(R.id.llCircleProfileView, 10);
        sViewsWithIds.put(R.id.llCircleCategory, 11);
        sViewsWithIds.put(R.id.imgCircleCategoryUpDown, 12);
        sViewsWithIds.put(R.id.llCircleCategoryView, 13);
        sViewsWithIds.put(R.id.rlCircleCategoryBg, 14);
        sViewsWithIds.put(R.id.spCircleCategory, 15);
        sViewsWithIds.put(R.id.imgDownIcon, 16);
        sViewsWithIds.put(R.id.llCirclePrivacy, 17);
        sViewsWithIds.put(R.id.imgCirclePrivacyUpDown, 18);
        sViewsWithIds.put(R.id.llCirclePrivacyView, 19);
        sViewsWithIds.put(R.id.rbPublic, 20);
        sViewsWithIds.put(R.id.rbPrivate, 21);
        sViewsWithIds.put(R.id.llVarified, 22);
        sViewsWithIds.put(R.id.rbBasic, 23);
        sViewsWithIds.put(R.id.rbFully, 24);
        sViewsWithIds.put(R.id.llVarifiedPrivate, 25);
        sViewsWithIds.put(R.id.rbBasicPrivate, 26);
        sViewsWithIds.put(R.id.rbFullyPrivate, 27);
        sViewsWithIds.put(R.id.llCircleWebsite, 28);
        sViewsWithIds.put(R.id.imgWebTick, 29);
        sViewsWithIds.put(R.id.imgCircleWebsiteUpDown, 30);
        sViewsWithIds.put(R.id.llCircleWebsiteView, 31);
        sViewsWithIds.put(R.id.etWebSite1, 32);
        sViewsWithIds.put(R.id.etWebSite2, 33);
        sViewsWithIds.put(R.id.etWebSite3, 34);
        sViewsWithIds.put(R.id.llCircleMembers, 35);
        sViewsWithIds.put(R.id.imgCircleMemberTick, 36);
        sViewsWithIds.put(R.id.llCirclePermissions, 37);
        sViewsWithIds.put(R.id.llCircleModeration, 38);
        sViewsWithIds.put(R.id.switchModeration, 39);
        sViewsWithIds.put(R.id.llCircleNotification, 40);
        sViewsWithIds.put(R.id.switchNotification, 41);
        sViewsWithIds.put(R.id.tvExitOrDelete, 42);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public NewCircleDetailActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count is the highest slot plus one: 42 views with ids plus the root in slot 0 gives
        // 43.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 43, sIncludes, sViewsWithIds));
    }
    /**
     * The 0 passed up is the number of observed local fields, which is why onFieldChange has no
     * cases. Each cast must match the view's class in the layout, or construction throws
     * ClassCastException. For example, slot 7 holds the view with id btnShareInviteLink and is
     * cast to AppCompatButton.
     */
    private NewCircleDetailActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order (alphabetical), not slot order.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatButton) bindings[7]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[33]
            , (android.widget.TextView) bindings[34]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[36]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[30]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[2]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[3]
            , (android.widget.ImageView) bindings[29]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[35]
            , (android.widget.LinearLayout) bindings[38]
            , (android.widget.LinearLayout) bindings[40]
            , (android.widget.LinearLayout) bindings[37]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[28]
            , (android.widget.LinearLayout) bindings[31]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.RadioButton) bindings[23]
            , (android.widget.RadioButton) bindings[26]
            , (android.widget.RadioButton) bindings[24]
            , (android.widget.RadioButton) bindings[27]
            , (android.widget.RadioButton) bindings[21]
            , (android.widget.RadioButton) bindings[20]
            , (android.widget.RelativeLayout) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (androidx.appcompat.widget.SwitchCompat) bindings[39]
            , (androidx.appcompat.widget.SwitchCompat) bindings[41]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[42]
            );
        // The root has no entry in sViewsWithIds, so it reaches the array only through slot 0.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the marker tag mapBindings used to find the root, so the tag no longer holds it.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view, so binding the same view again through
        // DataBindingUtil returns this instance instead of building a new one.
        setRootTag(root);
        // Comes after every field is assigned, because the rebind it schedules may read them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flag is written here and in executeBindings under the same lock. requestRebind is
        // called after the lock is released.
        synchronized(this) {
                // 0x1L is the only flag this binding uses.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads under the same lock as the writers, so a concurrent invalidateAll or
        // executeBindings is seen whole.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The layout declares no variables, so nothing is stored, and the result is true for every
     * variableId.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields there is no case to match, so a field change never marks the
        // binding dirty.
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

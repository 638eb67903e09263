/*
 * Declares the views of the new_circle_detail_activity layout that callers use by field: a
 * Toolbar, an AppCompatButton, a CircleImageView, ImageViews, LinearLayouts, a RelativeLayout,
 * RadioButtons, two SwitchCompat toggles and TextViews. All fields are public, final and set once
 * in the constructor from views that a generated subclass finds in the inflated tree. The static
 * inflate and bind factories resolve to R.layout.new_circle_detail_activity. The overloads without
 * a component pass DataBindingUtil.getDefaultComponent().
 */
package go.socialchains.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.hdodenhof.circleimageview.CircleImageView;

import go.socialchains.app.R;

public abstract class NewCircleDetailActivityBinding extends ViewDataBinding {

    public final AppCompatButton btnShareInviteLink;

    /**
     * Declared as TextView, like etWebSite2 and etWebSite3, so only TextView methods are available
     * without a cast.
     */
    public final TextView etWebSite1;

    public final TextView etWebSite2;

    public final TextView etWebSite3;

    public final ImageView imgCircleCategoryUpDown;

    public final ImageView imgCircleMemberTick;

    public final ImageView imgCirclePrivacyUpDown;

    public final ImageView imgCircleProfileUpDown;

    public final ImageView imgCircleWebsiteUpDown;

    public final ImageView imgCopyLink;

    public final ImageView imgDownIcon;

    public final ImageView imgOptionMenu;

    /**
     * CircleImageView comes from the de.hdodenhof library and is a subclass of ImageView.
     */
    public final CircleImageView imgProfile;

    public final ImageView imgWebTick;

    public final LinearLayout llCircleCategory;

    public final LinearLayout llCircleCategoryView;

    public final LinearLayout llCircleMembers;

    public final LinearLayout llCircleModeration;

    public final LinearLayout llCircleNotification;

    public final LinearLayout llCirclePermissions;

    public final LinearLayout llCirclePrivacy;

    public final LinearLayout llCirclePrivacyView;

    public final LinearLayout llCircleProfile;

    public final LinearLayout llCircleProfileView;

    public final LinearLayout llCircleWebsite;

    public final LinearLayout llCircleWebsiteView;

    public final LinearLayout llVarified;

    public final LinearLayout llVarifiedPrivate;

    /**
     * Each RadioButton is exposed as its own field, so the caller reads and sets each checked
     * state through the field it needs.
     */
    public final RadioButton rbBasic;

    public final RadioButton rbBasicPrivate;

    public final RadioButton rbFully;

    public final RadioButton rbFullyPrivate;

    public final RadioButton rbPrivate;

    public final RadioButton rbPublic;

    public final RelativeLayout rlCircleCategoryBg;

    public final TextView spCircleCategory;

    /**
     * This class attaches no listeners; any reaction to the toggles is set up by whoever holds the
     * binding.
     */
    public final SwitchCompat switchModeration;

    public final SwitchCompat switchNotification;

    /**
     * This is the androidx.appcompat Toolbar, not android.widget.Toolbar, which matters when it is
     * handed to the AppCompat action-bar setter.
     */
    public final Toolbar toolbar;

    public final TextView tvCircleInviteLink;

    public final TextView tvCircleName;

    public final TextView tvExitOrDelete;

    /**
     * Takes the views in the same alphabetical order as the field declarations. The generated
     * subclass must pass them in exactly this order, since many parameters share a type and a swap
     * would compile but bind the wrong view.
     */
    protected NewCircleDetailActivityBinding(Object _bindingComponent, View _root,
        int _localFieldCount, AppCompatButton btnShareInviteLink, TextView etWebSite1,
        TextView etWebSite2, TextView etWebSite3, ImageView imgCircleCategoryUpDown,
        ImageView imgCircleMemberTick, ImageView imgCirclePrivacyUpDown,
        ImageView imgCircleProfileUpDown, ImageView imgCircleWebsiteUpDown, ImageView imgCopyLink,
        ImageView imgDownIcon, ImageView imgOptionMenu, CircleImageView imgProfile,
        ImageView imgWebTick, LinearLayout llCircleCategory, LinearLayout llCircleCategoryView,
        LinearLayout llCircleMembers, LinearLayout llCircleModeration,
        LinearLayout llCircleNotification, LinearLayout llCirclePermissions,
        LinearLayout llCirclePrivacy, LinearLayout llCirclePrivacyView,
        LinearLayout llCircleProfile, LinearLayout llCircleProfileView,
        LinearLayout llCircleWebsite, LinearLayout llCircleWebsiteView, LinearLayout llVarified,
        LinearLayout llVarifiedPrivate, RadioButton rbBasic, RadioButton rbBasicPrivate,
        RadioButton rbFully, RadioButton rbFullyPrivate, RadioButton rbPrivate, RadioButton rbPublic,
        RelativeLayout rlCircleCategoryBg, TextView spCircleCategory,
        SwitchCompat switchModeration, SwitchCompat switchNotification, Toolbar toolbar,
        TextView tvCircleInviteLink, TextView tvCircleName, TextView tvExitOrDelete) {
        // The base class receives the component, root and the count of observable fields before
        // any view reference is stored.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnShareInviteLink = btnShareInviteLink;
        this.etWebSite1 = etWebSite1;
        this.etWebSite2 = etWebSite2;
        this.etWebSite3 = etWebSite3;
        this.imgCircleCategoryUpDown = imgCircleCategoryUpDown;
        this.imgCircleMemberTick = imgCircleMemberTick;
        this.imgCirclePrivacyUpDown = imgCirclePrivacyUpDown;
        this.imgCircleProfileUpDown = imgCircleProfileUpDown;
        this.imgCircleWebsiteUpDown = imgCircleWebsiteUpDown;
        this.imgCopyLink = imgCopyLink;
        this.imgDownIcon = imgDownIcon;
        this.imgOptionMenu = imgOptionMenu;
        this.imgProfile = imgProfile;
        this.imgWebTick = imgWebTick;
        this.llCircleCategory = llCircleCategory;
        this.llCircleCategoryView = llCircleCategoryView;
        this.llCircleMembers = llCircleMembers;
        this.llCircleModeration = llCircleModeration;
        this.llCircleNotification = llCircleNotification;
        this.llCirclePermissions = llCirclePermissions;
        this.llCirclePrivacy = llCirclePrivacy;
        this.llCirclePrivacyView = llCirclePrivacyView;
        this.llCircleProfile = llCircleProfile;
        this.llCircleProfileView = llCircleProfileView;
        this.llCircleWebsite = llCircleWebsite;
        this.llCircleWebsiteView = llCircleWebsiteView;
        this.llVarified = llVarified;
        this.llVarifiedPrivate = llVarifiedPrivate;
        this.rbBasic = rbBasic;
        this.rbBasicPrivate = rbBasicPrivate;
        this.rbFully = rbFully;
        this.rbFullyPrivate = rbFullyPrivate;
        this.rbPrivate = rbPrivate;
        this.rbPublic = rbPublic;
        this.rlCircleCategoryBg = rlCircleCategoryBg;
        this.spCircleCategory = spCircleCategory;
        this.switchModeration = switchModeration;
        this.switchNotification = switchNotification;
        this.toolbar = toolbar;
        this.tvCircleInviteLink = tvCircleInviteLink;
        this.tvCircleName = tvCircleName;
        this.tvExitOrDelete = tvExitOrDelete;
    }

    @NonNull
    public static NewCircleDetailActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with DataBindingUtil.getDefaultComponent().
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static NewCircleDetailActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // root may be null, in which case attachToRoot has nothing to attach the inflated tree to.
        return ViewDataBinding.<NewCircleDetailActivityBinding>inflateInternal(inflater, R.layout.new_circle_detail_activity, root, attachToRoot, component);
    }

    @NonNull
    public static NewCircleDetailActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, since the two-argument overload passes null and false.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static NewCircleDetailActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<NewCircleDetailActivityBinding>inflateInternal(inflater, R.layout.new_circle_detail_activity, null, false, component);
    }

    /**
     * Binds to a view already inflated from new_circle_detail_activity, such as one an activity
     * set with setContentView, using the default component.
     */
    public static NewCircleDetailActivityBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static NewCircleDetailActivityBinding bind(@NonNull View view,
            @Nullable Object component) {
        // The cast assumes the view is the root of a new_circle_detail_activity tree.
        return (NewCircleDetailActivityBinding) bind(component, view, R.layout.new_circle_detail_activity);
    }
}

/*
 * Declares typed, non-null references to the eight views of the phone-update layout, so screens
 * reach them without looking them up by id. Each inflate overload turns update_phone_layout into a
 * binding, and each bind overload maps an already inflated view tree. The overloads without a
 * component pass the default binding component to the deprecated ones that take it. All view
 * fields are set once in the constructor and never change; the concrete subclass supplies the
 * views it found in the tree.
 */
package go.socialchains.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.hbb20.CountryCodePicker;

import go.socialchains.app.R;

public abstract class UpdatePhoneLayoutBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton btnNext;

  @NonNull
  public final CountryCodePicker ccp;

  @NonNull
  public final TextView editCountryCodeTxt;

  @NonNull
  public final TextView editPhoneNumber;

  @NonNull
  public final TextView mblVerificationTitle;

  @NonNull
  public final EditText mobileNumberInput;

  @NonNull
  public final RelativeLayout mobileNumberInputLayout;

  @NonNull
  public final LinearLayout mobnoLayout;

  /**
   * _localFieldCount tells the base class how many observable fields need listener slots. The
   * concrete subclass passes 0, because this layout observes nothing.
   */
  protected UpdatePhoneLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton btnNext, CountryCodePicker ccp, TextView editCountryCodeTxt,
      TextView editPhoneNumber, TextView mblVerificationTitle, EditText mobileNumberInput,
      RelativeLayout mobileNumberInputLayout, LinearLayout mobnoLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnNext = btnNext;
    this.ccp = ccp;
    this.editCountryCodeTxt = editCountryCodeTxt;
    this.editPhoneNumber = editPhoneNumber;
    this.mblVerificationTitle = mblVerificationTitle;
    this.mobileNumberInput = mobileNumberInput;
    this.mobileNumberInputLayout = mobileNumberInputLayout;
    this.mobnoLayout = mobnoLayout;
  }

  @NonNull
  public static UpdatePhoneLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the inflated layout is added to root; with false, root only supplies
    // layout parameters and may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static UpdatePhoneLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates update_phone_layout and returns its binding, typed by the explicit
    // generic argument.
    return ViewDataBinding.<UpdatePhoneLayoutBinding>inflateInternal(inflater, R.layout.update_phone_layout, root, attachToRoot, component);
  }

  @NonNull
  public static UpdatePhoneLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static UpdatePhoneLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // to a hierarchy itself.
    return ViewDataBinding.<UpdatePhoneLayoutBinding>inflateInternal(inflater, R.layout.update_phone_layout, null, false, component);
  }

  public static UpdatePhoneLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static UpdatePhoneLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The base call maps the given tree by layout id and returns a general binding type, hence the
    // cast; the view must come from update_phone_layout.
    return (UpdatePhoneLayoutBinding)bind(component, view, R.layout.update_phone_layout);
  }
}

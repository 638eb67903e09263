/*
 * Gives typed factories for the sign_in_with_phonenumber layout. Each non-deprecated overload
 * fills in DataBindingUtil's default component and delegates to its deprecated twin. That twin
 * hands the layout id to ViewDataBinding, which inflates or wraps the view and returns the
 * concrete binding for that id. The layout declares no variables, so a binding is ready as soon as
 * it is returned.
 */
package go.socialchains.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import go.socialchains.app.R;

/**
 * Binding for sign_in_with_phonenumber. The layout has no views with ids, so only the root is
 * exposed, through getRoot.
 */
public abstract class SignInWithPhonenumberBinding extends ViewDataBinding {

    /**
     * _localFieldCount is how many observable fields the subclass tracks; the implementation
     * passes 0.
     */
    protected SignInWithPhonenumberBinding(Object _bindingComponent, View _root,
        int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @NonNull
    public static SignInWithPhonenumberBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only supplies layout parameters and the caller adds the
        // view later, as an adapter does.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SignInWithPhonenumberBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<SignInWithPhonenumberBinding>inflateInternal(inflater, R.layout.sign_in_with_phonenumber, root, attachToRoot, component);
    }

    @NonNull
    public static SignInWithPhonenumberBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SignInWithPhonenumberBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Without a parent the caller attaches the returned root itself.
        return ViewDataBinding.<SignInWithPhonenumberBinding>inflateInternal(inflater, R.layout.sign_in_with_phonenumber, null, false, component);
    }

    /**
     * Wraps a view that already exists instead of inflating a new one, using the default
     * component.
     */
    public static SignInWithPhonenumberBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SignInWithPhonenumberBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view was inflated from sign_in_with_phonenumber.
        return (SignInWithPhonenumberBinding) bind(component, view, R.layout.sign_in_with_phonenumber);
    }
}

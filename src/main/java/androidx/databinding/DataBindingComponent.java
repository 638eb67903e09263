package androidx.databinding;

/**
 * The app's binding component. The runtime library is compiled against this type but leaves it to
 * the app. Every binding adapter here is static, so there are no instance adapters to get.
 */
public interface DataBindingComponent {
}

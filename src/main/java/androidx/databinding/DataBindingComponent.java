package androidx.databinding;

/**
 * The component that carries instance binding adapters into the bindings. The data-binding compiler
 * normally writes this interface with a getter for each class that has non-static @BindingAdapter
 * methods; every binding adapter in this app is static, so it declares nothing. The runtime and the
 * binding classes name it as the type of their binding component.
 */
public interface DataBindingComponent {
}

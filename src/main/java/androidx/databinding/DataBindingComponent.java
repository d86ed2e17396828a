package androidx.databinding;

/** The component type DataBindingUtil and the bindings take; this app's layouts use no binding adapters. */
public interface DataBindingComponent {
}

package androidx.databinding;

/** The app's binding component: no binding adapters take instance components. */
public interface DataBindingComponent {
}

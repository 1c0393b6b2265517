// Stand-in for androidx.databinding.DataBindingComponent (data binding runtime, not served). The app
// declares no binding adapters that need a component, so it is an empty marker passed as null.
package androidx.databinding;

public interface DataBindingComponent {
}

// Stand-in for androidx.databinding.InverseBindingListener (data binding runtime, not served on Maven
// Central). Called members only.
package androidx.databinding;

/** Told when a view's bound attribute changed, so a two-way binding writes it back to its model. */
public interface InverseBindingListener {
    void onChange();
}

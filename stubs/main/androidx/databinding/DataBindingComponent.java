/*
 * Stand-in for the data-binding runtime's DataBindingComponent (androidx.databinding:
 * databinding-runtime is not served for this build): the app defines no binding adapters that
 * need one, so it has no members.
 */
package androidx.databinding;

public interface DataBindingComponent {
}

package android.databinding;

/**
 * Stand-in for the data binding runtime's DataBindingComponent: the object a binding is made
 * with, which would carry the app's binding adapters. The app declares none, so it has no members.
 */
public interface DataBindingComponent {
}

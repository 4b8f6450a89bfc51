package android.support.v4.app;

/**
 * Stand-in for the old support library's FragmentActivity, which Glide 3's API names in an overload of
 * Glide.with(). The app uses androidx; this class only lets those overloads resolve.
 */
public class FragmentActivity extends android.app.Activity {
}

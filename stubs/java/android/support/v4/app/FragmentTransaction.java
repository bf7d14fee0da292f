// Stand-in for the old Android support library's FragmentTransaction (not served): only the type, which Glide 3
// loads beside Glide.with(...); the app never uses one.
package android.support.v4.app;

public class FragmentTransaction {
}

// Stand-in for the old Android support library's Fragment (not served): only the type, so that
// Glide 3's overloads of Glide.with(...) resolve; the app never passes one.
package android.support.v4.app;

public class Fragment {
}

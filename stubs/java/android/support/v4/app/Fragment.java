// Stand-in for the Android support library's android.support.v4.app.Fragment (not served by Maven
// Central). Glide 3.x names it in its with(...) overloads; the app itself uses androidx, so no
// member is needed.
package android.support.v4.app;

public class Fragment {
}

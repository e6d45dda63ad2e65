// Stand-in for support-v4's FragmentActivity: empty, only so that Glide 3.7.0's with(...) overloads
// compile.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}

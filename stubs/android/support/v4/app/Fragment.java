// Stand-in for the old support-v4 Fragment name: the androidx Fragment stand-in under its former package.
package android.support.v4.app;

public class Fragment extends androidx.fragment.app.Fragment {
}

// Stand-in for the old support-v4 FragmentActivity name: the androidx FragmentActivity stand-in under its former package.
package android.support.v4.app;

public class FragmentActivity extends androidx.fragment.app.FragmentActivity {
}

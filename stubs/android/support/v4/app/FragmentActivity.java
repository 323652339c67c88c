// Stand-in for the old support-v4 FragmentActivity name: the FragmentActivity stand-in (c.o.b.m_2) under its former package.
package android.support.v4.app;

public class FragmentActivity extends c.o.b.m_2 {
}

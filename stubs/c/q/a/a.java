// Stand-in for the legacy support ActionBarDrawerToggle under its obfuscated name (c.q.a.a): the DrawerListener
// that ties a DrawerLayout to the activity's action bar home indicator (drawable resource h, loaded into f),
// with the overridable callbacks a(state changed), c(opened) and d(closed), e() for configuration changes and
// f() = syncState. setOpen(boolean) opens or closes the drawer it watches.
package c.q.a;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

public class a implements DrawerLayout.DrawerListener {

    /** The activity (context) the indicator drawable is loaded from. */
    public final Context b;
    /** The home-as-up indicator drawable. */
    public Drawable f;
    /** Resource id of the indicator drawable. */
    public final int h;

    final Activity mActivity;
    final DrawerLayout mDrawerLayout;
    final int mOpenDrawerContentDescRes;
    final int mCloseDrawerContentDescRes;

    public a(Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        mActivity = activity;
        b = activity;
        mDrawerLayout = drawerLayout;
        h = drawerImageRes;
        mOpenDrawerContentDescRes = openDrawerContentDescRes;
        mCloseDrawerContentDescRes = closeDrawerContentDescRes;
        f = ContextCompat.getDrawable(activity, drawerImageRes);
    }

    /** onDrawerStateChanged */
    public void a(int newState) {
    }

    /** onDrawerOpened */
    public void c(View drawerView) {
        updateDescription(true);
    }

    /** onDrawerClosed */
    public void d(View drawerView) {
        updateDescription(false);
    }

    /** onConfigurationChanged: reloads the indicator drawable and syncs. */
    public void e() {
        f = ContextCompat.getDrawable(b, h);
        f();
    }

    /** syncState: shows the indicator on the action bar, when the activity has one. */
    public void f() {
        ActionBar actionBar = mActivity.getActionBar();
        if (actionBar != null && f != null) {
            actionBar.setHomeAsUpIndicator(f);
        }
        View drawer = mDrawerLayout.e(Gravity.START);
        updateDescription(drawer != null && mDrawerLayout.m(drawer));
    }

    public void setOpen(boolean open) {
        View drawer = mDrawerLayout.e(Gravity.START);
        if (drawer == null) {
            return;
        }
        if (open) {
            mDrawerLayout.openDrawer(drawer, true);
        } else {
            mDrawerLayout.closeDrawer(drawer);
        }
    }

    private void updateDescription(boolean open) {
        ActionBar actionBar = mActivity.getActionBar();
        if (actionBar != null) {
            actionBar.setHomeActionContentDescription(open ? mCloseDrawerContentDescRes : mOpenDrawerContentDescRes);
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        c(drawerView);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        d(drawerView);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        a(newState);
    }
}

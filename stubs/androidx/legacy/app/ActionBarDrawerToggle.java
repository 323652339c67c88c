// Stand-in for the legacy support androidx.legacy.app.ActionBarDrawerToggle: the DrawerListener
// that ties a DrawerLayout to the activity's action bar home indicator (drawable resource mDrawerImageResource,
// loaded into mDrawerImage), with the overridable callbacks onDrawerStateChanged, onDrawerOpened and
// onDrawerClosed, onConfigurationChanged and syncState. setOpen(boolean) opens or closes the drawer it watches.
package androidx.legacy.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    /** The activity the indicator drawable is loaded from. */
    public final Activity mActivity;
    /** The home-as-up indicator drawable. */
    public Drawable mDrawerImage;
    /** Resource id of the indicator drawable. */
    public final int mDrawerImageResource;

    final DrawerLayout mDrawerLayout;
    final int mOpenDrawerContentDescRes;
    final int mCloseDrawerContentDescRes;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        mActivity = activity;
        mDrawerLayout = drawerLayout;
        mDrawerImageResource = drawerImageRes;
        mOpenDrawerContentDescRes = openDrawerContentDescRes;
        mCloseDrawerContentDescRes = closeDrawerContentDescRes;
        mDrawerImage = ContextCompat.getDrawable(activity, drawerImageRes);
    }

    /** Reloads the indicator drawable and syncs. */
    public void onConfigurationChanged(Configuration newConfig) {
        mDrawerImage = ContextCompat.getDrawable(mActivity, mDrawerImageResource);
        syncState();
    }

    /** Shows the indicator on the action bar, when the activity has one. */
    public void syncState() {
        ActionBar actionBar = mActivity.getActionBar();
        if (actionBar != null && mDrawerImage != null) {
            actionBar.setHomeAsUpIndicator(mDrawerImage);
        }
        View drawer = mDrawerLayout.findDrawerWithGravity(Gravity.START);
        updateDescription(drawer != null && mDrawerLayout.isDrawerOpen(drawer));
    }

    public void setOpen(boolean open) {
        View drawer = mDrawerLayout.findDrawerWithGravity(Gravity.START);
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

    /**
     * Empty in this stub, so the indicator stays still while the drawer slides; the library's
     * toggle moves the indicator's slide offset here.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        updateDescription(true);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        updateDescription(false);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}

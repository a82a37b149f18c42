/*
 * Base screen whose onCreate does three steps in this order: it lays the detail style over the
 * theme, calls the subclass's setContentView() hook, and installs the toolbar. Up then starts the
 * first parent class that can be loaded and finishes this screen.
 */
package com.garrevik.app.beautiful.life.quotes.wallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of the app's screens. onCreate sets the layout through the setContentView() hook and makes
 * the layout's Toolbar the action bar; Up returns to the parent named in
 * getParentClassNamesArray().
 */
public abstract class AndromoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so that every view inflated afterwards takes the detail
        // style; true lets it override attributes the theme already sets.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        // A subclass that enables the toolbar needs a Toolbar with id toolbar in its layout; the
        // Up arrow is offered only when isParentReachable says a parent can be reached.
        if (isToolbarEnabled()) {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up arrow is handled here. With no loadable parent, or with any other item, the
        // choice goes to the superclass.
        Class<?> parent = item.getItemId() == android.R.id.home ? parentClass(this) : null;
        if (parent != null) {
            // CLEAR_TOP closes the screens above a running parent, and finish() makes sure this
            // screen does not stay on the back stack either.
            startActivity(new Intent(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    /** The style laid over the theme of a detail screen. */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /** Called by AdLoader when the ad network became ready after this screen asked for an ad. */
    public void onDelayedAdLoad() {
    }

    /** Sets the screen's layout. */
    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    /** The first class of getParentClassNamesArray() that exists and is not the activity's own. */
    private static Class<?> parentClass(AndromoActivity activity) {
        // Names that fail to load are skipped, as is the screen's own class. For the array {own
        // class, Gallery215726} the result is Gallery215726; for an empty array it is null.
        for (String name : activity.getParentClassNamesArray()) {
            try {
                Class<?> parent = Class.forName(name);
                if (parent != activity.getClass()) {
                    return parent;
                }
            } catch (ClassNotFoundException e) {
            }
        }
        return null;
    }

    public static class ParentChecker {
        /** The style names the theme family and changes nothing here. */
        public boolean isReachable(AndromoActivity activity, String style) {
            return parentClass(activity) != null;
        }
    }
}

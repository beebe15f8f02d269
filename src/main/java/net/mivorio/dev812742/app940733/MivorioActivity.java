/*
 * Runs one onCreate for every screen and lets subclasses choose what it does by overriding small
 * hooks: detail theme, layout, toolbar and Up. Up walks getParentClassNamesArray in order and
 * starts the first class that loads, clearing the screens above it. The defaults make a plain
 * screen with a toolbar and no Up. The analytics and ad hooks only give defaults here.
 */
package net.mivorio.dev812742.app940733;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: sets the content view through the setContentView() hook, titles and
 * shows or hides the action bar, and takes Up to the first parent class that loads.
 */
public class MivorioActivity extends AppCompatActivity {

    /**
     * Checks a screen against the app's style, the string resource app_style.
     */
    public static class ActivityHelper {
        public ActivityHelper() {
        }

        public boolean isParentReachable(Activity activity, String styleName) {
            // True when styleName equals the string resource app_style exactly.
            return styleName.equals(activity.getString(R.string.app_style));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            // The style is applied before super.onCreate, so the overrides are in the theme before
            // the window and views are made from it.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        // Called after super.onCreate so the layout is in place before getSupportActionBar is read
        // below.
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (!isToolbarEnabled()) {
                actionBar.hide();
            }
            // The Up arrow is shown only when isParentReachable is true, the same test that
            // onOptionsItemSelected uses.
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    /** Sets the screen's layout; subclasses call setContentView(int) here. */
    protected void setContentView() {
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isParentReachable() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        // Default is empty, so a screen that turns on Up but lists no parents passes Up on to the
        // superclass.
        return new String[0];
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected int getDetailOverridesResId() {
        // The style applied by onCreate when isDetailActivity returns true.
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /** Called when the ad network makes an ad ready after onCreate. */
    public void onDelayedAdLoad() {
    }

    protected String getActivityTitleForAnalytics() {
        return String.valueOf(getTitle());
    }

    protected String getActivityTypeForAnalytics() {
        return getClass().getSimpleName();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            // Parents are tried in order, and a name whose class does not load is skipped. If none
            // loads, the event goes on to super.
            for (String className : getParentClassNamesArray()) {
                try {
                    Intent intent = new Intent(this, Class.forName(className));
                    // With CLEAR_TOP, an instance of the parent already in the task is brought
                    // back and the screens above it are closed, not stacked again.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    return true;
                } catch (ClassNotFoundException e) {
                    // try the next parent
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }
}

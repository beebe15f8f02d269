/*
 * Checks the launcher screen under Robolectric. It builds MainActivity and takes the ListView that
 * is the first child of the content root. For each expected screen, the test checks that the row's
 * title equals that screen's "_activity_title" string resource. It then checks that tapping the
 * row starts the class of that name in the app's package.
 */
package net.mivorio.dev812742.app940733;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher lists every screen and a tap starts that screen's class. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Order matters: row i must match SCREENS[i], and the count must equal the adapter's, so a new
     * launcher entry has to be added here in the same position.
     */
    private static final String[] SCREENS = {"Website711991", "Website712011", "Website712013",
            "Website712014", "Website712015", "Website712018", "Website712019", "Website712021",
            "Website712023", "Website712025", "Website712027", "Website712028", "Website713231",
            "Gallery196316"};

    @Test
    public void listsEveryScreenAndStartsTheOneTapped() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(SCREENS.length, list.getAdapter().getCount());
        System.out.println(activity.getTitle());
        for (int i = 0; i < SCREENS.length; i++) {
            String title = (String) list.getAdapter().getItem(i);
            System.out.println("  " + title);
            int titleId = activity.getResources().getIdentifier(SCREENS[i] + "_activity_title", "string", activity.getPackageName());
            assertEquals(activity.getString(titleId), title);
            // Each tap queues one started intent, and getNextStartedActivity takes it off the
            // queue, so every loop pass sees only its own tap.
            list.performItemClick(null, i, i);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(activity.getPackageName() + "." + SCREENS[i], started.getComponent().getClassName());
        }
    }
}

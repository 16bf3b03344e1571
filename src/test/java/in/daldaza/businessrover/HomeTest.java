/*
 * Drives MainActivity's home screen under Robolectric after a seeded user logs in. It checks the
 * planner rows listed for today, what a tap on a home tile starts or refuses, and that backend
 * answers delivered after the screen is destroyed cause no crash. Tile taps come only after
 * waitForPermissions has seen the progress dialog close, so the permission list is in place when
 * the tap is judged.
 */
package in.daldaza.businessrover;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.daldaza.businessrover.activities.CustomerSearchActivity;
import in.daldaza.businessrover.activities.MainActivity;
import in.daldaza.businessrover.activities.ServiceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestCase {

    @Test
    public void homeListsTodaysPlannerAndOpensSales() {
        loginRavi();
        MainActivity main = launch(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Polls until the list has laid out exactly two row views, then reads them in order.
        waitFor("today's planner", () -> list.getChildCount() == 2);
        assertEquals("Client meeting at MG Road, Bengaluru for Sri Balaji Electricals", row(list, 0));
        assertEquals("Product demo at Koramangala, Bengaluru for Green Leaf Hotel", row(list, 1));
        // While rows are present, the empty-state view stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.noView).getVisibility());

        waitForPermissions();
        click(main, R.id.salesView);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomerSearchActivity.class.getName(), next.getComponent().getClassName());
        // The sales tile opens the customer search and passes "SalesActivity" in the "from" extra.
        assertEquals("SalesActivity", next.getStringExtra("from"));
    }

    @Test
    public void tileWithoutPermissionIsRefused() {
        login("anita", "anita@123");
        MainActivity main = launch(MainActivity.class);
        waitForPermissions();
        // Drains the application's queue of started screens, so the null check after the refused
        // tap cannot be satisfied by a screen started earlier.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // Forget the screens started before the tap.
        }
        click(main, R.id.salesView);
        assertEquals("Service not available", snackbar(main));
        assertNull(shadowOf(main).getNextStartedActivity());

        // Her other tiles stay open.
        click(main, R.id.serviceView);
        // Refusal is per tile: the service tile still starts ServiceActivity.
        assertEquals(ServiceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Answers that arrive after the user has left the home and profile tabs are dropped, without a crash. */
    @Test
    public void answersAfterLeavingAreDropped() {
        loginRavi();
        // The backend answers under its own lock: holding it keeps the answers back until the screen is gone.
        synchronized (backend) {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            click(main.get(), R.id.profileTab);
            // Pausing, stopping and destroying the screen while the lock is held means the answers
            // to its requests are released only after it is gone.
            main.pause().stop().destroy();
        }
        long until = System.currentTimeMillis() + 1000;
        // No assertion follows: the test passes if waiting one wall-clock second for the released
        // answers throws nothing.
        waitFor("the late answers", () -> System.currentTimeMillis() > until);
    }

    /** HomeFragment shows a progress dialog until the permission list has arrived. */
    private void waitForPermissions() {
        // Checks first that a dialog exists, since the poll below calls isShowing on it.
        assertTrue("no progress dialog", ShadowDialog.getLatestDialog() != null);
        waitFor("permissions", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static String row(RecyclerView list, int i) {
        // Reads child i of the list, so i counts laid-out row views, not adapter positions.
        return ((TextView) list.getChildAt(i).findViewById(R.id.plannerText)).getText().toString();
    }
}

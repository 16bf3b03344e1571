/*
 * Robolectric tests of the service screen for the logged-in user's job. One test accepts the
 * assigned job, completes it with a note, and finds it at the top of service history with that
 * note. The other starts the screen with a job-assignee extra. It checks the new-job alert that
 * the extra brings up, and that the alert closes only through its OK button.
 */
package in.daldaza.businessrover;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import in.daldaza.businessrover.activities.MainActivity;
import in.daldaza.businessrover.activities.ServiceActivity;
import in.daldaza.businessrover.activities.ServiceHistoryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ServiceTest extends AppTestCase {

    @Test
    public void assignedJobIsAcceptedThenCompletedAndListedInHistory() {
        loginRavi();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.serviceView);
        ServiceActivity service = launchNext(main, ServiceActivity.class);
        // The job loads asynchronously, so the test waits until its id appears in the form.
        waitFor("the job", () -> "101".equals(text(service, R.id.jobIdEt)));
        assertEquals("Suresh Rao", text(service, R.id.jobAssigneeEt));
        assertEquals("Green Leaf Hotel", text(service, R.id.customerEt));
        assertEquals("Koramangala, Bengaluru", text(service, R.id.addressEt));
        assertEquals("Installation", text(service, R.id.eventTv));
        assertEquals("Install two ceiling fans in the lobby.", text(service, R.id.descriptionTv));
        // An assigned job offers accept controls and hides the status controls until it is
        // accepted.
        assertEquals(View.VISIBLE, service.findViewById(R.id.acceptLayout).getVisibility());
        assertEquals(View.GONE, service.findViewById(R.id.jobStatusLayout).getVisibility());

        click(service, R.id.acceptTv);
        // Accepting swaps the two layouts and shows the success snackbar.
        waitFor("accepted", () -> service.findViewById(R.id.jobStatusLayout).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.success), snackbar(service));
        assertEquals(View.GONE, service.findViewById(R.id.acceptLayout).getVisibility());

        type(service, R.id.descriptionEt, "Both fans fitted and tested.");
        click(service, R.id.completeTv);
        // After completion there is no current job: the no-job view replaces the job layout.
        waitFor("no job left", () -> service.findViewById(R.id.noView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, service.findViewById(R.id.jobLayout).getVisibility());

        // The history button sits in the no-job view.
        click(service, R.id.serviceHistoryViewNoJob);
        ServiceHistoryActivity history = launchNext(service, ServiceHistoryActivity.class);
        RecyclerView rows = history.findViewById(R.id.recyclerView);
        waitFor("history rows", () -> rows.getChildCount() > 0);
        // The first row is the newest entry: the job just completed, with the typed note as its
        // description.
        View newest = rows.getChildAt(0);
        assertEquals("101", rowText(newest, R.id.jobIdTv));
        assertEquals("Completed", rowText(newest, R.id.jobStatusTv));
        assertEquals("Both fans fitted and tested.", rowText(newest, R.id.descriptionTv));
        assertEquals("Green Leaf Hotel", rowText(newest, R.id.customerNameTv));
    }

    @Test
    public void newJobAlertShowsTheAssigneeAndClosesOnOk() {
        loginRavi();
        // The jobAssignee extra is what makes the screen show the new-job alert.
        Intent intent = new Intent(app, ServiceActivity.class).putExtra("jobAssignee", "Suresh Rao");
        ServiceActivity service = launch(ServiceActivity.class, intent);
        MaterialDialog alert = null;
        // The loop goes through every shown dialog, so if more than one is a MaterialDialog, the
        // last one wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof MaterialDialog) {
                alert = (MaterialDialog) d;
            }
        }
        assertNotNull("no new-job alert", alert);
        assertTrue(alert.isShowing());
        // The title is the new_job string, a space, then the assignee from the extra.
        assertEquals(string(R.string.new_job) + " Suresh Rao", alert.getTitleView().getText().toString());
        // The wake lock must be held while the alert shows.
        assertTrue("screen kept awake for the alert", ShadowPowerManager.getLatestWakeLock().isHeld());

        // Back does not close it: only OK stops the alert sound.
        alert.onBackPressed();
        idle();
        assertTrue(alert.isShowing());
        alert.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertFalse(alert.isShowing());
        // Closing the alert leaves the screen to load the job as usual.
        waitFor("the job", () -> "101".equals(text(service, R.id.jobIdEt)));
    }

    /**
     * Reads a row's text field. The cast fails if the id is not a TextView.
     */
    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

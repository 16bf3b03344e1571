package in.daldaza.businessrover;

import in.daldaza.businessrover.activities.PlannerActivity;
import in.daldaza.businessrover.activities.PunchHistoryActivity;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NotificationTest extends AppTestCase {

    @Test
    public void openedNotificationRoutesByTitle() throws Exception {
        assertEquals(PunchHistoryActivity.class.getName(), open(new JSONObject().put("title", "New Remarks")));
        assertEquals(PlannerActivity.class.getName(), open(new JSONObject().put("title", "New Planner")));
        // A notification without a title goes to the planner too.
        assertEquals(PlannerActivity.class.getName(), open(new JSONObject().put("body", "Check your day")));
    }

    /** Opens the notification as the user does and returns the screen the app started. */
    private String open(JSONObject notification) {
        OneSignal.notificationOpened(notification);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }
}

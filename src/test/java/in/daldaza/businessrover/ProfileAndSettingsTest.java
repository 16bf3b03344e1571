/*
 * Checks the main screen's profile and settings tabs for the seeded user. The profile tab fills
 * its fields and photo from the seed. The online switch on the settings tab is saved to the
 * backend and the "_onlinestatus" preference when accepted, or flipped back with a retry snackbar
 * when the backend refuses it.
 */
package in.daldaza.businessrover;

import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ImageView;

import in.daldaza.businessrover.activities.MainActivity;
import in.daldaza.businessrover.utilities.Utils;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileAndSettingsTest extends AppTestCase {

    @Test
    public void profileShowsTheEmployee() {
        loginRavi();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.profileTab);
        // The fields fill asynchronously, so the name is polled for before the other fields are
        // read.
        waitFor("profile", () -> text(main, R.id.nameEt).equals("Ravi Kumar"));
        assertEquals(string(R.string.title_profile), text(main, R.id.toolbarTitle));
        assertEquals("9845012345", text(main, R.id.mobileEt));
        assertEquals("ravi.kumar@example.com", text(main, R.id.emailEt));
        assertEquals("Field Sales Executive", text(main, R.id.designationEt));
        assertEquals("14, 2nd Cross, Indiranagar, Bengaluru 560038", text(main, R.id.addressEt));
        // The seed's picture replaces the placeholder; Picasso hands it over after a delay.
        ImageView photo = main.findViewById(R.id.profIv);
        waitFor("the photo", () -> {
            // Each poll moves the main looper's clock 100 ms forward; without this, the delayed
            // hand-over never runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return photo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
    }

    @Test
    public void onlineSwitchIsStored() {
        loginRavi();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.settingsTab);
        CompoundButton online = main.findViewById(R.id.onlineSwitch);
        assertTrue(online.isChecked());
        online.performClick();
        // Waits until the backend holds false for user 1; the preference and the switch are
        // checked only after that.
        waitFor("status stored", () -> Boolean.FALSE.equals(backend.getOnlineStatus(1)));
        assertEquals(false, Utils.getUtils(app).getPref("_onlinestatus"));
        assertEquals(false, online.isChecked());
    }

    @Test
    public void onlineSwitchRevertedWhenRefused() {
        loginRavi();
        // The backend refuses a status for a user it does not know.
        Utils.getUtils(app).savePref("_userid", 99);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.settingsTab);
        CompoundButton online = main.findViewById(R.id.onlineSwitch);
        online.performClick();
        // The switch flips as soon as it is tapped, before the backend has answered.
        assertEquals(false, online.isChecked());
        waitFor("refusal", () -> snackbar(main) != null);
        assertEquals(string(R.string.retry_request), snackbar(main));
        // After the refusal, the switch, the preference and the backend all keep the old state.
        assertTrue(online.isChecked());
        assertEquals(true, Utils.getUtils(app).getPref("_onlinestatus"));
        assertNull(backend.getOnlineStatus(99));
    }
}

package in.daldaza.businessrover;

import in.daldaza.businessrover.activities.LoginActivity;
import in.daldaza.businessrover.activities.MainActivity;
import in.daldaza.businessrover.utilities.Utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartAndLoginTest extends AppTestCase {

    @Test
    public void launcherSendsToLoginThenLogsIn() {
        MainActivity first = launch(MainActivity.class);
        assertTrue(first.isFinishing());
        launchNext(first, LoginActivity.class);
        loginRavi();
        assertEquals(Boolean.TRUE, Utils.getUtils(app).getPref("_isloggedin"));
        MainActivity main = launch(MainActivity.class);
        assertEquals(string(R.string.app_name), text(main, R.id.toolbarTitle));
    }

    @Test
    public void wrongPasswordShowsServerError() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.username_et, "ravi");
        type(login, R.id.password_et, "ravi@124");
        click(login, R.id.loginSubmit);
        waitFor("login answer", () -> snackbar(login) != null);
        assertEquals("Invalid username or password", snackbar(login));
        assertFalse(login.isFinishing());
        assertFalse(Utils.getUtils(app).isPrefExists("_isloggedin"));
    }

    @Test
    public void emptyFieldsAnsweredWithHints() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.loginSubmit);
        assertEquals(string(R.string.user_name_hint), snackbar(login));

        // A password of spaces counts as empty.
        LoginActivity again = launch(LoginActivity.class);
        type(again, R.id.username_et, "ravi");
        type(again, R.id.password_et, "   ");
        click(again, R.id.loginSubmit);
        assertEquals(string(R.string.password_hint), snackbar(again));
        assertFalse(again.isFinishing());
    }

    @Test
    public void logoutClearsPreferencesAndReturnsToLogin() {
        loginRavi();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.logoutBtn);
        assertTrue(main.isFinishing());
        launchNext(main, LoginActivity.class);
        assertFalse(Utils.getUtils(app).isPrefExists("_isloggedin"));
        assertFalse(Utils.getUtils(app).isPrefExists("_csrftoken"));

        MainActivity next = launch(MainActivity.class);
        assertTrue(next.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }
}

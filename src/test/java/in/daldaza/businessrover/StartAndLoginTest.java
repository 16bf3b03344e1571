/*
 * Robolectric tests of start-up, login and logout. The tests cover how the launcher sends a
 * logged-out user to login, the answers to wrong or empty credentials, and a login that goes on
 * with only coarse location granted. They also check that logout clears the stored login state and
 * token. The login state is read through the "_isloggedin" preference, and only the logout test
 * checks "_csrftoken".
 */
package in.daldaza.businessrover;

import android.Manifest;

import in.daldaza.businessrover.activities.LoginActivity;
import in.daldaza.businessrover.activities.MainActivity;
import in.daldaza.businessrover.utilities.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartAndLoginTest extends AppTestCase {

    @Test
    public void launcherSendsToLoginThenLogsIn() {
        // Without a stored login, the main screen finishes at once and starts login.
        MainActivity first = launch(MainActivity.class);
        assertTrue(first.isFinishing());
        launchNext(first, LoginActivity.class);
        loginRavi();
        // A successful login stores true under "_isloggedin", so the next main screen stays open
        // and shows the app name.
        assertEquals(Boolean.TRUE, Utils.getUtils(app).getPref("_isloggedin"));
        MainActivity main = launch(MainActivity.class);
        assertEquals(string(R.string.app_name), text(main, R.id.toolbarTitle));
    }

    @Test
    public void wrongPasswordShowsServerError() {
        LoginActivity login = submitLogin("ravi@124");
        // The server's answer arrives asynchronously, so the test waits for any snackbar and then
        // checks its text.
        waitFor("login answer", () -> snackbar(login) != null);
        assertEquals("Invalid username or password", snackbar(login));
        assertFalse(login.isFinishing());
        // A failed login stores no login state.
        assertFalse(Utils.getUtils(app).isPrefExists("_isloggedin"));
    }

    @Test
    public void emptyFieldsAnsweredWithHints() {
        LoginActivity login = launch(LoginActivity.class);
        // With both fields empty, the username hint comes first.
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

    /** The user grants only approximate location in the dialog that login asks with. */
    @Test
    public void coarseLocationAloneLetsLoginContinue() {
        LoginActivity login = submitLogin("ravi@123");
        // After the login answer, login asks for location permissions; the test waits until that
        // request has been made.
        waitFor("the permission request", () -> shadowOf(login).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        // Only coarse location is granted. Each requested permission is then checked, so any other
        // requested permission is reported as denied.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = app.checkSelfPermission(request.requestedPermissions[i]);
        }
        // Delivers the result as the permission dialog would. Coarse location alone is enough for
        // login to finish and open the main screen.
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertTrue(login.isFinishing());
        launchNext(login, MainActivity.class);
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

        // With the preferences cleared, a fresh main screen again finishes and sends the user to
        // login.
        MainActivity next = launch(MainActivity.class);
        assertTrue(next.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    /** Ravi submits the login form with the given password. */
    private LoginActivity submitLogin(String password) {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.username_et, "ravi");
        type(login, R.id.password_et, password);
        click(login, R.id.loginSubmit);
        return login;
    }
}

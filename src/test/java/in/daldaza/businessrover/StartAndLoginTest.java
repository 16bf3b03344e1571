package in.daldaza.businessrover;

import in.daldaza.businessrover.activities.LoginActivity;
import in.daldaza.businessrover.activities.MainActivity;
import in.daldaza.businessrover.utilities.Utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
}

package in.daldaza.businessrover;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import in.daldaza.businessrover.activities.LoginActivity;
import in.daldaza.businessrover.utilities.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh backend replacement on 127.0.0.1, with the app pointed at it
 * through api.base.url, as a user would: screens are started as the app starts them, and the main
 * looper is idled until the backend's answer has arrived.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestCase.FixedGeocoder.class)
public abstract class AppTestCase {

    protected Application app;
    protected BackendServer backend;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startBackend() {
        app = RuntimeEnvironment.getApplication();
        backend = BackendServer.start(0);
        System.setProperty("api.base.url", "http://127.0.0.1:" + backend.getPort() + "/");
        // Utils keeps the preference store in static fields; bind them to this test's application.
        new Utils(app);
        FixedGeocoder.address = null;
    }

    @After
    public void stopBackend() {
        // Paused screens leave the static Otto bus, so no later test posts to them.
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        backend.stop();
    }

    /** Starts a screen through its whole start-up (create, start, resume) and keeps it to close. */
    protected <A extends Activity> A launch(Class<A> type, Intent intent) {
        ActivityController<A> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    protected <A extends Activity> A launch(Class<A> type) {
        return launch(type, new Intent(app, type));
    }

    /** Recreates a launched screen, as the system does after a rotation, and returns the new one. */
    @SuppressWarnings("unchecked")
    protected <A extends Activity> A recreate(A activity) {
        for (ActivityController<?> c : controllers) {
            if (c.get() == activity) {
                c.recreate();
                idle();
                return (A) c.get();
            }
        }
        throw new AssertionError("not launched here");
    }

    /** Starts the screen that the given activity asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <A extends Activity> A launchNext(Activity from, Class<A> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen was started", next != null);
        assertTrue("started " + next.getComponent(), next.getComponent().getClassName().equals(expected.getName()));
        return launch(expected, next);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the finished screen's result to the screen that started it. */
    protected void returnResult(Activity to, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Waits until the loading dialog that a request showed has closed: the answer has arrived. */
    protected void waitForLoading(String what) {
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        waitFor(what, () -> !loading.isShowing());
    }

    protected static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Idles the main looper until the condition holds (network answers arrive from OkHttp's threads). */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Logs in through LoginActivity, as the user does, with location permission held. */
    protected void login(String username, String password) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.username_et, username);
        type(login, R.id.password_et, password);
        click(login, R.id.loginSubmit);
        waitFor("login", login::isFinishing);
    }

    protected void loginRavi() {
        login("ravi", "ravi@123");
    }

    protected void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("view not found", v != null);
        v.performClick();
        idle();
    }

    protected String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the snackbar shown in the activity, or null while none is shown. */
    protected String snackbar(Activity a) {
        View v = a.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    protected String string(int id) {
        return app.getString(id);
    }

    /** The device's last known location, as the location providers report it. */
    protected void setDeviceLocation(double latitude, double longitude) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** The address that the platform Geocoder finds for any point (none when null). */
    protected void setGeocoderAddress(String line) {
        FixedGeocoder.address = line;
    }

    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        static String address;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            if (address == null) {
                return Collections.emptyList();
            }
            Address a = new Address(Locale.ENGLISH);
            a.setAddressLine(0, address);
            a.setLatitude(latitude);
            a.setLongitude(longitude);
            return Collections.singletonList(a);
        }
    }
}

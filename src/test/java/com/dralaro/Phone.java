/*
 * Static helpers that play the device's part for the tests under Robolectric. boot prepares the
 * backend, the permissions and the data folder. runStartedServices and fix drive the location
 * service with a simulated GPS position. follow builds whatever screen an activity started, and
 * texts flattens a screen's visible text. waitFor is the one way the tests synchronise: it idles
 * the main looper between 50 ms sleeps, so callbacks that worker threads post run on the test
 * thread.
 */
package com.dralaro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralaro.services.LoctionService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Test helper: the device's part (location fixes, started services, screens) under Robolectric. */
public final class Phone {

    private Phone() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants location, links the data folder and starts the backend stand-in. */
    public static void boot() throws Exception {
        Backend.start();
        // Both location permissions are granted up front, so the app's permission checks find them
        // already given.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Backend.linkDataFolder(app());
    }

    /** Runs the services an activity asked for, as the phone would. */
    public static void runStartedServices(Activity activity) {
        Intent intent;
        // Every queued service start is drained, but only LoctionService is built and started;
        // other services are dropped.
        while ((intent = shadowOf(activity).getNextStartedService()) != null) {
            if (LoctionService.class.getName().equals(intent.getComponent().getClassName())) {
                // Robolectric does not run a started service by itself, so onCreate and
                // onStartCommand are called here with flags 0 and start id 1.
                Robolectric.buildService(LoctionService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** A location fix from the GPS provider. */
    public static void fix(double lat, double lng) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the fix is pushed, and the fix is stamped with the
        // current time.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(location);
    }

    /** Idles the main looper until the condition holds (background tasks run on real threads). */
    public static void waitFor(BooleanSupplier condition, long millis) {
        // The body runs at least once, so a condition that already holds returns even when millis
        // is 0.
        long end = System.currentTimeMillis() + millis;
        do {
            // Runs everything posted to the main looper so far, including results handed over by
            // background threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        // Failing with AssertionError makes JUnit report a failed test, not an error.
        throw new AssertionError("timed out waiting");
    }

    /** Follows the activity's next started activity, or returns null. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws Exception {
        // getNextStartedActivity consumes the intent, so repeated calls follow successive screens;
        // tests that still need the intent peek it first.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // The unchecked cast relies on the caller's expected type; a mismatch shows as a
        // ClassCastException at the call site.
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, next);
        // setup() takes the new screen through create, start, resume and visible before returning
        // it.
        return controller.setup().get();
    }

    /** The visible texts of a screen, one line. */
    public static String texts(Activity activity) {
        // Each text is followed by " | ", and trim drops only the last trailing space; for
        // example, texts "A" and "B" give "A | B |", which is why tests search for text such as a
        // name joined to a distance by " | ".
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        // An invisible or gone view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}

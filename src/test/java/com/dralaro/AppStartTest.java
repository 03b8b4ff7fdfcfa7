/*
 * Drives the app's start under Robolectric: the splash screen with a fixed position, the help
 * pages on first launch, then the home screen. The splash starts help for a result, and delivering
 * that result makes the splash finish; a second launch goes straight to home. The other tests
 * check the front page's content from the backend, the alert shown when no network is active, tab
 * switching and the chosen tab's colour, and closing with two back presses. print writes each
 * reached screen's class and texts to standard output.
 */
package com.dralaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dralaro.smart_jinan.HelpActivity;
import com.dralaro.smart_jinan.MainActivity;
import com.dralaro.smart_jinan.R;
import com.dralaro.smart_jinan.ScreenActivity;
import com.dralaro.values.Values;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start path, as the phone runs it. Run alone it is the README's start command: it prints each
 * screen the app reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        Phone.boot();
    }

    /**
     * Runs the services the splash started and then gives the phone a fixed position.
     */
    private ScreenActivity splashWithFix() {
        ScreenActivity splash = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        Phone.runStartedServices(splash);
        Phone.fix(36.6512, 117.1201);
        return splash;
    }

    static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + Phone.texts(screen));
    }

    private MainActivity openHome() throws Exception {
        ScreenActivity splash = splashWithFix();
        print(splash);
        Phone.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 5000);
        Activity next = Phone.follow(splash);
        // Help appears only on a first launch; onClick(null) ends it and opens the home screen.
        if (next instanceof HelpActivity) {
            print(next);
            ((HelpActivity) next).onClick(null);
            next = Phone.follow(next);
        }
        MainActivity home = (MainActivity) next;
        // The home screen counts as loaded once the nearby section's heading shows, waiting up to
        // 10 seconds.
        Phone.waitFor(() -> Phone.texts(home).contains("附近推荐"), 10000);
        print(home);
        return home;
    }

    @Test
    public void firstLaunchShowsHelpWhoseEndClosesTheSplashThenLaterLaunchOpensHome() throws Exception {
        ScreenActivity splash = splashWithFix();
        // Creating the splash sets Values.DS and the database path, which is the phone folder that
        // Backend.linkDataFolder links.
        assertEquals("jinan", Values.DS);
        assertEquals("/data/data/com.dralaro.smart_jinan/databases", Values.dbPath);
        Phone.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 5000);
        ShadowActivity.IntentForResult toHelp = shadowOf(splash).peekNextStartedActivityForResult();
        HelpActivity help = Phone.follow(splash);
        help.onClick(null);
        assertTrue(Phone.follow(help) instanceof MainActivity);
        assertTrue(toHelp.requestCode >= 0); // the phone answers only a request for a result
        // Delivering help's result code to the splash makes it finish.
        shadowOf(splash).receiveResult(toHelp.intent, shadowOf(help).getResultCode(), null);
        assertTrue(splash.isFinishing());

        // A second launch in the same test skips help and opens home directly.
        ScreenActivity again = splashWithFix();
        Phone.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null, 5000);
        assertTrue(Phone.follow(again) instanceof MainActivity);
        assertTrue(again.isFinishing());
    }

    @Test
    public void homeTabShowsTheFrontPageFromTheBackend() throws Exception {
        MainActivity home = openHome();
        String texts = Phone.texts(home);
        assertTrue(texts, texts.contains("济南"));
        assertTrue(texts, texts.contains("热门推荐"));
        // A distance such as 350m or 1.2km: digits, at most one decimal, then m or km.
        assertTrue(texts, texts.matches(".*\\d+(\\.\\d)?(m|km).*"));
    }

    @Test
    public void withoutNetworkTheSplashStaysAndSaysSo() {
        ConnectivityManager cm = (ConnectivityManager) Phone.app()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the splash shows an alert dialog, starts no screen and stays
        // open.
        shadowOf(cm).setActiveNetworkInfo(null);
        ScreenActivity splash = splashWithFix();
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void tabsSwitchAndTheChosenOneTurnsOrange() throws Exception {
        MainActivity home = openHome();
        // Tabs are tapped in the order two to five and then one, and after each tap that tab's
        // label must be orange; the loop ends with five fragments attached.
        int[] tabs = {R.id.ll_tabTwo, R.id.ll_tabThree, R.id.ll_tabFour, R.id.ll_tabFive, R.id.ll_tabOne};
        int[] labels = {R.id.tv_tabTwo, R.id.tv_tabThree, R.id.tv_tabFour, R.id.tv_tabFive, R.id.tv_tabOne};
        int orange = home.getResources().getColor(R.color.text_juhuang);
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            Phone.waitFor(() -> true, 300);
            assertEquals(orange, ((TextView) home.findViewById(labels[i])).getCurrentTextColor());
            print(home);
        }
        assertEquals(5, home.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void backTwiceWithinASecondCloses() throws Exception {
        MainActivity home = openHome();
        // The first back shows the exit toast and keeps the screen; a second back right after it
        // finishes the screen and stops a service.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(home.getString(R.string.str_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
        assertNotNull(shadowOf(home).getNextStoppedService());
    }
}

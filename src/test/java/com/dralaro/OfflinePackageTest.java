/*
 * Drives a scenic area's offline data package through the home screen's fourth tab, with each test
 * running against the backend and device that setUp prepares. scenicHome sets the static Values.DS
 * and DS_ID and builds MainActivity. dialogAfter taps and captures the dialog the backend's answer
 * brings up, and download accepts it and waits out the progress dialog. Results are then read from
 * disk through pkg and from the voice guide's spot list through spots. Some tests edit the saved
 * dldata bean or delete package files to make the backend's package look newer or larger than the
 * local one.
 */
package com.dralaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;

import com.dralaro.cai_lib.tolls.Cai_Serializable_File;
import com.dralaro.fragments.ZNewMapJQFragment;
import com.dralaro.smart_jinan.MainActivity;
import com.dralaro.smart_jinan.MainJQActivity;
import com.dralaro.smart_jinan.R;
import com.dralaro.smart_jinan.ScreenActivity;
import com.dralaro.smart_jinan.ZNewJDListActivity;
import com.dralaro.values.DldataBean;
import com.dralaro.values.Values;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** A scenic area's offline package from its voice-guide tab: download, cancel, update, none. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePackageTest {

    /**
     * The location service is built and started before the GPS fix is simulated, so it already
     * exists when the fix is delivered; the setup then fails if the splash screen has not asked
     * for its next screen within 5 s.
     */
    @Before
    public void setUp() throws Exception {
        Phone.boot();
        ScreenActivity splash = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        Phone.runStartedServices(splash);
        Phone.fix(36.6671, 117.0190);
        Phone.waitFor(() -> shadowOf(splash).getNextStartedActivity() != null, 5000);
    }

    /**
     * Resolves a path in the baotuquan package folder under the folder that Values.SDCARD_FILE
     * gives for ".JqData"; the tests use it both for files the download writes and for files they
     * edit or delete.
     */
    static File pkg(String name) {
        return new File(Values.SDCARD_FILE(".JqData") + "baotuquan/" + name);
    }

    /** The home screen of a scenic area (a scenic-area build's MainActivity), front page loaded. */
    static MainActivity scenicHome(String key, String id) {
        // These are static fields, so they must be set before the activity is built, and every
        // later screen in the same test reads the same values.
        Values.DS = key;
        Values.DS_ID = id;
        Intent intent = new Intent(Phone.app(), MainActivity.class).putExtra("appName", "趵突泉");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The front page arrives from the backend asynchronously, so the helper waits up to 10 s
        // for its text before handing the screen over.
        Phone.waitFor(() -> Phone.texts(home).contains("附近推荐"), 10000);
        return home;
    }

    /** The dialog a tap brings up (waits for the backend's answer). */
    static AlertDialog dialogAfter(Runnable tap) {
        // Clearing the latest dialog first keeps an earlier one from being taken for the dialog
        // this tap brings up.
        ShadowAlertDialog.reset();
        tap.run();
        Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void download(AlertDialog ask) {
        // In these dialogs the negative button starts the download and the positive one declines,
        // as the other tests use them.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog, 5000);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Allows 20 s for the transfer and unzip, then requires that the bar reached its maximum
        // within 2: with a max of 100, a progress of 98 passes and 97 fails.
        Phone.waitFor(() -> !progress.isShowing(), 20000);
        assertTrue(progress.getMax() > 0);
        assertEquals(progress.getMax(), progress.getProgress(), 2);
    }

    static ListView spots(MainActivity home) {
        Phone.waitFor(() -> home.findViewById(R.id.lv_list) != null, 5000);
        return home.findViewById(R.id.lv_list);
    }

    /**
     * The common start of the later tests: a baotuquan home screen whose package has already been
     * fully downloaded.
     */
    static MainActivity downloaded() {
        MainActivity home = scenicHome("baotuquan", "2");
        download(dialogAfter(() -> home.findViewById(R.id.ll_tabFour).performClick()));
        return home;
    }

    @Test
    public void firstVisitAsksDownloadsUnzipsAndOpensTheVoiceGuide() {
        MainActivity home = scenicHome("baotuquan", "2");
        AlertDialog ask = dialogAfter(() -> home.findViewById(R.id.ll_tabFour).performClick());
        assertEquals(home.getString(R.string.download_data_mes), shadowOf(ask).getMessage());
        download(ask);
        // Each listed file must be non-empty, which covers the bean, the database, an image, the
        // map and both kinds of audio; the file name is the failure message.
        for (String f : new String[] {"dldata", "data.db", "image/1_1.png", "map/map.png",
                "briefAudioes/5.mp3", "backgroundAudioes/1.mp3"}) {
            assertTrue(f, pkg(f).length() > 0);
        }
        // The database must also exist under Values.dbPath, besides inside the package folder.
        assertTrue(new File(Values.dbPath, "data.db").exists());
        // Four spots appear once the package is loaded, and the first is shown at 0 m from the fix
        // given in setUp.
        assertEquals(4, spots(home).getCount());
        assertTrue(Phone.texts(home).contains("趵突泉池 | 0m"));
    }

    @Test
    public void cancelOrDismissDownloadsNothingAndOpensTheEmptyVoiceGuide() {
        MainActivity home = scenicHome("baotuquan", "2");
        AlertDialog ask = dialogAfter(() -> home.findViewById(R.id.ll_tabFour).performClick());
        // Declining closes the dialog and still opens the voice guide, with an empty list.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.waitFor(() -> !ask.isShowing(), 2000);
        assertEquals(0, spots(home).getCount());
        // A second visit asks again because nothing was saved; this time the dialog is cancelled
        // instead of answered, and the list must stay empty as well.
        MainActivity again = scenicHome("baotuquan", "2");
        dialogAfter(() -> again.findViewById(R.id.ll_tabFour).performClick()).cancel();
        assertEquals(0, spots(again).getCount());
        // Neither way of refusing may leave package files behind.
        assertFalse(pkg("data.db").exists());
        assertFalse(pkg("dldata").exists());
    }

    @Test
    public void sameVersionOpensAtOnceNewerVersionAsksAndNextTimeKeepsTheOld() {
        downloaded();
        // The modification time is kept so the declined update later can be shown not to have
        // rewritten data.db.
        long stamp = pkg("data.db").lastModified();
        MainActivity again = scenicHome("baotuquan", "2");
        ShadowAlertDialog.reset();
        again.findViewById(R.id.ll_tabFour).performClick();
        // Both taps come before any answer; together with the checks below, this requires that the
        // local package opens at once, with no dialog and with exactly one map fragment.
        again.findViewById(R.id.ll_tabFour).performClick(); // again before the package check answers
        assertEquals(4, spots(again).getCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Real time is let pass for 1 s so that any late second fragment would already be attached
        // when it is counted.
        long settled = System.currentTimeMillis() + 1000;
        Phone.waitFor(() -> System.currentTimeMillis() > settled, 2000);
        assertEquals(1, again.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ZNewMapJQFragment).count());

        // Setting the saved version to 0.9.0 makes the backend's package count as newer, so the
        // next tap asks to update.
        DldataBean old = (DldataBean) Cai_Serializable_File.readFile2(pkg("dldata").getPath());
        old.setVersion("0.9.0");
        Cai_Serializable_File.saveFile(pkg("dldata").getPath(), old);
        MainActivity third = scenicHome("baotuquan", "2");
        AlertDialog ask = dialogAfter(() -> third.findViewById(R.id.ll_tabFour).performClick());
        assertEquals(third.getString(R.string.update_data_mes), shadowOf(ask).getMessage());
        // Declining the update keeps the old data: the spots still load, data.db keeps its old
        // time stamp and the bean keeps version 0.9.0.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(4, spots(third).getCount());
        assertEquals(stamp, pkg("data.db").lastModified());
        assertEquals("0.9.0", ((DldataBean) Cai_Serializable_File.readFile2(pkg("dldata").getPath())).getVersion());
        // The older version is still on disk, so a fourth visit asks again; cancelling opens the
        // old package with its 4 spots.
        MainActivity fourth = scenicHome("baotuquan", "2");
        dialogAfter(() -> fourth.findViewById(R.id.ll_tabFour).performClick()).cancel();
        assertEquals(4, spots(fourth).getCount());
    }

    @Test
    public void newAudiosOnTheBackendAreFetchedByOneUpdateThatFinishesOnce() {
        downloaded();
        DldataBean old = (DldataBean) Cai_Serializable_File.readFile2(pkg("dldata").getPath());
        // subList(2, 5) removes the third to fifth of the five brief audios, and files 3 to 5 are
        // deleted below, so the backend has three audios the package lacks.
        old.getBriefAudioes().subList(2, 5).clear();
        Cai_Serializable_File.saveFile(pkg("dldata").getPath(), old);
        for (int k = 3; k <= 5; k++) {
            assertTrue(pkg("briefAudioes/" + k + ".mp3").delete());
        }
        // This screen's tag icon is the one that offers the update of the missing audios.
        Intent i = new Intent(Phone.app(), MainJQActivity.class).putExtra("appName", "趵突泉");
        MainJQActivity jq = Robolectric.buildActivity(MainJQActivity.class, i).setup().get();
        Phone.waitFor(() -> jq.findViewById(R.id.iv_tag) != null, 10000);
        download(dialogAfter(() -> jq.findViewById(R.id.iv_tag).performClick()));
        // Waits for the last audio and at least 1 s of real time, so any extra list screen would
        // already have been started when they are counted.
        long settled = System.currentTimeMillis() + 1000;
        Phone.waitFor(() -> pkg("briefAudioes/5.mp3").length() > 0 && System.currentTimeMillis() > settled, 10000);
        int lists = 0;
        // Drains every started activity and counts only the spot list screens.
        for (Intent n; (n = shadowOf(jq).getNextStartedActivity()) != null; ) {
            lists += n.getComponent().getClassName().equals(ZNewJDListActivity.class.getName()) ? 1 : 0;
        }
        assertEquals(1, lists); // the spot list opens once, when all three are in
        assertTrue(pkg("briefAudioes/3.mp3").length() > 0 && pkg("briefAudioes/4.mp3").length() > 0);
        // The saved bean lists all five audios again after the single update.
        assertEquals(5, ((DldataBean) Cai_Serializable_File.readFile2(pkg("dldata").getPath())).getBriefAudioes().size());
    }

    @Test
    public void noPackageAndNoBackendPackageSaysSo() {
        // The jinan key with id 1 has no package locally nor on the backend, so the dialog's
        // message begins with the no-package text.
        MainActivity home = scenicHome("jinan", "1");
        AlertDialog none = dialogAfter(() -> home.findViewById(R.id.ll_tabFour).performClick());
        assertTrue(shadowOf(none).getMessage().toString().startsWith("没有数据包"));
        // After the dialog is dismissed, the guide shows an empty list and the no-data string.
        none.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(0, spots(home).getCount());
        assertTrue(Phone.texts(home).contains(home.getString(R.string.str_noData)));
    }
}

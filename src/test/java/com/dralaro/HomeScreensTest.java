/*
 * Drives the app's home screens end to end under Robolectric, each test starting from a freshly
 * booted phone. Most tests reach the city home through home(), which runs the splash screen and
 * its started services, gives a location fix, passes the help screen if it comes up, and waits
 * until the header has its data. Scenic-area tests instead set the static Values fields by hand in
 * scenic() and build MainJQActivity directly. Values is static and shared, so tests that only need
 * the city's values build a splash screen through cityValues() first. Assertions wait on visible
 * text, started intents, toasts, dialogs and counts of logged backend requests.
 */
package com.dralaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaro.apis.AppNearAPI;
import com.dralaro.apis.UpDateAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.services.AppNearService;
import com.dralaro.services.LoctionService;
import com.dralaro.smart_jinan.*;
import com.dralaro.smart_jinan.user.LoginActivity;
import com.dralaro.values.GuideInfo;
import com.dralaro.values.Values;

import com.nostra13.universalimageloader.utils.L;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The home screens: city tabs, itinerary, scenic home, other apps, QR codes, update check. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    /**
     * Every test begins with Phone.boot, so none depends on what an earlier test left behind.
     */
    @Before
    public void setUp() throws Exception {
        Phone.boot();
    }

    /**
     * Reaches the city home the way a user does: splash, its services, a fix, then the screens the
     * splash starts in turn.
     */
    private MainActivity home() throws Exception {
        ScreenActivity splash = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        Phone.runStartedServices(splash);
        // The fix is given after the splash's services are running; the next line then waits up to
        // 5 s for the splash to start its next activity.
        Phone.fix(36.6512, 117.1201);
        Phone.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 5000);
        Activity next = Phone.follow(splash);
        // The help screen may come between the splash and the home; clicking it with a null view
        // moves on to the screen after it.
        if (next instanceof HelpActivity) {
            ((HelpActivity) next).onClick(null);
            next = Phone.follow(next);
        }
        MainActivity home = (MainActivity) next;
        // Waiting for both the recommendations header and a temperature sign means the home has
        // received its data, not merely laid out its views.
        Phone.waitFor(() -> Phone.texts(home).contains("热门推荐") && Phone.texts(home).contains("℃"), 10000);
        return home;
    }

    /** The city app's Values, as its splash sets them. */
    private static void cityValues() {
        Robolectric.buildActivity(ScreenActivity.class).setup();
    }

    /**
     * Clicks the view with that id and returns the intent it started, or null when the click
     * started nothing.
     */
    private static Intent click(Activity a, int id) {
        return click(a.findViewById(id), a);
    }

    /**
     * getNextStartedActivity consumes the intent, so a second call on the same activity does not
     * see it again; tests rely on this to read each click's own intent.
     */
    private static Intent click(View v, Activity a) {
        v.performClick();
        Phone.waitFor(() -> true, 100);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Waits up to 10 s for every given string to be among the activity's texts.
     */
    private static void assertShows(Activity a, String... texts) {
        try {
            Phone.waitFor(() -> Arrays.stream(texts).allMatch(Phone.texts(a)::contains), 10000);
        } catch (AssertionError e) {
            // On timeout the texts actually shown become the failure message, which tells what the
            // screen held instead.
            throw new AssertionError(Phone.texts(a));
        }
    }

    @Test
    public void cityHomeHeaderLikeMenusTilesAndMore() throws Exception {
        MainActivity home = home();
        assertShows(home, "18℃", "128", "附近推荐");
        assertNull(ShadowDialog.getLatestDialog()); // the backend has no newer version
        // Liking before logging in opens the login form rather than counting the like.
        Intent login = click(home, R.id.ll_dianzan);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Robolectric only records the started intent, so the login screen is built from it by
        // hand.
        Activity form = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        EditText email = form.findViewById(R.id.ed_email);
        EditText password = form.findViewById(R.id.ed_password);
        email.requestFocus();
        email.setText("walker@example.com");
        password.requestFocus();
        password.setText("walk123");
        long end = System.currentTimeMillis() + 1500; // the email is checked when it loses focus
        Phone.waitFor(() -> System.currentTimeMillis() > end, 3000);
        // The form finishing is taken as the sign that the login went through.
        click(form, R.id.bn_login);
        Phone.waitFor(form::isFinishing, 5000);
        click(home, R.id.ll_dianzan); // logged in now: the like counts
        assertShows(home, "129");
        // Menu 1 opens the new unit list with id 1, whose list must contain the museum.
        Intent menu = click(home, R.id.ll_menu_1);
        assertEquals(ZNewUnitListActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(1, menu.getIntExtra("id", 0));
        assertShows(Robolectric.buildActivity(ZNewUnitListActivity.class, menu).setup().get(), "山东博物馆");
        // Before the news menu is opened nothing is cached under the city key and the badge on
        // menu 6 is visible; opening it hides the badge and caches a stamp beginning with "20".
        assertNull(ACache.get(home, "rdata").getAsString("jinan"));
        TextView badge = (TextView) home.findViewById(R.id.ll_menu_6).findViewById(R.id.tv_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        Intent news = click(home, R.id.ll_menu_6);
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(NewsListActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(33, news.getIntExtra("id", 0));
        assertTrue(ACache.get(home, "rdata").getAsString("jinan").startsWith("20"));
        // The sights tile passes its title to the list it opens as an extra.
        assertEquals("必游景点", click(home, R.id.iv_jingdian).getStringExtra("title"));
        assertEquals(ZNewUnitListActivity.class.getName(), click(home, R.id.btn_more).getComponent().getClassName());
    }

    /**
     * Tab two lists units around the fix that home() gave; a later fix must change which unit
     * comes first.
     */
    @Test
    public void mapTabListsUnitsNearTheUserAndFollowsNewLocations() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.ll_tabTwo).performClick();
        assertShows(home, "热门景点", "山东博物馆 | ");
        Location later = new Location(LocationManager.GPS_PROVIDER); // a fix a minute later
        later.setLatitude(36.6405);
        later.setLongitude(117.0330);
        later.setElapsedRealtimeNanos(60_000_000_000L);
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(later);
        ListView list = (ListView) home.findViewById(R.id.lv_list);
        // Rows arrive asynchronously, so the wait checks both that the list has children and that
        // the first row's name has become the one for the new location.
        Phone.waitFor(() -> list.getChildCount() > 0 && ((TextView) list.getChildAt(0)
                .findViewById(R.id.tv_list_name)).getText().toString().equals("千佛山"), 10000);
    }

    @Test
    public void itineraryFoundSavedListedReopenedAndMapped() throws Exception {
        MainActivity home = home();
        click(home, R.id.ll_tabFour);
        assertNull(click(home, R.id.bn_chaxun)); // the form needs all three fields
        assertEquals("请填写天数、开始和结束时间", ShadowToast.getTextOfLatestToast());
        ((EditText) home.findViewById(R.id.et_tt)).setText("2");
        ((EditText) home.findViewById(R.id.et_st)).setText("2026-05-01 08:00");
        ((EditText) home.findViewById(R.id.et_et)).setText("2026-05-02 18:00");
        // With days, start and end filled in, the search opens the itinerary detail.
        home.findViewById(R.id.bn_chaxun).performClick();
        Activity detail = Phone.follow(home);
        assertShows(detail, "济南两日游", "共2天", "第一天：泉水与湖", "黑虎泉");
        // SHARED records each share sent; clearing it first makes index 0 the share made here.
        UMSocialService.SHARED.clear();
        detail.findViewById(R.id.ll_fenxiang).performClick();
        UMSocialService.Shared shared = UMSocialService.SHARED.get(0);
        // The shared content is the title, then the day titles, cut off with "..." and followed by
        // the guide's link.
        assertEquals("济南两日游: 第一天：泉水与湖 第二天：山与博物馆...http://www.guide-site.example/?cat=25",
                shared.content);
        assertTrue(shared.media.toUrl().endsWith("/1/img/unit_102.png"));
        // Saving writes a file named after the guide's title into the .data folder.
        detail.findViewById(R.id.ll_queding).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Values.SDCARD_FILE(".data"), "济南两日游").exists());
        // The map button opens a route screen whose rows show distances in km.
        detail.findViewById(R.id.ib_ditu).performClick();
        assertShows(Phone.follow(detail), "行程", "千佛山", "km");

        // Leaving tab four and coming back lists the guide saved above.
        home.findViewById(R.id.ll_tabOne).performClick();
        home.findViewById(R.id.ll_tabFour).performClick();
        ListView saved = (ListView) home.findViewById(R.id.lv_xingcheng);
        assertShows(home, "济南两日游");
        // A saved guide reopens with type 3, the type that carries the guide itself in the intent
        // rather than an id.
        saved.performItemClick(saved.getChildAt(0), 0, 0);
        Intent again = shadowOf(home).peekNextStartedActivity();
        assertEquals(3, again.getIntExtra("type", 0));
        assertShows(Phone.follow(home), "济南两日游", "第一天：泉水与湖");
    }

    @Test
    public void anEmptySavedGuideIsListedByItsFileAndTheOthersStillOpen() throws Exception {
        // Guide screens are built directly here, so the city's values must be in place first.
        cityValues();
        for (String id : new String[] {"9", "3"}) { // no guide 9: its empty guide is saved as "null"
            // Type 2 opens a guide by its id.
            Intent i = new Intent(Phone.app(), XingChengDetailActivity.class).putExtra("type", 2).putExtra("id", id);
            Activity detail = Robolectric.buildActivity(XingChengDetailActivity.class, i).setup().get();
            assertShows(detail, id.equals("9") ? detail.getString(R.string.str_noData) : "济南三日游");
            // Saving each guide writes one file, so the .data folder ends with one file for the
            // missing guide and one for guide 3.
            click(detail, R.id.ll_queding);
        }
        assertTrue(new File(Values.SDCARD_FILE(".data"), "null").exists());
        MainActivity home = home();
        click(home, R.id.ll_tabFour);
        // The empty guide is listed under its file name and does not keep the other saved guide
        // from being listed or opened.
        assertShows(home, "null", "济南三日游");
        UnitsTest.tap(home, "济南三日游");
        assertEquals(3, shadowOf(home).peekNextStartedActivity().getIntExtra("type", 0));
        assertShows(Phone.follow(home), "济南三日游", "第一天：名泉");
    }

    @Test
    public void guideOpensByIdAndSavesOnlyInsideItsFolder() {
        cityValues();
        Intent i = new Intent(Phone.app(), XingChengDetailActivity.class).putExtra("type", 2).putExtra("id", "3");
        assertShows(Robolectric.buildActivity(XingChengDetailActivity.class, i).setup().get(), "济南三日游", "共3天", "第一天：名泉");
        i.putExtra("id", "9");
        // Guide 9 does not exist, so the screen shows the no-data string and both its map and
        // share buttons start nothing.
        XingChengDetailActivity none = Robolectric.buildActivity(XingChengDetailActivity.class, i).setup().get();
        assertShows(none, none.getString(R.string.str_noData));
        assertNull(click(none, R.id.ib_ditu)); // no routes: nothing to map or share
        assertNull(click(none, R.id.ll_fenxiang));

        // A guide passed as data whose title climbs out of the folder: saving must fail with a
        // toast and write nothing.
        GuideInfo escaping = new GuideInfo();
        escaping.setTitle("../escaped");
        i.putExtra("type", 3).putExtra("data", escaping);
        click(Robolectric.buildActivity(XingChengDetailActivity.class, i).setup().get(), R.id.ll_queding);
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        // .data/../escaped would land directly in the SDCARD_FILE("") folder, where no such file
        // may appear.
        assertFalse(new File(Values.SDCARD_FILE(""), "escaped").exists());
    }

    @Test
    public void updateCheckOffersANewerVersion() throws Exception {
        // A versionCode of 0 is older than the backend's version, so home() ends with an update
        // dialog open.
        shadowOf(Phone.app().getPackageManager()).getInternalMutablePackageInfo(Phone.app().getPackageName()).versionCode = 0;
        MainActivity home = home();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.0", shadowOf(dialog).getTitle().toString());
        // The positive button views the app's apk link with ACTION_VIEW.
        Intent view = click(dialog.getButton(AlertDialog.BUTTON_POSITIVE), home);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/1/app/jinan/app.apk"));
        // With versionCode 1 the app is current.
        shadowOf(Phone.app().getPackageManager()).getInternalMutablePackageInfo(Phone.app().getPackageName()).versionCode = 1;
        new UpDateAPI(home, true).execute(); // asked by the user: says it is the newest
        Phone.waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // No further dialog is shown: the latest is still the update dialog from home().
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void appNearTellsWhetherTheNearestAppIsTheCurrentSite() {
        cityValues();
        List<Object> got = new ArrayList<>();
        // Each answer adds two entries: whether the nearest app is the current site, and that
        // app's key.
        AppNearAPI.AppNearIF answer = (isDS, ai) -> got.addAll(List.of(isDS, ai.getAppKey()));
        new AppNearAPI(Phone.app(), "36.6672", "117.0190", answer).execute();
        // The first answer must arrive before DS changes, so the two answers are not mixed.
        Phone.waitFor(() -> got.size() == 2, 5000);
        // The same coordinates answer false while DS holds the city value and true once DS equals
        // the nearest app's key.
        Values.DS = "baotuquan";
        new AppNearAPI(Phone.app(), "36.6672", "117.0190", answer).execute();
        Phone.waitFor(() -> got.size() == 4, 5000);
        assertEquals(List.of(false, "baotuquan", true, "baotuquan"), got);
    }

    /** A scenic-area build: ScreenActivity's values from its strings, then its extras. */
    private MainJQActivity scenic(boolean withPackage) throws Exception {
        // Sets the static values a scenic-area build gets from its strings, replacing the city's.
        Values.APPTYPE = 2;
        Values.APPKEY = Values.DS = Values.JD_PATH = "baotuquan";
        Values.APPNAME = "趵突泉";
        Values.APPID = Values.DS_ID = "2";
        Values.dbPath = "/data/data/com.dralaro.smart_baotuquan/databases";
        Path link = Paths.get(Values.dbPath); // this build's database folder, as on the phone
        Files.createDirectories(link.getParent());
        // A link left by an earlier test is removed first, since createSymbolicLink fails when the
        // path already exists.
        Files.deleteIfExists(link);
        // The link targets the folder holding this test app's data.db, so the fixed dbPath reaches
        // the same databases.
        Files.createSymbolicLink(link, Phone.app().getDatabasePath("data.db").getParentFile().toPath());
        // The location service is created and started by hand so it is running when the fix below
        // is given.
        Robolectric.buildService(LoctionService.class).create().startCommand(0, 1);
        Phone.fix(36.6672, 117.0190);
        if (withPackage) {
            // With the package, the area's zip is fetched and each entry written under
            // .JqData/baotuquan, creating parent folders as needed; without it the screen shows
            // its no-data view.
            String dir = Values.SDCARD_FILE(".JqData/baotuquan");
            try (InputStream in = new URL("https://api.citytour.example:40405/1/app/baotuquan/data.zip").openStream();
                 ZipInputStream zip = new ZipInputStream(in)) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    File f = new File(dir, e.getName());
                    f.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(f)) {
                        zip.transferTo(out);
                    }
                }
            }
        }
        // isMain marks this as the main screen; building a second one with the same intent closes
        // the first.
        Intent i = new Intent(Phone.app(), MainJQActivity.class).putExtra("appName", "趵突泉").putExtra("isMain", true);
        MainJQActivity jq = Robolectric.buildActivity(MainJQActivity.class, i).setup().get();
        assertShows(jq, "实景");
        return jq;
    }

    /** Lets answers still on their way from earlier screens and location fixes come in. */
    private static void settle() {
        // Waits at least 1 s, then until no thread of the shared AsyncTask pool is active, up to
        // 10 s, so request counts read afterwards are stable.
        long settled = System.currentTimeMillis() + 1000;
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        Phone.waitFor(() -> System.currentTimeMillis() > settled && pool.getActiveCount() == 0, 10000);
    }

    /**
     * Counts Mlog log lines containing the text; tests use it to count backend requests by path.
     */
    private static int requests(String what) {
        return (int) ShadowLog.getLogsForTag("Mlog").stream().filter(l -> l.msg.contains(what)).count();
    }

    @Test
    public void scenicHomeShowsHeaderNearbySpotsFromThePackageAndPairsAndRefreshes() throws Exception {
        MainJQActivity jq = scenic(true);
        assertShows(jq, "趵突泉", "56", "景区资讯", "趵突泉池", "漱玉泉");
        // The hint image shows on this first visit; a second screen built at the end has it
        // hidden.
        assertEquals(View.VISIBLE, jq.findViewById(R.id.iv_tishi).getVisibility());
        ListView lv = (ListView) jq.findViewById(R.id.lv_main);
        // The row is built straight from the adapter, so position 3 is checked without scrolling
        // to it.
        View pair = lv.getAdapter().getView(3, null, lv); // the first promoted pair, below the fold
        String[] cells = new String[4];
        int[] ids = {R.id.tv_item_name, R.id.tv_item_juli, R.id.tv_item_name_right, R.id.tv_item_juli_right};
        for (int k = 0; k < 4; k++) {
            cells[k] = ((TextView) pair.findViewById(ids[k])).getText().toString();
        }
        // Each half of the pair is a name followed by a distance in m or km, for example "120m" or
        // "1.5km".
        assertTrue(String.join(" ", cells), String.join(" ", cells).matches("\\S+ [\\d.]+k?m \\S+ [\\d.]+k?m"));
        settle();
        // Refreshes are counted as /front requests added to this baseline.
        int fronts = requests("/front");
        // A pull-down gesture: down at the top, moves to 300, 600 and 900 px, then up at 900.
        Runnable pull = () -> {
            lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            for (int y = 300; y <= 900; y += 300) {
                lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
            }
            lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 900, 0));
        };
        pull.run();
        Phone.waitFor(() -> requests("/front") == fronts + 1, 5000);
        settle();
        Values.DS = "nowhere"; // a refresh that fails lets the list go too
        pull.run();
        settle();
        Values.DS = "baotuquan";
        pull.run();
        // fronts + 3 counts the failed request as well; the third pull being answered shows the
        // list accepts pulls again after a failure.
        Phone.waitFor(() -> requests("/front") == fronts + 3, 5000);
        // Rebuilding with the same intent shows the screen a second time.
        MainJQActivity again = Robolectric.buildActivity(MainJQActivity.class, jq.getIntent()).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.iv_tishi).getVisibility());
    }

    @Test
    public void withoutThePackageOrGpsTheScenicHomeAsks() throws Exception {
        MainJQActivity jq = scenic(false);
        assertEquals(View.VISIBLE, jq.findViewById(R.id.tv_nodata).getVisibility());
        // GPS is switched off before a second main screen is built, and that screen asks for it in
        // a dialog.
        shadowOf((LocationManager) jq.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Robolectric.buildActivity(MainJQActivity.class, jq.getIntent()).setup();
        assertTrue(jq.isFinishing()); // the new main screen closes the others
        assertEquals("GPS未开启，开启后可获得更准确的位置", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * Opens the title popup and returns the row in the given list whose text equals title, waiting
     * up to 5 s for rows and failing with the title as message when none matches.
     */
    private static TextView popupItem(MainJQActivity jq, int list, String title) {
        jq.findViewById(R.id.tv_title).performClick();
        ViewGroup items = shadowOf(Phone.app()).getLatestPopupWindow().getContentView().findViewById(list);
        Phone.waitFor(() -> items.getChildCount() > 0, 5000);
        for (int k = 0; k < items.getChildCount(); k++) {
            if (((TextView) items.getChildAt(k)).getText().toString().equals(title)) {
                return (TextView) items.getChildAt(k);
            }
        }
        throw new AssertionError(title);
    }

    @Test
    public void titlePopupSwitchesScenicAreaOrCity() throws Exception {
        MainJQActivity jq = scenic(false);
        TextView current = popupItem(jq, R.id.ll_popup_jingqu, "趵突泉");
        // The current area is drawn in the highlight colour.
        assertEquals(jq.getResources().getColor(R.color.text_juhuang), current.getCurrentTextColor());
        settle();
        int fronts = requests("/front");
        click(current, jq); // the current one needs no switch
        assertEquals(fronts, requests("/front"));
        // Choosing another area switches DS to its key and reloads the header with that area's
        // name and count.
        popupItem(jq, R.id.ll_popup_jingqu, "千佛山").performClick();
        assertEquals("qianfoshan", Values.DS);
        assertShows(jq, "千佛山", "34");
        // Choosing a city opens MainActivity with isCity set and puts the city's key back into DS.
        popupItem(jq, R.id.ll_popup_city, "济南").performClick();
        Intent city = shadowOf(jq).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), city.getComponent().getClassName());
        assertEquals("济南", city.getStringExtra("appName"));
        assertTrue(city.getBooleanExtra("isCity", false)); // the city home, with its own tabs
        assertEquals("jinan", Values.DS);
    }

    @Test
    public void appNearBroadcastAsksTheBackendAndBackTwiceStopsBothServices() throws Exception {
        MainJQActivity jq = scenic(false);
        // The scenic home starts AppNearService; running it by hand sends exactly one request to
        // the near endpoint.
        Intent service = shadowOf(jq).getNextStartedService();
        assertEquals(AppNearService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AppNearService.class, service).create().startCommand(0, 1);
        Phone.waitFor(() -> requests("/1/app/near") == 1, 5000);
        // The first back press only warns; the second finishes and stops the location service and
        // then the near service, in that order.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        jq.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(jq.isFinishing());
        jq.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(jq.isFinishing());
        assertEquals(LoctionService.class.getName(), shadowOf(jq).getNextStoppedService().getComponent().getClassName());
        assertEquals(AppNearService.class.getName(), shadowOf(jq).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void otherAppsListsCitiesAndScenicAreasAndATapSwitches() {
        cityValues();
        Intent i = new Intent(Phone.app(), OtherAppInfoActivity.class).putExtra("isNew", true);
        OtherAppInfoActivity other = Robolectric.buildActivity(OtherAppInfoActivity.class, i).setup().get();
        assertShows(other, "济南");
        // The scenic-area button shows the pager's second page, whose list is read below.
        other.findViewById(R.id.bn_jingqu).performClick();
        assertShows(other, "趵突泉", "千佛山");
        ListView page = (ListView) ((ViewGroup) other.findViewById(R.id.vp)).getChildAt(1).findViewById(R.id.lv_list);
        // Position 1 is the second area; tapping it sets DS, starts its scenic home, sets result
        // code 1 and finishes this screen.
        page.performItemClick(page.getChildAt(1), 1, 0);
        assertEquals("qianfoshan", Values.DS);
        Intent jq = shadowOf(other).getNextStartedActivity();
        assertEquals(MainJQActivity.class.getName(), jq.getComponent().getClassName());
        assertEquals("千佛山", jq.getStringExtra("appName"));
        assertEquals(1, shadowOf(other).getResultCode());
        assertTrue(other.isFinishing());
    }

    @Test
    public void qrCodesOfCitiesAndScenicAreas() {
        cityValues();
        L.writeDebugLogs(true); // the image loader tells which picture each row asks for
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        assertShows(qr, "济南");
        qr.findViewById(R.id.bn_jingqu).performClick();
        assertShows(qr, "趵突泉", "千佛山");
        // Each city and area row asks for its own QR picture, so every key must appear in an
        // image-loader log line, each waited for in turn.
        for (String app : new String[] {"jinan", "baotuquan", "qianfoshan"}) {
            Phone.waitFor(() -> ShadowLog.getLogsForTag("ImageLoader").toString().contains("/qr_" + app + ".png"), 5000);
        }
    }
}

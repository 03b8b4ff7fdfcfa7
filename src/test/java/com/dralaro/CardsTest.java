/*
 * Checks the scenic-area screen and the home screen's card tab against the backend under
 * Robolectric. Static helpers build the home screen, find views in the card fragment, unpack a
 * scenic area's offline package into the storage folder and open the area's screen, while see,
 * click and started come from UnitsTest. The tests cover the area's four tabs, its menu with
 * favourite and share, its map without a package, the city card's tiles, and a scenic home and
 * card page, also after recreation. Some tests set Values.DS and DS_ID before building the home
 * screen so that it opens a scenic area instead of the city.
 */
package com.dralaro;

import static com.dralaro.UnitsTest.click;
import static com.dralaro.UnitsTest.see;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;

import com.dralaro.services.MyLoctionService;
import com.dralaro.smart_jinan.*;
import com.dralaro.values.Values;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Scenic areas and the home screen's card tab. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    @Before
    public void setUp() throws Exception {
        Phone.boot();
        // Only create runs, which is enough for the splash to set the app's values.
        Robolectric.buildActivity(ScreenActivity.class).create(); // the app's values
    }

    /** The home screen as ScreenActivity opens it. */
    static MainActivity home(boolean city) {
        Intent i = new Intent(Phone.app(), MainActivity.class).putExtra("appName", Values.APPNAME)
                .putExtra("isCity", city).putExtra("isMain", true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        see(home, "附近推荐");
        return home;
    }

    /** A view of the card tab's fragment. */
    static View card(MainActivity home, int id) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // The fragment is matched by class name prefix; null comes back when none is attached,
            // and a caller's click then throws.
            if (f.getClass().getSimpleName().startsWith("ZNewLianShu")) {
                return f.getView().findViewById(id);
            }
        }
        return null;
    }

    /** The scenic area's offline package, unzipped where a download leaves it. */
    static void packageOnPhone(String key) throws Exception {
        // Entry names are appended to dir as strings; parent folders are made first and existing
        // files are overwritten.
        String dir = Values.SDCARD_FILE(".JqData/" + key);
        URL url = new URL("https://api.citytour.example:40405/1/app/" + key + "/data.zip");
        try (ZipInputStream z = new ZipInputStream(url.openStream())) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                File f = new File(dir + e.getName());
                f.getParentFile().mkdirs();
                Files.copy(z, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** 趵突泉 as MainJQActivity's card button opens it. */
    static LianShuJQActivity scenicArea() {
        Intent i = new Intent(Phone.app(), LianShuJQActivity.class).putExtra("id", "102")
                .putExtra("title", "趵突泉").putExtra("enterType", false);
        LianShuJQActivity a = Robolectric.buildActivity(LianShuJQActivity.class, i).setup().get();
        see(a, "相关推荐");
        return a;
    }

    @Test
    public void scenicAreaShowsItsFourTabs() throws Exception {
        LianShuJQActivity a = scenicArea();
        UnitsTest.seeAll(a, "济南市历下区趵突泉南路1号", "0531-86920680", "08:00-18:00", "40元", "趵突泉是济南七十二名泉之首", "大明湖");
        click(a, R.id.tv_type1);
        see(a, "趵突泉景区开放时间调整");
        click(a, R.id.tv_type2);
        see(a, "趵突泉夜游开放"); // a post without a place, above the others
        packageOnPhone("baotuquan"); // an earlier download; "下次" keeps it
        click(a, R.id.tv_type3);
        // The data tab asks with an alert dialog, which may take up to 10 seconds to appear.
        Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        Backend.linkDataFolder(Phone.app()); // the link is shared with other runs: take it back
        UnitsTest.confirm();
        see(a, "趵突泉池");
        click(a, R.id.tv_type0);
        see(a, "相关推荐");
    }

    @Test
    public void scenicAreaMenuFavouritesAndShares() throws Exception {
        LianShuJQActivity a = scenicArea();
        click(a, R.id.ib_gengduo);
        PopupWindow menu = shadowOf(Phone.app()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.ll_shoucang).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Favouriting writes a non-empty file named after the area into the favourites folder and
        // closes the menu.
        assertTrue(new File(Values.SDCARD_FILE(".shoucang/jq") + "趵突泉").length() > 0);
        assertFalse(menu.isShowing());

        // Recorded shares are cleared so that index 0 holds this tap's share.
        UMSocialService.SHARED.clear();
        click(a, R.id.ib_gengduo); // a menu action closed it: the next tap opens it again
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.ll_fenxiang).performClick();
        UMSocialService.Shared shared = UMSocialService.SHARED.get(0);
        // The share text is the title, a colon, the start of the intro, an ellipsis and the link,
        // and the image carries the same link as its target.
        assertEquals("趵突泉:趵突泉是济南七十二名泉之首，泉水三窟并发...http://www.guide.example/?cat=25",
                shared.content);
        assertEquals("http://www.guide.example/?cat=25", ((UMImage) shared.media).getTargetUrl());
    }

    @Test
    public void enteringTheAreaWithoutItsPackageShowsAnEmptyMapAndNoGuideService() throws Exception {
        LianShuJQActivity a = scenicArea();
        click(a, R.id.ll_jingqu);
        MapJQActivity map = Phone.follow(a);
        see(map, map.getString(R.string.str_noData));
        // Goes through every service the map started; none may be the location service.
        for (Intent s; (s = shadowOf(map).getNextStartedService()) != null; ) {
            assertFalse(String.valueOf(s.getComponent()).contains(MyLoctionService.class.getName()));
        }
    }

    @Test
    public void cityCardShowsTilesAboveTheCityPage() {
        MainActivity home = home(true);
        click(home, R.id.ll_tabThree);
        see(home, "山东省济南市");
        int[] tiles = {R.id.iv_jingdian, R.id.iv_meishi, R.id.iv_techan, R.id.iv_gonglue};
        Class<?>[] screens = {UnitListActivity.class, MeiShi2Activity.class, MeiShi2Activity.class,
            NewsListActivity.class};
        // Expected ids per tile; the two MeiShi2Activity tiles pass theirs as tagId, the others as
        // id.
        int[] ids = {25, 63, 62, 2};
        for (int k = 0; k < tiles.length; k++) {
            card(home, tiles[k]).performClick();
            Intent next = UnitsTest.started(home, screens[k]);
            assertEquals(ids[k], next.getIntExtra(k == 1 || k == 2 ? "tagId" : "id", 0));
        }
    }

    @Test
    public void aScenicHomeWithThreeUnitsShowsThemAll() {
        // DS and DS_ID are set before the home screen is built, so it loads that area's units.
        Values.DS = "qianfoshan";
        Values.DS_ID = "3";
        UnitsTest.seeAll(home(false), "兴国禅寺", "万佛洞", "历山院");
    }

    @Test
    public void scenicCardShowsTheAreasOwnPage() {
        Values.DS = "baotuquan";
        Values.DS_ID = "2";
        Intent i = new Intent(Phone.app(), MainActivity.class).putExtra("appName", Values.APPNAME)
                .putExtra("isCity", false).putExtra("isMain", true);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, i).setup();
        see(c.get(), "附近推荐");
        click(c.get(), R.id.ll_tabThree);
        for (int id : new int[] {R.id.tv_ditu, R.id.ib_detail_shoucang, R.id.tv_meiriyijing}) {
            card(c.get(), id).performClick(); // before the page has come
        }
        // Drains the started screens, so the started checks below see only later starts.
        while (shadowOf(c.get()).getNextStartedActivity() != null) {
            // had the page come already, those taps opened their screens
        }
        see(c.get(), "相关推荐");
        MainActivity home = c.recreate().get(); // as after a rotation: the card page comes back
        see(home, "相关推荐");
        UnitsTest.seeAll(home, "济南市历下区趵突泉南路1号", "0531-86920680", "40元", "趵突泉是济南七十二名泉之首");
        // The first recommendation tile opens the detail screen for unit 104, and the more link
        // opens the comment list.
        card(home, R.id.iv_tuijian1).performClick();
        assertEquals("104", UnitsTest.started(home, ZNewUnitDetailActivity.class).getStringExtra("id"));
        card(home, R.id.tv_more).performClick();
        UnitsTest.started(home, CommentMoreActivity.class);
    }
}

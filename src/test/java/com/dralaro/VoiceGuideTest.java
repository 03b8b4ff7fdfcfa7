/*
 * Opens the baotuquan scenic home screen (MainJQActivity) after OfflinePackageTest's setUp,
 * downloads the offline package, and checks that the nearby row, the spot list and a spot page are
 * filled from its data.db and images. scenicHome sets the static Values.DS and DS_ID before each
 * launch. nearby and pictureShown read results back from the row's views and from the image
 * loader's memory cache. A separate test compares the GPS-to-Baidu conversion with a known
 * coordinate pair.
 */
package com.dralaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.dralaro.smart_jinan.JQDetailActivity;
import com.dralaro.smart_jinan.MainJQActivity;
import com.dralaro.smart_jinan.MapJQActivity;
import com.dralaro.smart_jinan.R;
import com.dralaro.smart_jinan.ZNewJDListActivity;
import com.dralaro.tolls.BaiDuLatLng;
import com.dralaro.values.Values;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A scenic area's home screen, spot list and spot page from its offline package; coordinates. */
@RunWith(RobolectricTestRunner.class)
public class VoiceGuideTest {

    @Before
    public void setUp() throws Exception {
        new OfflinePackageTest().setUp();
    }

    static MainJQActivity scenicHome() {
        Values.DS = "baotuquan";
        Values.DS_ID = "2";
        Intent intent = new Intent(Phone.app(), MainJQActivity.class).putExtra("appName", "趵突泉");
        MainJQActivity home = Robolectric.buildActivity(MainJQActivity.class, intent).setup().get();
        // The tag view appearing is taken as the screen having finished building.
        Phone.waitFor(() -> home.findViewById(R.id.iv_tag) != null, 10000);
        return home;
    }

    /** The nearby row's spot names. */
    static String nearby(Activity home) {
        ViewGroup row = home.findViewById(R.id.ll_content);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            sb.append(((TextView) row.getChildAt(i).findViewById(R.id.tv_name)).getText()).append(",");
        }
        return sb.toString();
    }

    static boolean pictureShown(String file) {
        String uri = "file://" + Values.SDCARD_FILE(".JqData/baotuquan/image") + file;
        // The image loader keys its memory cache by the URI plus "_" and a size, so a prefix match
        // tells whether this file was decoded for display at any size.
        return ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(uri + "_"));
    }

    @Test
    public void nearbyRowSpotListAndSpotPageComeFromThePackage() throws Exception {
        MainJQActivity home = scenicHome();
        // Before the package is downloaded, the nearby row is empty.
        assertEquals("", nearby(home));
        // The map button raises the download dialog, and download accepts it.
        OfflinePackageTest.download(OfflinePackageTest.dialogAfter(() -> home.findViewById(R.id.ib_ditu).performClick()));
        Phone.waitFor(() -> nearby(home).length() > 0, 10000);
        assertEquals("趵突泉池,漱玉泉,李清照纪念堂,观澜亭,", nearby(home));
        Phone.waitFor(() -> pictureShown("1_1.png"), 5000);
        // Of the two pictures, only 1_1.png was loaded into memory.
        assertFalse(pictureShown("1_2.png"));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(OfflinePackageTest.pkg("data.db").getPath(), null, 0);
        // Six extra spots, 11 to 16, go straight into the package database, each with a small
        // triangle, a map point and the picture 1_2.png. A fresh home screen then shows 8 names,
        // while the list below shows all 10 (4 + 6).
        for (int id = 11; id <= 16; id++) {
            db.execSQL("insert into viewpoints values(?,?,?,?,?,?)", new Object[] {id, "景点" + id,
                    "117.02,36.67;117.021,36.67;117.021,36.671", "", "117.0205,36.6705", "1"});
            db.execSQL("insert into image values(?,?)", new Object[] {"1_2.png", "" + id});
        }
        db.close();
        MainJQActivity again = scenicHome();
        Phone.waitFor(() -> nearby(again).length() > 0, 10000);
        // split drops the trailing empty piece after the last comma, so eight names give 8.
        assertEquals(8, nearby(again).split(",").length);

        again.findViewById(R.id.iv_tag).performClick();
        Phone.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null, 10000);
        ZNewJDListActivity list = Phone.follow(again);
        Phone.waitFor(() -> ((ListView) list.findViewById(R.id.lv_list)).getCount() == 10, 5000);
        assertTrue(Phone.texts(list), Phone.texts(list).contains("趵突泉池 | 0m"));
        ListView lv = list.findViewById(R.id.lv_list);
        // The third row is 李清照纪念堂; its page starts the audio service with that spot's id, 3.
        lv.getChildAt(2).performClick();
        JQDetailActivity detail = Phone.follow(list);
        Phone.waitFor(() -> Phone.texts(detail).contains("纪念宋代女词人李清照"), 5000);
        Intent audio = shadowOf(detail).getNextStartedService();
        assertEquals("com.dralaro.audio.MUSIC_SERVICE", audio.getAction());
        assertEquals("3", audio.getStringExtra("id"));

        again.findViewById(R.id.ib_ditu).performClick();
        // With the package present, the map button goes straight to MapJQActivity.
        assertEquals(MapJQActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gpsToBaiduMatchesBaidusOwnConversion() {
        // Baidu's geoconv example: 114.21892734521,29.575429778924 -> 114.23074871826,29.579084327983
        LatLng b = new BaiDuLatLng().gToB(29.575429778924, 114.21892734521);
        assertEquals(29.579084327983, b.latitude, 1e-5);
        assertEquals(114.23074871826, b.longitude, 1e-5);
    }
}

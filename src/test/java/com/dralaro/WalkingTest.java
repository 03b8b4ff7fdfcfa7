/*
 * Simulates a walk through the baotuquan scenic area. The unit page's scenic button downloads the
 * package and opens MapJQActivity, the location service that MapJQActivity started is built by
 * hand, and fake GPS fixes are fed to the LocationManager shadow. audioStarted drains started
 * services and collects the spot ids of audio intents, keeping the latest one in last so
 * MusicService can be run with it afterwards. A second test checks MapDataTools.PolygId with a
 * concave polygon and a separate square written to a private data.db.
 */
package com.dralaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaro.daolantianxia.maps.MapDataTools;
import com.dralaro.daolantianxia.maps.MyLnglat;
import com.dralaro.services.MusicService;
import com.dralaro.services.MyLoctionService;
import com.dralaro.smart_jinan.MapJQActivity;
import com.dralaro.smart_jinan.R;
import com.dralaro.smart_jinan.ZNewUnitDetailActivity;
import com.dralaro.values.Values;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** Walking through a scenic area with the voice guide open: position, spots entered, audio. */
@RunWith(RobolectricTestRunner.class)
public class WalkingTest {

    @Before
    public void setUp() throws Exception {
        new OfflinePackageTest().setUp();
    }

    /** The spot ids whose audio was started since the last call. */
    static List<String> audioStarted() {
        List<String> ids = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(Phone.app()).getNextStartedService()) != null) {
            if ("com.dralaro.audio.MUSIC_SERVICE".equals(i.getAction())) {
                ids.add(i.getStringExtra("id"));
                // The intent kept here is the one given to MusicService at the end of the first
                // test.
                last = i;
            }
        }
        return ids;
    }

    static Intent last;

    /**
     * The counter is static and never reset, so each fix's elapsed time is later than the previous
     * one.
     */
    private static long seconds;

    /** A GPS fix a second and a few metres after the last (the service asks for 1 s / 3 m). */
    static void walkTo(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // Each fix lies one more second past the current elapsed realtime, so no two fixes share a
        // timestamp.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + ++seconds * 1_000_000_000L);
        shadowOf((LocationManager) Phone.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    @Test
    public void enteringASpotMarksItOnceAndPlaysItsAudio() throws Exception {
        Intent unit = new Intent(Phone.app(), ZNewUnitDetailActivity.class).putExtra("id", "102").putExtra("title", "趵突泉");
        ZNewUnitDetailActivity detail = Robolectric.buildActivity(ZNewUnitDetailActivity.class, unit).setup().get();
        Phone.waitFor(() -> detail.findViewById(R.id.ll_jingqu) != null, 10000);
        OfflinePackageTest.download(OfflinePackageTest.dialogAfter(() -> detail.findViewById(R.id.ll_jingqu).performClick()));
        MapJQActivity map = Phone.follow(detail);
        Intent guide = shadowOf(map).getNextStartedService();
        // Other services started by the map are skipped until the location service's intent turns
        // up.
        while (!guide.getComponent().getClassName().equals(MyLoctionService.class.getName())) {
            guide = shadowOf(map).getNextStartedService();
        }
        // Robolectric does not run started services on its own, so the service is created and
        // given its start command here.
        Robolectric.buildService(MyLoctionService.class, guide).create().startCommand(0, 1);
        // Draining before the walk means that later calls count only audio started by the walk.
        audioStarted();
        for (int k = 5; k >= 0; k--) {
            // Six fixes move north from 36.66695 to 36.6671 in steps of 0.00003 degrees, about 3.3
            // m each, just over the 3 m threshold.
            walkTo(36.6671 - k * 0.00003, 117.0190);
        }
        TextView loc = map.findViewById(R.id.tv_loc);
        Phone.waitFor(() -> loc.getText().length() > 0, 20000);
        // The shown position is longitude then latitude, without trailing zeros, so 117.0190
        // appears as 117.019.
        assertEquals("当前位置：117.019,36.6671", loc.getText().toString());
        // Several fixes inside spot 1 still start its audio exactly once.
        assertEquals("[1]", audioStarted().toString());
        ListView spots = map.findViewById(R.id.lv_list);
        assertTrue(Phone.texts(map), Phone.texts(map).contains("趵突泉池 | 当前景点 | 0m"));

        // Moving to 36.6675 enters spot 2 and starts its audio.
        walkTo(36.6675, 117.0190);
        Phone.waitFor(() -> loc.getText().toString().contains("36.6675"), 8000);
        assertEquals("[2]", audioStarted().toString());
        walkTo(36.6671, 117.0191);
        Phone.waitFor(() -> loc.getText().toString().contains("117.0191"), 8000);
        // After stepping away and back into spot 1, no audio starts again, and the list still has
        // 4 spots.
        walkTo(36.6671, 117.0190);
        Phone.waitFor(() -> loc.getText().toString().contains("117.019,"), 8000);
        assertEquals("[]", audioStarted().toString());
        assertEquals(4, spots.getCount());

        String file = Values.SDCARD_FILE(".JqData/baotuquan/briefAudioes") + "2.mp3";
        // Registering a 500 ms media entry for 2.mp3 lets the shadow player prepare and start that
        // file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(500, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // MusicService is run with the last audio intent, which is spot 2's, and its first player
        // must be started on 2.mp3.
        Robolectric.buildService(MusicService.class, last).create().startCommand(0, 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(DataSource.toDataSource(file), players.get(0).getDataSource());
    }

    @Test
    public void aPointIsInTheSpotWhosePolygonHoldsItConcaveOnesToo() {
        SQLiteDatabase db = Phone.app().openOrCreateDatabase("data.db", Context.MODE_PRIVATE, null);
        db.execSQL("create table viewpoints(id integer, name text, coordinates text, introduction text, mapCoordinate text, type text)");
        // an L: the square 0..2 x 0..2 without its upper right quarter; a square 3..4 beside it
        db.execSQL("insert into viewpoints values(7,'L','0,0;2,0;2,1;1,1;1,2;0,2','','0.5,0.5','1')");
        db.execSQL("insert into viewpoints values(8,'S','3,0;4,0;4,1;3,1','','3.5,0.5','1')");
        db.close();
        MapDataTools tools = MapDataTools.getMapDataTools(Phone.app());
        // PolygId returns the position in the spot list, not the id: 0 for the L, 1 for the square
        // and -1 for outside.
        assertEquals(0, tools.PolygId(new MyLnglat(0.5, 1.5)));
        assertEquals(0, tools.PolygId(new MyLnglat(1.5, 0.5)));
        // The point (1.5, 1.5) lies in the L's missing upper right quarter, so it counts as
        // outside.
        assertEquals(-1, tools.PolygId(new MyLnglat(1.5, 1.5)));
        assertEquals(1, tools.PolygId(new MyLnglat(3.5, 0.5)));
        // The point (2.5, 0.5) is in the gap between the two shapes.
        assertEquals(-1, tools.PolygId(new MyLnglat(2.5, 0.5)));
        // The square, at position 1, carries id 8.
        assertEquals("8", tools.getJinDians().get(1).getId());
    }
}

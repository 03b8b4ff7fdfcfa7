/*
 * Drives the unit detail pages (ZNewUnitDetailActivity, UnitDetailActivity, LianShuJQActivity)
 * under Robolectric and checks their loaded details, like, comment, favourite, share, call and map
 * actions, and how they behave when a load fails. Before each test, setUp boots Phone and then
 * creates ScreenActivity. Pages are started by open with id and title extras, and loaded also
 * waits for the related-units heading, so assertions run after the unit's data has arrived. The
 * click, confirm, tap and started helpers act on views and check the next started activity. logIn
 * puts a user into the ACache "user" store before actions that need a login are tried again.
 */
package com.dralaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaro.apis.CommentPostAPI;
import com.dralaro.apis.UserLoginAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.smart_jinan.*;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.Arrays;

/** A unit's page: details, like, comment, favourite, share, call, map. */
@RunWith(RobolectricTestRunner.class)
public class UnitsTest {

    @Before
    public void setUp() throws Exception {
        Phone.boot();
        Robolectric.buildActivity(ScreenActivity.class).create(); // the app's values
    }

    /**
     * Builds the activity through its full setup lifecycle but does not wait for network data, so
     * callers follow it with see or use loaded.
     */
    static <T extends Activity> T open(Class<T> type, String id, String title) {
        Intent i = new Intent(Phone.app(), type).putExtra("id", id).putExtra("title", title);
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /**
     * These tests treat the related-units heading as the sign that a unit's details have finished
     * loading, and loaded returns once see has polled for it, for up to 20 s.
     */
    static <T extends Activity> T loaded(Class<T> type, String id, String title) {
        T a = open(type, id, title);
        see(a, "相关推荐");
        return a;
    }

    static void see(Activity a, String text) {
        // Any substring of the page's combined texts matches, so a short name such as 大明湖 also
        // matches inside a longer line.
        Phone.waitFor(() -> Phone.texts(a).contains(text), 20000);
    }

    static void seeAll(Activity a, String... texts) {
        // Reads the texts once without waiting, so it belongs after see or loaded; the whole text
        // is the failure message, so a miss shows what the page did contain.
        String t = Phone.texts(a);
        for (String s : texts) {
            assertTrue(t, t.contains(s));
        }
    }

    /** Signs in walker@example.com and stores the user as LoginActivity does. */
    static void logIn() {
        // The one-element array gives the callback, which runs later, a flag it can set from
        // inside the lambda; waiting on it means the cached user exists before the caller goes on.
        boolean[] done = {false};
        new UserLoginAPI(Phone.app(), "walker@example.com", "walk123", (code, info) -> {
            // Uses the same cache name and key that the comment-paging test reads the token from.
            ACache.get(Phone.app(), "user").put("userInfo", info);
            done[0] = true;
        }).execute();
        Phone.waitFor(() -> done[0], 10000);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // A condition that is already true, with 100 ms, serves as a short settle step after the
        // click before assertions run.
        Phone.waitFor(() -> true, 100);
    }

    static void confirm() {
        // Always presses the positive button of the newest dialog; if no dialog has been shown,
        // getLatestAlertDialog returns null and this line throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitFor(() -> true, 100);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent started(Activity a, Class<?> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call checks
        // the next start; if nothing was started, next is null and getComponent throws.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Taps the row showing exactly this text. */
    static void tap(Activity a, String text) {
        // The loop climbs from the matched text to the first ancestor with a click listener; if it
        // reaches an AdapterView first, the row is clicked as a list item at its position, because
        // such rows are handled by the list's item listener. A null from find makes the loop
        // throw.
        View v = find(a.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) {
            View parent = (View) v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                list.performItemClick(v, list.getPositionForView(v), 0);
                return;
            }
            v = parent;
        }
        v.performClick();
    }

    private static View find(View v, String text) {
        // A view that is not visible prunes its whole subtree, so text in hidden layouts is never
        // matched.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The instanceof check in the loop condition lets plain views skip the child search; the
        // first match in depth-first order wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void homeTabUnitShowsItsDetailsAndRelatedUnitsOpenTheirPages() throws Exception {
        MainActivity home = CardsTest.home(true);
        // The page is reached from the home screen row by tapping it, then followed to the started
        // detail activity.
        tap(home, "趵突泉");
        ZNewUnitDetailActivity a = Phone.follow(home);
        see(a, "相关推荐");
        seeAll(a, "济南市历下区趵突泉南路1号", "0531-86920680", "08:00-18:00", "40元", "趵突泉是济南七十二名泉之首", "大明湖");
        ViewPager pics = a.findViewById(R.id.vp_pic);
        // The pager holds three pictures, and idling the main looper 3 s moves it from page 0 to
        // page 1.
        assertEquals(3, pics.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // plays on by itself
        assertEquals(1, pics.getCurrentItem());
        click(a, R.id.iv_tuijian1);
        // The first related tile opens unit 104, the one titled 大明湖 elsewhere in these tests.
        assertEquals("104", started(a, ZNewUnitDetailActivity.class).getStringExtra("id"));
        ListView list = a.findViewById(R.id.lv_detail_content);
        ImageView bg = a.findViewById(R.id.iv_title_bg);
        list.setSelection(1); // past the header the title turns plain (style A), back on top style B
        // A ColorDrawable background marks the plain style, so waiting for it and then for its
        // absence covers both directions of the switch.
        Phone.waitFor(() -> bg.getBackground() instanceof ColorDrawable, 2000);
        list.setSelection(0);
        Phone.waitFor(() -> !(bg.getBackground() instanceof ColorDrawable), 2000);
    }

    @Test
    public void scenicHomeUnitShowsItsDetailsAndRelatedUnitsOpenTheirPages() {
        UnitDetailActivity a = loaded(UnitDetailActivity.class, "201", "漱玉泉"); // as MainJQActivity opens it
        seeAll(a, "趵突泉公园内", "0531-86000000", "含门票", "漱玉泉因李清照", "李清照纪念堂");
        // A related entry on this page type opens another UnitDetailActivity, here for unit 202.
        tap(a, "李清照纪念堂");
        assertEquals("202", started(a, UnitDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void aUnitThatFailsToLoadSaysNoDataAndItsButtonsDoNothing() {
        // Logging in first means a button cannot start LoginActivity, so the null check at the end
        // shows the buttons really did nothing.
        logIn();
        String noData = Phone.app().getString(R.string.str_noData);
        for (Class<? extends Activity> type : Arrays.asList(ZNewUnitDetailActivity.class,
                UnitDetailActivity.class, LianShuJQActivity.class)) {
            // Unit 999 takes each page type down its failure path: the hint text and a toast both
            // show the no-data string.
            Activity a = open(type, "999", "无");
            Phone.waitFor(() -> noData.equals(text(a, R.id.tv_tisi)), 10000);
            assertEquals(noData, ShadowToast.getTextOfLatestToast());
            for (int id : new int[] {R.id.bn_faSong, R.id.ib_detail_shoucang, R.id.rl_detail_dizhi, R.id.ll_detail_dianzan}) {
                if (a.findViewById(id) != null) { // the buttons each page has
                    click(a, id);
                }
            }
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void unitsWithoutPicturesOpen() {
        // Unit 103 has no pictures, yet both page types still reach the loaded state and show its
        // address.
        seeAll(loaded(LianShuJQActivity.class, "103", "千佛山"), "济南市历下区经十一路18号");
        seeAll(loaded(UnitDetailActivity.class, "103", "千佛山"), "济南市历下区经十一路18号");
    }

    @Test
    public void newsAndPlacesTabsShowAPostWithoutPlaceAndASpotWithoutPictures() throws Exception {
        CardsTest.packageOnPhone("baotuquan");
        ZNewUnitDetailActivity a = loaded(ZNewUnitDetailActivity.class, "102", "趵突泉");
        click(a, R.id.tv_type2);
        see(a, "趵突泉夜游开放");
        click(a, R.id.tv_type3);
        // The places tab answers with a dialog that may come only after a round trip, so it is
        // awaited for up to 10 s before confirm.
        Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        Backend.linkDataFolder(Phone.app()); // the link is shared with other runs: take it back
        confirm();
        see(a, "趵突泉池"); // the list of spots, 观澜亭 without pictures among them
    }

    @Test
    public void likeNeedsLoginThenCountsOnceAndDisables() {
        ZNewUnitDetailActivity a = loaded(ZNewUnitDetailActivity.class, "103", "千佛山");
        // The count is read first so the check holds whatever count the backend starts from.
        int before = Integer.parseInt(text(a, R.id.tv_detail_dianzan));
        // With no user stored, the like click only starts LoginActivity.
        click(a, R.id.ll_detail_dianzan);
        started(a, com.dralaro.smart_jinan.user.LoginActivity.class);
        logIn();
        click(a, R.id.ll_detail_dianzan);
        // Liking is accepted once the button stops being clickable; only then are the count
        // (before + 1) and the icon checked.
        Phone.waitFor(() -> !a.findViewById(R.id.ll_detail_dianzan).isClickable(), 10000);
        assertEquals(String.valueOf(before + 1), text(a, R.id.tv_detail_dianzan));
        ImageView icon = a.findViewById(R.id.iv_detail_dianzan);
        assertEquals(R.drawable.a_icon01bb, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // the same user again, from another page: refused, the count stays
        UnitDetailActivity b = loaded(UnitDetailActivity.class, "103", "千佛山");
        click(b, R.id.ll_detail_dianzan);
        Phone.waitFor(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(String.valueOf(before + 1), text(b, R.id.tv_detail_dianzan));
    }

    @Test
    public void commentIsRefusedEmptyNeedsLoginAndShowsInTheListAndMore() throws Exception {
        // The second page for unit 104 is opened first so that it is alive when the first page
        // posts a comment.
        UnitDetailActivity other = loaded(UnitDetailActivity.class, "104", "大明湖");
        ZNewUnitDetailActivity a = loaded(ZNewUnitDetailActivity.class, "104", "大明湖");
        // An empty comment is refused with a toast before any login check.
        click(a, R.id.bn_faSong);
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        EditText box = a.findViewById(R.id.ed_comment);
        box.setText("荷花开得正好");
        // With text but no user, the send button opens LoginActivity instead of posting.
        click(a, R.id.bn_faSong);
        started(a, com.dralaro.smart_jinan.user.LoginActivity.class);
        logIn();
        click(a, R.id.bn_faSong);
        // Waits for the new row's name and separator before the toast and the cleared box are
        // checked.
        see(a, "泉城行者 | ");
        assertEquals("评论发表成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", box.getText().toString());
        see(a, "荷花开得正好");
        see(other, "荷花开得正好"); // told by the commentUpdata broadcast
        click(a, R.id.tv_more);
        CommentMoreActivity more = Phone.follow(a);
        see(more, "荷花开得正好");
        EditText box2 = more.findViewById(R.id.ed_comment);
        box2.setText("湖边很凉快");
        click(more, R.id.bn_faSong);
        // The more page clears its box after posting, and that is what is waited on here.
        Phone.waitFor(() -> box2.length() == 0, 10000);
        see(more, "湖边很凉快");
    }

    @Test
    public void pageShowsTheNewestThreeCommentsAndMoreShowsAllPages() throws Exception {
        logIn();
        String token = ((UserInfo) ACache.get(Phone.app(), "user").getAsObject("userInfo")).getToken();
        for (int k = 1; k <= 21; k++) {
            // The code starts at -2, so a callback that has not run is never taken for success
            // (0); each post is awaited, so the comments are stored in order 1 to 21.
            int[] code = {-2};
            new CommentPostAPI(Phone.app(), token, "unit", "106", "第" + k + "条", c -> code[0] = c).execute();
            Phone.waitFor(() -> code[0] == 0, 10000);
        }
        ZNewUnitDetailActivity a = loaded(ZNewUnitDetailActivity.class, "106", "泉城广场");
        // With 21 comments the page shows the newest three, 21, 20 and 19. The pipes around each
        // text keep 第1条 from matching inside 第19条.
        see(a, "| 第21条 |");
        seeAll(a, "| 第19条 |");
        assertFalse(Phone.texts(a).contains("| 第18条 |"));
        click(a, R.id.tv_more);
        CommentMoreActivity more = Phone.follow(a);
        // The more page pages through all 21, from the oldest, 第1条, to the newest.
        see(more, "| 第1条 |");
        seeAll(more, "| 第21条 |", "| 第2条 |");
    }

    @Test
    public void favouriteWritesTheUnitUnderShoucang() throws Exception {
        ZNewUnitDetailActivity a = loaded(ZNewUnitDetailActivity.class, "105", "黑虎泉");
        click(a, R.id.ib_detail_shoucang);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The favourite is a serialized UnitDetailInfo in the .shoucang/dd folder, with the unit's
        // title as the file name rather than its id.
        File f = new File(Values.SDCARD_FILE(".shoucang/dd") + "黑虎泉");
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            assertEquals("105", ((UnitDetailInfo) in.readObject()).getUnit_id());
        }
    }

    @Test
    public void shareGivesNameIntroAndLink() {
        // The shared list is cleared so that get(0) is this page's share.
        UMSocialService.SHARED.clear();
        ZNewUnitDetailActivity a = loaded(ZNewUnitDetailActivity.class, "102", "趵突泉");
        click(a, R.id.ib_detail_fenxiang);
        assertEquals("趵突泉:趵突泉是济南七十二名泉之首，泉水三窟并发...http://www.guide-site.example/?cat=25",
                UMSocialService.SHARED.get(0).content);
    }

    @Test
    public void callAsksThenDialsOrAsksForThePermission() {
        ZNewUnitDetailActivity a = loaded(ZNewUnitDetailActivity.class, "102", "趵突泉");
        // With the permission granted, confirming the call dialog starts an ACTION_CALL for the
        // number shown on unit 102.
        shadowOf(Phone.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(a, R.id.tv_call_tell);
        confirm();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0531-86920680", call.getDataString());

        // With the permission denied, the same dialog ends in a toast, and no activity is started.
        shadowOf(Phone.app()).denyPermissions(Manifest.permission.CALL_PHONE);
        click(a, R.id.tv_call_tell);
        confirm();
        assertEquals("请先设置拨打电话权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void mapShowsTheUnitsMarkerOrSaysThereAreNoCoordinates() throws Exception {
        ZNewUnitDetailActivity a = loaded(ZNewUnitDetailActivity.class, "102", "趵突泉");
        click(a, R.id.tv_ditu);
        MapDActivity map = Phone.follow(a);
        // The pattern needs the name, a pipe and a distance in m or km, for example 趵突泉 | 1.2km.
        Phone.waitFor(() -> Phone.texts(map).matches(".*趵突泉 \\| [\\d.]+k?m.*"), 3000);
        tap(map, "趵突泉"); // the marker opens the scenic area
        // Tapping the marker opens the scenic area page, LianShuJQActivity, for the same id, 102.
        assertEquals("102", started(map, LianShuJQActivity.class).getStringExtra("id"));

        // Unit 150 has no coordinates; the test waits on its street text directly rather than
        // through loaded.
        ZNewUnitDetailActivity b = open(ZNewUnitDetailActivity.class, "150", "泉水人家");
        see(b, "曲水亭街");
        click(b, R.id.tv_ditu);
        assertEquals("没有坐标信息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(b).getNextStartedActivity());
    }
}

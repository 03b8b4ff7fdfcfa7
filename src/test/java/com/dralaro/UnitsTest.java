package com.dralaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dralaro.apis.UserLoginAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.smart_jinan.CommentMoreActivity;
import com.dralaro.smart_jinan.LianShuJQActivity;
import com.dralaro.smart_jinan.MainActivity;
import com.dralaro.smart_jinan.MapDActivity;
import com.dralaro.smart_jinan.R;
import com.dralaro.smart_jinan.ScreenActivity;
import com.dralaro.smart_jinan.UnitDetailActivity;
import com.dralaro.smart_jinan.ZNewUnitDetailActivity;
import com.dralaro.smart_jinan.user.LoginActivity;
import com.dralaro.values.UnitDetailInfo;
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
import java.time.Duration;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

/** A unit's page: details, like, comment, favourite, share, call, map. */
@RunWith(RobolectricTestRunner.class)
public class UnitsTest {

    @Before
    public void setUp() throws Exception {
        Phone.boot();
        Robolectric.buildActivity(ScreenActivity.class).create(); // the app's values
        Phone.fix(36.6512, 117.1201);
    }

    static <T extends Activity> T open(Class<T> type, String id, String title) {
        Intent i = new Intent(Phone.app(), type).putExtra("id", id).putExtra("title", title);
        return Robolectric.buildActivity(type, i).setup().get();
    }

    static <T extends Activity> T loaded(Class<T> type, String id, String title) {
        T a = open(type, id, title);
        Phone.waitFor(() -> Phone.texts(a).contains("相关推荐"), 10000);
        return a;
    }

    /** Signs in walker@example.com and stores the user as LoginActivity does. */
    static void logIn() {
        boolean[] done = {false};
        new UserLoginAPI(Phone.app(), "walker@example.com", "walk123", (code, info) -> {
            ACache.get(Phone.app(), "user").put("userInfo", info);
            done[0] = true;
        }).execute();
        Phone.waitFor(() -> done[0], 5000);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Phone.waitFor(() -> true, 100);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the row (or tile) showing exactly this text. */
    static void tap(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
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
        tap(home, "趵突泉");
        ZNewUnitDetailActivity a = Phone.follow(home);
        Phone.waitFor(() -> Phone.texts(a).contains("相关推荐"), 10000);
        String t = Phone.texts(a);
        for (String s : new String[] {"济南市历下区趵突泉南路1号", "0531-86920680", "08:00-18:00", "40元",
                "趵突泉是济南七十二名泉之首", "大明湖"}) {
            assertTrue(t, t.contains(s));
        }
        ViewPager pics = a.findViewById(R.id.vp_pic);
        assertEquals(3, pics.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // plays on by itself
        assertEquals(1, pics.getCurrentItem());
        click(a, R.id.iv_tuijian1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ZNewUnitDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("104", next.getStringExtra("id"));
    }

    @Test
    public void scenicHomeUnitShowsItsDetailsAndRelatedUnitsOpenTheirPages() {
        UnitDetailActivity a = loaded(UnitDetailActivity.class, "201", "漱玉泉");
        String t = Phone.texts(a);
        for (String s : new String[] {"趵突泉公园内", "0531-86000000", "含门票", "漱玉泉因李清照", "李清照纪念堂"}) {
            assertTrue(t, t.contains(s));
        }
        a.findViewById(R.id.mg_detail_tuijian).getClass();
        android.view.ViewGroup related = a.findViewById(R.id.mg_detail_tuijian);
        related.getChildAt(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UnitDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("202", next.getStringExtra("id"));
    }

    @Test
    public void aUnitThatFailsToLoadSaysNoData() {
        String noData = Phone.app().getString(R.string.str_noData);
        for (Class<? extends Activity> type : java.util.Arrays.asList(ZNewUnitDetailActivity.class,
                UnitDetailActivity.class, LianShuJQActivity.class)) {
            Activity a = open(type, "999", "无");
            Phone.waitFor(() -> noData.equals(text(a, R.id.tv_tisi)), 10000);
            assertEquals(noData, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void likeNeedsLoginThenCountsOnceAndDisables() {
        ZNewUnitDetailActivity a = loaded(ZNewUnitDetailActivity.class, "103", "千佛山");
        int before = Integer.parseInt(text(a, R.id.tv_detail_dianzan));
        click(a, R.id.ll_detail_dianzan);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        logIn();
        click(a, R.id.ll_detail_dianzan);
        Phone.waitFor(() -> !a.findViewById(R.id.ll_detail_dianzan).isClickable(), 5000);
        assertEquals(String.valueOf(before + 1), text(a, R.id.tv_detail_dianzan));
        assertEquals(R.drawable.a_icon01bb,
                shadowOf(((android.widget.ImageView) a.findViewById(R.id.iv_detail_dianzan)).getDrawable())
                        .getCreatedFromResId());
        // the same user again, from another page: refused, the count stays
        UnitDetailActivity b = loaded(UnitDetailActivity.class, "103", "千佛山");
        click(b, R.id.ll_detail_dianzan);
        Phone.waitFor(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(String.valueOf(before + 1), text(b, R.id.tv_detail_dianzan));
    }

    @Test
    public void commentIsRefusedEmptyNeedsLoginAndShowsInTheListAndMore() throws Exception {
        UnitDetailActivity other = loaded(UnitDetailActivity.class, "104", "大明湖");
        ZNewUnitDetailActivity a = loaded(ZNewUnitDetailActivity.class, "104", "大明湖");
        click(a, R.id.bn_faSong);
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        EditText box = a.findViewById(R.id.ed_comment);
        box.setText("荷花开得正好");
        click(a, R.id.bn_faSong);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        logIn();
        click(a, R.id.bn_faSong);
        Phone.waitFor(() -> Phone.texts(a).contains("泉城行者 | "), 5000);
        assertEquals("评论发表成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", box.getText().toString());
        assertTrue(Phone.texts(a).contains("荷花开得正好"));
        Phone.waitFor(() -> Phone.texts(other).contains("荷花开得正好"), 5000); // told by broadcast
        click(a, R.id.tv_more);
        CommentMoreActivity more = Phone.follow(a);
        Phone.waitFor(() -> Phone.texts(more).contains("荷花开得正好"), 5000);
        ((EditText) more.findViewById(R.id.ed_comment)).setText("湖边很凉快");
        click(more, R.id.bn_faSong);
        Phone.waitFor(() -> Phone.texts(more).contains("湖边很凉快"), 5000);
    }

    @Test
    public void favouriteWritesTheUnitUnderShoucang() throws Exception {
        ZNewUnitDetailActivity a = loaded(ZNewUnitDetailActivity.class, "105", "黑虎泉");
        click(a, R.id.ib_detail_shoucang);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        File f = new File(Values.SDCARD_FILE(".shoucang/dd") + "黑虎泉");
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            assertEquals("105", ((UnitDetailInfo) in.readObject()).getUnit_id());
        }
    }

    @Test
    public void shareGivesNameIntroAndLink() {
        UMSocialService.SHARED.clear();
        ZNewUnitDetailActivity a = loaded(ZNewUnitDetailActivity.class, "102", "趵突泉");
        click(a, R.id.ib_detail_fenxiang);
        assertEquals("趵突泉:趵突泉是济南七十二名泉之首，泉水三窟并发...http://www.guide-site.example/?cat=25",
                UMSocialService.SHARED.get(0).content);
    }

    @Test
    public void callAsksThenDialsOrAsksForThePermission() {
        ZNewUnitDetailActivity a = loaded(ZNewUnitDetailActivity.class, "102", "趵突泉");
        shadowOf(Phone.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(a, R.id.tv_call_tell);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitFor(() -> true, 100);
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0531-86920680", call.getDataString());

        shadowOf(Phone.app()).denyPermissions(Manifest.permission.CALL_PHONE);
        click(a, R.id.tv_call_tell);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitFor(() -> true, 100);
        assertEquals("请先设置拨打电话权限", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void mapShowsTheUnitsMarkerOrSaysThereAreNoCoordinates() throws Exception {
        ZNewUnitDetailActivity a = loaded(ZNewUnitDetailActivity.class, "102", "趵突泉");
        click(a, R.id.tv_ditu);
        MapDActivity map = Phone.follow(a);
        Phone.waitFor(() -> Phone.texts(map).matches(".*趵突泉 \\| [\\d.]+k?m.*"), 3000);

        ZNewUnitDetailActivity b = open(ZNewUnitDetailActivity.class, "150", "泉水人家");
        Phone.waitFor(() -> Phone.texts(b).contains("曲水亭街"), 10000);
        click(b, R.id.tv_ditu);
        assertEquals("没有坐标信息", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(b).getNextStartedActivity());
    }
}

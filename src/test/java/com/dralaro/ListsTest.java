/*
 * Exercises the app's list screens under Robolectric: news paging and pull-to-refresh, the news
 * badge and its new marks, tag child lists, unit lists with sorting and load-more, news details
 * and search. Each test boots the phone, reaches the city home through home(), then taps views by
 * their visible text with tap() and waits with until(), which runs the main looper so layout and
 * posted work happen while it polls. rows() builds every adapter view directly, so rows off screen
 * are checked too. loadMore() scrolls until the list's footer appears and then taps it.
 */
package com.dralaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.values.Values;
import com.dralaro.fragments.ZNewLianShuCityFragment;
import com.dralaro.smart_jinan.HelpActivity;
import com.dralaro.smart_jinan.LianShuJQActivity;
import com.dralaro.smart_jinan.MainActivity;
import com.dralaro.smart_jinan.MapHActivity;
import com.dralaro.smart_jinan.MeiShiActivity;
import com.dralaro.smart_jinan.NewsDetailActivity;
import com.dralaro.smart_jinan.NewsListActivity;
import com.dralaro.smart_jinan.R;
import com.dralaro.smart_jinan.ScreenActivity;
import com.dralaro.smart_jinan.UnitDetailActivity;
import com.dralaro.smart_jinan.UnitListActivity;
import com.dralaro.smart_jinan.ZNewUnitDetailActivity;
import com.dralaro.smart_jinan.ZNewUnitListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The lists: news, tag children, unit lists, search, and the home header's news badge. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Before
    public void setUp() throws Exception {
        Phone.boot();
    }

    /** The home screen as the phone reaches it; stamp: the last time the news were opened, if any. */
    private MainActivity home(String stamp) throws Exception {
        // A given stamp is cached under the city key before the splash runs, so the home counts
        // posts against it; null caches nothing.
        if (stamp != null) {
            ACache.get(Phone.app(), "rdata").put("jinan", stamp);
        }
        ScreenActivity splash = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        Phone.runStartedServices(splash);
        Phone.fix(36.6512, 117.1201);
        Phone.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 5000);
        Activity next = Phone.follow(splash);
        if (next instanceof HelpActivity) {
            ((HelpActivity) next).onClick(null);
            next = Phone.follow(next);
        }
        MainActivity home = (MainActivity) next;
        until(() -> Phone.texts(home).contains("附近推荐"));
        return home;
    }

    /** Idles while the clock moves (so the screen lays out) until the condition holds. */
    private static void until(BooleanSupplier condition) {
        // Polls every 20 ms for up to 8 s, moving the main looper's clock 20 ms each time, and
        // fails with "timed out waiting" after that.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early without failing.
                return;
            }
        }
        // After success, 50 ms more of idling lets the screen catch up with the last change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Follows the activity started from the given one and waits until it shows the text; the
     * return type is taken from the caller's variable.
     */
    private static <T extends Activity> T open(Activity from, String shows) throws Exception {
        T next = Phone.follow(from);
        until(() -> Phone.texts(next).contains(shows));
        return next;
    }

    /**
     * Depth-first search for a shown TextView whose text equals the given one; isShown checks
     * every ancestor, so text inside a hidden container is not found.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    private static void tap(Activity a, String text) {
        // A text that is not found leaves v null, and the loop below throws NullPointerException.
        View v = find(a.getWindow().getDecorView(), text);
        // Climbs from the text to the first ancestor with a click listener, since rows and tiles
        // take the click rather than their labels.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.lv_list);
    }

    /** The text of view id in every row of the list (as each row would be drawn). */
    private static List<String> rows(ListView lv, int id) {
        // Views are built without a convertView, so every position is inflated fresh; positions
        // lacking the id, such as headers and footers, are skipped, which makes the size the
        // number of data rows.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            TextView t = lv.getAdapter().getView(i, null, lv).findViewById(id);
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    /**
     * Ten scrolls of 300 px, 3000 px in all.
     */
    private static void scrollToEnd(ListView lv) {
        for (int k = 0; k < 10; k++) {
            lv.scrollListBy(300);
        }
    }

    /** Scrolls the list until its 查看更多 footer is on screen (rows may still be laid out), then taps it. */
    private static void loadMore(Activity a, ListView lv) {
        // The scroll is inside the condition, so every poll scrolls again while new rows are being
        // laid out.
        until(() -> {
            scrollToEnd(lv);
            return find(lv, "查看更多") != null;
        });
        tap(a, "查看更多");
    }

    private static double metres(String d) {
        // "km" is checked first because it also ends in "m": "1.2km" gives 1200 and "350m" gives
        // 350.
        return d.endsWith("km") ? Double.parseDouble(d.replace("km", "")) * 1000 : Double.parseDouble(d.replace("m", ""));
    }

    @Test
    public void newsFromTheHomeMenuPageByTenUntilTotalAndPullToRefresh() throws Exception {
        MainActivity home = home(null);
        tap(home, "新闻资讯");
        NewsListActivity news = open(home, "泉城新闻第9期");
        ListView lv = list(news);
        // The first page holds ten posts.
        assertEquals(10, rows(lv, R.id.tv_news_title).size());
        int pages = 1;
        // Each scroll to the end asks for the next page; a page counts only when the list grows,
        // and the loop stops once the no-more footer shows.
        while (find(lv, "没有更多了") == null) {
            int before = lv.getCount();
            scrollToEnd(lv);
            until(() -> lv.getCount() > before || find(lv, "没有更多了") != null);
            pages += lv.getCount() > before ? 1 : 0;
        }
        // 112 posts make twelve pages: eleven of ten and one of two.
        assertEquals(12, pages);
        assertEquals(112, rows(lv, R.id.tv_news_title).size());
        // Scrolling to the end again after the last page loads nothing.
        scrollToEnd(lv);
        until(() -> true);
        assertEquals(112, rows(lv, R.id.tv_news_title).size());

        // Forty scrolls of -300 px bring the list back to its top before the pull.
        for (int k = 0; k < 40; k++) {
            lv.scrollListBy(-300);
        }
        // Dragging from y 100 to 500 in 40 px steps pulls the header past the point where it
        // offers to refresh on release.
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 140; y <= 500; y += 40) {
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        assertTrue(Phone.texts(news).contains("松开刷新数据"));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
        // The refresh reloads the first page only, so the count falls below 20 and ten data rows
        // remain.
        until(() -> lv.getCount() < 20);
        assertEquals(10, rows(lv, R.id.tv_news_title).size());
        assertFalse(Phone.texts(news).contains("正在加载"));

        Values.DS = "nowhere"; // the next page comes back empty
        scrollToEnd(lv);
        until(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        Values.DS = "jinan";
        lv.smoothScrollBy(-300, 50); // the user scrolls on: the page is asked for again
        until(() -> true);
        scrollToEnd(lv);
        // With DS restored, the page that failed is asked for again and the list reaches two
        // pages.
        until(() -> rows(lv, R.id.tv_news_title).size() == 20);
    }

    @Test
    public void badgeCountsPostsNewerThanTheStampHidesWhenOpenedAndTheListMarksThemNew() throws Exception {
        MainActivity home = home("2015-05-14 00:00:00");
        // The badge sits in the menu tile two levels above its label.
        View menu = (View) find(home.getWindow().getDecorView(), "新闻资讯").getParent().getParent();
        TextView badge = menu.findViewById(R.id.tv_num);
        until(() -> badge.getText().length() > 0);
        // Four posts are newer than the stamp; they are the first four rows, each with its new
        // mark, and the fifth is dated on the stamp's day.
        assertEquals("4", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        tap(home, "新闻资讯");
        assertEquals(View.GONE, badge.getVisibility());
        NewsListActivity news = open(home, "泉城新闻第9期");
        List<String> titles = rows(list(news), R.id.tv_news_title);
        List<String> isNew = new ArrayList<>();
        for (int i = 0; i < list(news).getAdapter().getCount(); i++) {
            View row = list(news).getAdapter().getView(i, null, list(news));
            if (row.findViewById(R.id.tv_news_new) != null && row.findViewById(R.id.tv_news_new).getVisibility() == View.VISIBLE) {
                isNew.add(((TextView) row.findViewById(R.id.tv_news_title)).getText().toString());
            }
        }
        assertEquals(titles.subList(0, 4), isNew);
        assertTrue(titles.get(4).startsWith("泉城新闻第5期"));
        assertEquals("2015-05-14", rows(list(news), R.id.tv_news_date).get(4));
    }

    @Test
    public void badgeShowsAtMost99Plus() throws Exception {
        MainActivity home = home("2014-01-01 00:00:00");
        // With an older stamp more than 99 posts are newer, and the badge text is capped at 99+.
        assertTrue(Phone.texts(home).contains("新闻资讯 | 99+"));
    }

    @Test
    public void guideTileListShowsTagBadgesAndDistanceAndAnEmptyListSaysNoData() throws Exception {
        MainActivity home = home(null);
        home.findViewById(R.id.iv_gonglue).performClick();
        NewsListActivity guides = open(home, "济南小吃攻略");
        assertTrue(Phone.texts(guides).contains("置顶攻略"));
        // Row 1 is a tagged guide: its tag uses the list_01 background and its distance reads in
        // km.
        View row = list(guides).getAdapter().getView(1, null, list(guides));
        View tag = row.findViewById(R.id.tv_news_tag);
        assertEquals(View.VISIBLE, tag.getVisibility());
        assertEquals(R.drawable.list_01, shadowOf(tag.getBackground()).getCreatedFromResId());
        assertEquals("9.7km", ((TextView) row.findViewById(R.id.tv_news_juli)).getText().toString());
        // All the guides fit on the first page, so the no-more footer is already in the list.
        assertTrue(find(list(guides), "没有更多了") != null);

        // Tag 25 has no children, so the list shows the no-data text and the same text as a toast.
        Intent none = new Intent(home, NewsListActivity.class).putExtra("isTag", true).putExtra("title", "空").putExtra("id", 25);
        NewsListActivity empty = Robolectric.buildActivity(NewsListActivity.class, none).setup().get();
        until(() -> Phone.texts(empty).contains("暂无数据"));
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newsDetailShowsThePostAndItsUnitAndMapLinksOpenTheUnits() throws Exception {
        MainActivity home = home(null);
        tap(home, "新闻资讯");
        NewsListActivity news = open(home, "泉城新闻第9期");
        // List positions are one past the row index because the list has a row above the posts, so
        // position 1 is the first post.
        list(news).performItemClick(null, 1, 0);
        NewsDetailActivity detail = Phone.follow(news);
        assertEquals("资讯详情", ((TextView) detail.findViewById(R.id.tv_list_title)).getText().toString());
        WebView wv = detail.findViewById(R.id.wv_news);
        // The page loaded into the WebView is fetched again from its URL so its links can be read.
        String page = new String(new URL(shadowOf(wv).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
        assertTrue(page.contains("泉城新闻第9期"));
        // Once progress reaches 100 the comments area shows that there are none.
        shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
        assertTrue(Phone.texts(detail).contains("暂无评论"));

        // The post's first link opens unit 102 in LianShuJQActivity; the second opens a map list
        // whose first row opens the same kind of screen.
        Matcher links = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(links.find());
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, links.group(1)));
        Intent unit = shadowOf(detail).getNextStartedActivity();
        assertEquals(LianShuJQActivity.class.getName(), unit.getComponent().getClassName());
        assertEquals("102", unit.getStringExtra("id"));
        assertTrue(links.find());
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, links.group(1));
        MapHActivity map = open(detail, "趵突泉");
        list(map).performItemClick(null, 0, 0);
        assertEquals(LianShuJQActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

        // The screen title follows the type extra: 34 and 2 each get their own title.
        String[][] titles = {{"34", "攻略详情"}, {"2", "详情"}};
        for (String[] t : titles) {
            Intent i = new Intent(home, NewsDetailActivity.class).putExtra("type", Integer.parseInt(t[0])).putExtra("url", "about:blank");
            Activity d = Robolectric.buildActivity(NewsDetailActivity.class, i).setup().get();
            assertEquals(t[1], ((TextView) d.findViewById(R.id.tv_list_title)).getText().toString());
        }
    }

    @Test
    public void foodTileListsTagChildrenOpeningTheNewOrOldUnitList() throws Exception {
        MainActivity home = home(null);
        home.findViewById(R.id.iv_meishi).performClick();
        MeiShiActivity food = open(home, "泉水宴");
        // The three tag children, in this order.
        assertEquals(List.of("风味小吃", "经典鲁菜", "泉水宴"), rows(list(food), R.id.tv_name));
        list(food).performItemClick(null, 4, 0); // the no-more-data row
        assertNull(shadowOf(food).getNextStartedActivity());
        // Position 1, the first child, opens the new unit list, whose rows open
        // ZNewUnitDetailActivity.
        list(food).performItemClick(null, 1, 0);
        ZNewUnitListActivity snacks = open(food, "芙蓉街小吃");
        assertTrue(Phone.texts(snacks).contains("宽厚里"));
        list(snacks).performItemClick(null, 2, 0);
        assertEquals(ZNewUnitDetailActivity.class.getName(), shadowOf(snacks).getNextStartedActivity().getComponent().getClassName());

        // Opened with tagId 26 rather than from the home tile, a tap opens the old
        // UnitListActivity instead.
        Intent i = new Intent(home, MeiShiActivity.class).putExtra("title", "特色美食").putExtra("tagId", 26);
        MeiShiActivity oldFood = Robolectric.buildActivity(MeiShiActivity.class, i).setup().get();
        until(() -> Phone.texts(oldFood).contains("泉水宴"));
        list(oldFood).performItemClick(null, 2, 0);
        assertEquals(UnitListActivity.class.getName(), shadowOf(oldFood).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void specialtiesTileOnTheCityCardListsPostsOpeningTheirPage() throws Exception {
        MainActivity home = home(null);
        home.findViewById(R.id.ll_tabThree).performClick();
        until(() -> Phone.texts(home).contains("每日一景"));
        View card = null;
        // The card's view is taken from the tab fragments; if several are ZNewLianShuCityFragment,
        // the last one wins.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            card = f instanceof ZNewLianShuCityFragment ? f.getView() : card;
        }
        card.findViewById(R.id.iv_techan).performClick();
        Activity posts = open(home, "东阿阿胶");
        assertEquals(List.of("章丘大葱", "东阿阿胶"), rows(list(posts), R.id.tv_name));
        // Position 2 is the second post; its page loads in the detail screen's WebView.
        list(posts).performItemClick(null, 2, 0);
        NewsDetailActivity detail = Phone.follow(posts);
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.wv_news)).getLastLoadedUrl().endsWith("/1/post/440.html"));
    }

    @Test
    public void unitListSortsByDistanceOrLikesAndLoadsMoreUntilTotal() throws Exception {
        MainActivity home = home(null);
        // The home's more link opens the unit list, sorted nearest first.
        tap(home, "查看更多");
        ZNewUnitListActivity units = open(home, "离我最近");
        ListView lv = list(units);
        assertEquals(10, rows(lv, R.id.tv_list_juli).size());
        // One load-more brings the list to its 16 units, after which the footer is gone.
        loadMore(units, lv);
        until(() -> rows(lv, R.id.tv_list_juli).size() == 16);
        assertNull(find(lv, "查看更多"));
        List<String> d = rows(lv, R.id.tv_list_juli);
        // Distances are compared in metres, so "900m" comes before "1.2km".
        for (int i = 1; i < d.size(); i++) {
            assertTrue(d.toString(), metres(d.get(i - 1)) <= metres(d.get(i)));
        }

        // The second sort button orders by likes, highest first; clicking it again goes back to
        // distance order, with the museum first.
        units.findViewById(R.id.ll_list_huanying).performClick();
        until(() -> rows(lv, R.id.tv_list_name).get(0).equals("趵突泉"));
        loadMore(units, lv);
        until(() -> rows(lv, R.id.tv_list_dianzan).size() == 16);
        List<String> likes = rows(lv, R.id.tv_list_dianzan);
        for (int i = 1; i < likes.size(); i++) {
            assertTrue(likes.toString(), Integer.parseInt(likes.get(i - 1)) >= Integer.parseInt(likes.get(i)));
        }
        // Position 2 is the second unit, id 104.
        lv.performItemClick(null, 2, 0);
        Intent open = shadowOf(units).getNextStartedActivity();
        assertEquals(ZNewUnitDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("104", open.getStringExtra("id"));
        units.findViewById(R.id.ll_list_huanying).performClick();
        until(() -> rows(lv, R.id.tv_list_name).get(0).equals("山东博物馆"));
    }

    @Test
    public void searchFindsUnitsByNameAndAnEmptyKeywordSaysSo() throws Exception {
        MainActivity home = home(null);
        home.findViewById(R.id.rl_search).performClick();
        Activity search = Phone.follow(home);
        // An empty keyword stops at a toast without searching.
        search.findViewById(R.id.bn_search).performClick();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        ((TextView) search.findViewById(R.id.ed_search)).setText("泉");
        search.findViewById(R.id.bn_search).performClick();
        until(() -> Phone.texts(search).contains("离我最近"));
        List<String> names = rows(list(search), R.id.tv_list_name);
        List<String> places = rows(list(search), R.id.tv_list_dizi);
        // Every result has the keyword either in its name or in its tv_list_dizi text.
        for (int i = 0; i < names.size(); i++) {
            assertTrue(names.get(i) + places.get(i), (names.get(i) + places.get(i)).contains("泉"));
        }
        assertTrue(names.containsAll(List.of("趵突泉", "黑虎泉", "泉城广场")));
        assertFalse(names.contains("山东博物馆"));
        // Positions are indexOf + 1 because the list's first row is not a result; unit 102 opens
        // LianShuJQActivity while the other unit opens UnitDetailActivity, so the screen is chosen
        // per unit.
        list(search).performItemClick(null, names.indexOf("趵突泉") + 1, 0);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(LianShuJQActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("102", open.getStringExtra("id"));
        list(search).performItemClick(null, names.indexOf("黑虎泉") + 1, 0);
        assertEquals(UnitDetailActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }
}

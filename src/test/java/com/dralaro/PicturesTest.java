/*
 * Exercises the picture features against the backend that Phone.boot starts: the gallery screen
 * with its tab fragments and paged RecyclerViews, the camera and picker flow through the photo
 * dialog, the upload and login screens, and the two detail screens. The tests also cover likes,
 * saving and deleting, and the SinaPicFragment grid. The helpers build a gallery and wait for its
 * fragments, wait for a list to reach an exact item count, log users in through the APIs, and
 * write a 1200x900 JPEG to feed the camera, the picker and direct uploads. Results are handed
 * between screens by the tests with receiveResult, in the order the real screens would return
 * them.
 */
package com.dralaro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralaro.apis.DianZanAPI;
import com.dralaro.apis.PicDeleteAPI;
import com.dralaro.apis.PicUploadAPI;
import com.dralaro.apis.UserLoginAPI;
import com.dralaro.apis.UserRegistAPI;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.dialog.PhotoDialogActivity;
import com.dralaro.fragments.SinaPicFragment;
import com.dralaro.smart_jinan.CommentMoreActivity;
import com.dralaro.smart_jinan.PicDetail2Activity;
import com.dralaro.smart_jinan.PicDetailActivity;
import com.dralaro.smart_jinan.PicShiJingActivity;
import com.dralaro.smart_jinan.PicUpLoadActivity;
import com.dralaro.smart_jinan.R;
import com.dralaro.smart_jinan.user.LoginActivity;
import com.dralaro.values.AssetsPicInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Pictures: the gallery of a unit, upload, my pictures and the picture detail. */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    /**
     * Both static keys are set for every test, and later screens read them as they are built.
     */
    @Before
    public void setUp() throws Exception {
        Phone.boot();
        Values.APPKEY = Values.DS = "jinan";
    }

    private static PicShiJingActivity gallery(String type, String id) {
        Intent i = new Intent(Phone.app(), PicShiJingActivity.class).putExtra("type", type).putExtra("id", id);
        PicShiJingActivity g = Robolectric.buildActivity(PicShiJingActivity.class, i).setup().get();
        // Returns as soon as any fragment exists; the lists inside are waited on separately by
        // list.
        Phone.waitFor(() -> !g.getSupportFragmentManager().getFragments().isEmpty(), 10000);
        return g;
    }

    private static View page(FragmentActivity g, int n) {
        // Indexes the fragment manager's list, which the tests take as the tab index.
        return g.getSupportFragmentManager().getFragments().get(n).getView();
    }

    private static RecyclerView list(FragmentActivity g, int n, int size) {
        RecyclerView rv = (RecyclerView) page(g, n).findViewById(R.id.recycler);
        // Waits for an exact item count, so a call such as list(g, 0, 12) also serves as the wait
        // for the second page; the second wait makes sure rows are laid out, so that
        // findViewByPosition can find them.
        Phone.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == size, 10000);
        Phone.waitFor(() -> rv.getChildCount() > 0, 2000);
        return rv;
    }

    private static String title(RecyclerView rv, int n) {
        // The position must currently be laid out, or findViewByPosition returns null.
        return ((TextView) rv.getLayoutManager().findViewByPosition(n).findViewById(R.id.tv_name)).getText().toString();
    }

    private static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The extra second on waitFor's deadline keeps it from timing out just before end, while
        // the looper keeps idling.
        Phone.waitFor(() -> System.currentTimeMillis() >= end, ms + 1000);
    }

    private static void scrollToEnd(RecyclerView rv) {
        // Starting from the top means the smooth scroll always travels to the last item; 3 s of
        // looper time let the animation finish and any end-of-list load start.
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The pull-down gesture ends in the layout's listener (the support library's part). */
    private static void pull(View swipe) throws Exception {
        // The private mListener is read by reflection and its onRefresh is called directly, which
        // is where the pull-down gesture ends.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    /** Logs in through the API (or registers a new user) and stores the user as LoginActivity does. */
    private static UserInfo login(String email) {
        // A one-element array lets the callback lambda hand back the user; the wait gives the API
        // up to 10 s.
        UserInfo[] user = new UserInfo[1];
        UserLoginAPI.LoginIF done = (code, info) -> user[0] = info;
        if (email == null) {
            // A null email registers a fresh address built from nanoTime, so each call gives a new
            // user; tests use this for a second or third person.
            new UserRegistAPI("u" + System.nanoTime() + "@example.com", "pass123", "游客", done).execute();
        } else {
            new UserLoginAPI(Phone.app(), email, "walk123", done).execute();
        }
        Phone.waitFor(() -> user[0] != null, 10000);
        ACache.get(Phone.app(), "user").put("userInfo", user[0]);
        return user[0];
    }

    private static File picture(String name) throws Exception {
        File f = new File(Phone.app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank 1200x900 bitmap saved as a quality-90 JPEG in the cache folder; its width of
            // 1200 is compared later with the 600-wide copy that the upload writes.
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    private static PicDetail2Activity openDetail(PicShiJingActivity g, RecyclerView rv, int n) throws Exception {
        rv.getLayoutManager().findViewByPosition(n).performClick();
        // Clicks the row and builds whatever screen that started; the return type fixes the cast
        // done inside follow.
        return Phone.follow(g);
    }

    @Test
    public void areaGalleryHasThreeTabsAndPagesTenAtATimeUntilAllAreShown() throws Exception {
        Intent i = new Intent(Phone.app(), PicShiJingActivity.class).putExtra("type", "4").putExtra("id", "1");
        // The activity is only created at first, so a camera-button click and a result with code 1
        // reach it before its tabs exist; the test then requires the tabs to build normally
        // afterwards.
        ActivityController<PicShiJingActivity> c = Robolectric.buildActivity(PicShiJingActivity.class, i).create();
        PicShiJingActivity g = c.get();
        g.findViewById(R.id.ib_zhaoxiang).performClick(); // an upload answered before the tabs are built
        shadowOf(g).receiveResult(shadowOf(g).getNextStartedActivityForResult().intent, 1, null);
        c.start().resume().visible();
        Phone.waitFor(() -> !g.getSupportFragmentManager().getFragments().isEmpty(), 10000);
        assertEquals(View.VISIBLE, g.findViewById(R.id.tv_meijing).getVisibility());
        assertEquals(3, ((ViewPager) g.findViewById(R.id.vp_pic)).getAdapter().getCount());
        // The first page holds 10 pictures, newest first; scrolling to the end loads the remaining
        // 2, for 12 in all, and a further scroll with 2 s of idling adds nothing.
        RecyclerView all = list(g, 0, 10);
        assertEquals("泉城风光12", title(all, 0));
        scrollToEnd(all);
        list(g, 0, 12);
        scrollToEnd(all);
        idle(2000);
        assertEquals(12, all.getAdapter().getItemCount());
        // An upload result with code 1 reloads the list from its first page of 10, as does the
        // pull-down refresh below.
        g.findViewById(R.id.ib_zhaoxiang).performClick();
        shadowOf(g).receiveResult(shadowOf(g).getNextStartedActivityForResult().intent, 1, null);
        list(g, 0, 10);
        scrollToEnd(all);
        list(g, 0, 12);
        pull(page(g, 0).findViewById(R.id.swipe_refresh_widget));
        list(g, 0, 10);
        // The second tab holds 3 pictures.
        list(g, 1, 3);
        android.support.v4.app.Fragment first = g.getSupportFragmentManager().getFragments().get(0);
        // Detaching destroys the fragment's view; reattaching rebuilds it, and the rebuilt list
        // must again show the first page with the newest picture on top.
        g.getSupportFragmentManager().beginTransaction().detach(first).commitNow(); // its view goes
        g.getSupportFragmentManager().beginTransaction().attach(first).commitNow();
        assertEquals("泉城风光12", title(list(g, g.getSupportFragmentManager().getFragments().indexOf(first), 10), 0));
    }

    @Test
    public void unitGalleryWithoutPicturesHasTwoTabsAndSaysNoData() {
        // A unit (type 2) without pictures hides the tv_meijing tab, so the pager has only two
        // pages, and the first page shows the no-data text.
        PicShiJingActivity g = gallery("2", "106");
        assertEquals(View.GONE, g.findViewById(R.id.tv_meijing).getVisibility());
        assertEquals(2, ((ViewPager) g.findViewById(R.id.vp_pic)).getAdapter().getCount());
        TextView tip = (TextView) page(g, 0).findViewById(R.id.tv_tisi);
        Phone.waitFor(() -> tip.getText().toString().equals(g.getString(R.string.str_noData)), 10000);
    }

    @Test
    public void takenPhotoIsTitledUploadedAndShownInAllAndMine() throws Exception {
        login("walker@example.com");
        PicShiJingActivity g = gallery("2", "105");
        g.findViewById(R.id.ib_zhaoxiang).performClick();
        // Peeking leaves the intent queued for follow and keeps it for the receiveResult that
        // closes the chain at the end.
        Intent toDialog = shadowOf(g).peekNextStartedActivityForResult().intent;
        PhotoDialogActivity dialog = Phone.follow(g);
        dialog.findViewById(R.id.bn_camera).performClick();
        Intent camera = shadowOf(dialog).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test JPEG is written into the URI that the camera intent asked to be filled before
        // the dialog is told RESULT_OK.
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (java.io.OutputStream out = g.getContentResolver().openOutputStream(shot)) {
            out.write(java.nio.file.Files.readAllBytes(picture("shot.jpg").toPath()));
        }
        shadowOf(dialog).receiveResult(camera, Activity.RESULT_OK, null);

        Intent toUpload = shadowOf(dialog).peekNextStartedActivityForResult().intent;
        PicUpLoadActivity upload = Phone.follow(dialog);
        // The author field is prefilled with the logged-in user's name.
        assertEquals("泉城行者", ((EditText) upload.findViewById(R.id.ed_auther)).getText().toString());
        // Pressing OK with an empty title only shows a toast and sends nothing.
        upload.findViewById(R.id.ll_ok).performClick();
        assertEquals("请编辑名称", ShadowToast.getTextOfLatestToast());
        ((EditText) upload.findViewById(R.id.ed_biaoqian)).setText("黑虎泉边");
        upload.findViewById(R.id.ll_ok).performClick();
        Phone.waitFor(upload::isFinishing, 10000);
        // The upload screen finishes with result code 1 on success, and the tests pass that code
        // back up the chain.
        assertEquals(1, shadowOf(upload).getResultCode());
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the bounds are decoded: the camera's file keeps its width of 1200, while the copy
        // under the pic folder is 600 wide.
        o.inJustDecodeBounds = true;
        File photo = new File(toUpload.getStringExtra("picPath"));
        BitmapFactory.decodeFile(photo.getPath(), o);
        assertEquals(1200, o.outWidth); // the camera's photo stays whole
        BitmapFactory.decodeFile(Values.SDCARD_FILE("pic") + photo.getName(), o);
        assertEquals(600, o.outWidth);
        // Results go back by hand in the order the screens would return them: from the upload
        // screen to the dialog, which then finishes, and from the dialog to the gallery.
        shadowOf(dialog).receiveResult(toUpload, shadowOf(upload).getResultCode(), null);
        assertTrue(dialog.isFinishing());
        shadowOf(g).receiveResult(toDialog, shadowOf(dialog).getResultCode(), null);

        // The new picture is the only one in both the All tab and the Mine tab.
        assertEquals("黑虎泉边", title(list(g, 0, 1), 0));
        g.findViewById(R.id.tv_wode).performClick();
        RecyclerView mine = list(g, 1, 1);
        assertEquals("黑虎泉边", title(mine, 0));
        mine.getLayoutManager().findViewByPosition(0).performClick();
        PicDetailActivity d = Phone.follow(g);
        // The detail screen shows the picture's position (1/1) and its street, and its save button
        // is hidden.
        assertTrue(Phone.texts(d), Phone.texts(d).contains("(1/1)") && Phone.texts(d).contains("黑虎泉西路"));
        assertEquals(View.GONE, d.findViewById(R.id.tv_save).getVisibility());
    }

    @Test
    public void pickedPictureWhileLoggedOutAsksToLogInThenFillsTheAuthor() throws Exception {
        // No user is stored here, so the gallery-pick path starts logged out.
        Intent i = new Intent(Phone.app(), PhotoDialogActivity.class).putExtra("type", "2").putExtra("id", "107");
        PhotoDialogActivity dialog = Robolectric.buildActivity(PhotoDialogActivity.class, i).setup().get();
        dialog.findViewById(R.id.bn_gallery).performClick();
        Intent pick = shadowOf(dialog).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(dialog).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("picked.jpg"))));
        PicUpLoadActivity upload = Phone.follow(dialog);
        EditText author = (EditText) upload.findViewById(R.id.ed_auther);
        // With no user stored, the author field starts empty.
        assertEquals("", author.getText().toString());
        upload.findViewById(R.id.ll_ok).performClick();
        // Submitting without a user opens the login screen instead of uploading.
        LoginActivity loginScreen = Phone.follow(upload);
        EditText email = (EditText) loginScreen.findViewById(R.id.ed_email);
        email.requestFocus();
        email.setText("walker@example.com");
        loginScreen.findViewById(R.id.ed_password).requestFocus();
        ((EditText) loginScreen.findViewById(R.id.ed_password)).setText("walk123");
        idle(3000);
        loginScreen.findViewById(R.id.bn_login).performClick();
        // Once login succeeds, the still-open upload screen fills in the author, which the test
        // waits up to 10 s to see.
        Phone.waitFor(() -> author.getText().toString().equals("泉城行者"), 10000);
        ((EditText) upload.findViewById(R.id.ed_biaoqian)).setText("博物馆");
        upload.findViewById(R.id.ll_ok).performClick();
        Phone.waitFor(upload::isFinishing, 10000);
    }

    @Test
    public void detailSwipesShowsTitleTimeStreetAndOpensComments() throws Exception {
        PicShiJingActivity g = gallery("4", "1");
        PicDetail2Activity d = openDetail(g, list(g, 0, 10), 0);
        String texts = Phone.texts(d);
        // The first picture's page shows its position of 10, its title, time and street; swiping
        // to the second page changes the position and the title.
        assertTrue(texts, texts.contains("(1/10)") && texts.contains("泉城风光12")
                && texts.contains("2015-05-12 09:11") && texts.contains("趵突泉南路"));
        ((ViewPager) d.findViewById(R.id.vp_pic_detail)).setCurrentItem(1);
        texts = Phone.texts(d);
        assertTrue(texts, texts.contains("(2/10)") && texts.contains("泉城风光11"));
        View image = ((ViewGroup) d.findViewById(R.id.vp_pic_detail)).getChildAt(0).findViewById(R.id.image);
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            // Four events 60 ms apart alternate action 0 (ACTION_DOWN) and 1 (ACTION_UP) at the
            // same point, making two taps that the image reads as a double tap and zooms to 2x.
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + 60 * i, i % 2 == 0 ? 0 : 1, 50, 50, 0));
        }
        assertEquals(2f, image.getScaleX(), 0.01);
        d.findViewById(R.id.ll_pinglun).performClick();
        // Peeking keeps the intent for follow; it carries type "image" and the id "11" of the
        // picture shown on the second page.
        Intent comments = shadowOf(d).peekNextStartedActivity();
        assertEquals("image", comments.getStringExtra("type"));
        assertEquals("11", comments.getStringExtra("rid"));
        assertTrue(Phone.follow(d) instanceof CommentMoreActivity);
    }

    @Test
    public void likeAsksLoggedOutUsersToLogInAndCountsOncePerUser() throws Exception {
        PicShiJingActivity g = gallery("4", "1");
        RecyclerView rv = list(g, 0, 10);
        PicDetail2Activity d = openDetail(g, rv, 1);
        TextView count = (TextView) d.findViewById(R.id.tv_zanNum);
        // The second picture starts with 2 likes, and liking it while logged out only starts the
        // login screen.
        assertEquals("2", count.getText().toString());
        d.findViewById(R.id.ll_zan).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

        UserInfo walker = login("walker@example.com");
        // After login, the like raises the count to 3, shows the filled heart and makes the button
        // unclickable.
        d.findViewById(R.id.ll_zan).performClick();
        Phone.waitFor(() -> count.getText().toString().equals("3"), 10000);
        ImageView heart = (ImageView) d.findViewById(R.id.iv_zan);
        assertEquals(R.drawable.pic_zan2, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertFalse(d.findViewById(R.id.ll_zan).isClickable());

        String[] again = new String[2];
        // Two direct calls on picture 11: the same user gets false and a message, while a newly
        // registered user raises the count to 4.
        new DianZanAPI(d, "11", null, "3", walker.getToken(), (ok, msg, good) -> again[0] = ok + msg).execute();
        new DianZanAPI(d, "11", null, "3", login(null).getToken(), (ok, msg, good) -> again[1] = good).execute();
        Phone.waitFor(() -> again[0] != null && again[1] != null, 10000);
        assertEquals("false您已经赞过了", again[0]);
        assertEquals("4", again[1]);
    }

    @Test
    public void aMeijingPictureIsLikedOncePerUser() throws Exception {
        PicShiJingActivity g = gallery("4", "1");
        // The meijing tab holds 3 pictures; the first starts with 0 likes.
        RecyclerView meijing = list(g, 1, 3);
        login("walker@example.com");
        PicDetail2Activity d = openDetail(g, meijing, 0);
        TextView count = (TextView) d.findViewById(R.id.tv_zanNum);
        assertEquals("0", count.getText().toString());
        d.findViewById(R.id.ll_zan).performClick();
        Phone.waitFor(() -> count.getText().toString().equals("1"), 10000);
        // A fresh detail screen for the same picture lets the like be sent again, and the backend
        // refuses it with a toast.
        openDetail(g, meijing, 0).findViewById(R.id.ll_zan).performClick();
        Phone.waitFor(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** The phone's gallery (MediaStore) takes a saved picture in. */
    @Implements(MediaStore.Images.Media.class)
    public static class Gallery {
        static final List<String> IN = new ArrayList<>();

        @Implementation
        protected static String insertImage(ContentResolver cr, String path, String name, String d)
                throws java.io.FileNotFoundException {
            // A path that is not a regular file, such as a directory, makes the insert throw; the
            // save test relies on this for its failure case.
            if (!new File(path).isFile()) {
                throw new java.io.FileNotFoundException(path);
            }
            IN.add(path);
            // The returned URI is numbered by the count so far, so the first insert ends in
            // media/1.
            return "content://media/external/images/media/" + IN.size();
        }
    }

    @Test
    @Config(shadows = Gallery.class)
    public void savePutsThe640PictureUnderPic() throws Exception {
        PicShiJingActivity g = gallery("4", "1");
        PicDetail2Activity d = openDetail(g, list(g, 0, 10), 2);
        ViewGroup vp = (ViewGroup) d.findViewById(R.id.vp_pic_detail);
        // Saving waits until every page in the pager has hidden its loading view, so that the
        // image is there to be saved.
        Phone.waitFor(() -> java.util.stream.IntStream.range(0, vp.getChildCount()).allMatch(
                i -> vp.getChildAt(i).findViewById(R.id.loading).getVisibility() == View.GONE), 10000);
        d.findViewById(R.id.tv_save).performClick();
        Phone.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The third picture is saved as pic_10.png under the pic folder and handed to the gallery
        // exactly once.
        String saved = Values.SDCARD_FILE("pic") + "pic_10.png";
        assertTrue(new File(saved).length() > 0);
        assertEquals(Arrays.asList(saved), Gallery.IN);
        // Replacing the saved file with a directory makes the second save fail with a toast and
        // leaves no new gallery entry.
        assertTrue(new File(saved).delete() && new File(saved).mkdir()); // the picture cannot be written
        d.findViewById(R.id.tv_save).performClick();
        Phone.waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(1, Gallery.IN.size());
    }

    /** Likes the shown picture and swipes on before the answer comes; returns once it has come. */
    @SuppressWarnings("unchecked")
    private static void likeThenSwipe(Activity d, String token) {
        d.findViewById(R.id.ll_zan).performClick();
        ((ViewPager) d.findViewById(R.id.vp_pic_detail)).setCurrentItem(1);
        // The id of the first picture, taken from the list the screen was started with.
        String id = ((List<AssetsPicInfo>) d.getIntent().getSerializableExtra("infos")).get(0).getId();
        String[] again = new String[1];
        // The same user's second like is answered only after the screen's own like, so its refusal
        // marks the moment that earlier answer has been handled.
        new DianZanAPI(d, id, null, "3", token, (ok, msg, good) -> again[0] = msg).execute();
        Phone.waitFor(() -> "您已经赞过了".equals(again[0]), 10000); // queued behind the screen's own like
        // The second picture's like button stays clickable; back on the first picture, the button
        // is unclickable and the heart is filled.
        assertTrue(d.findViewById(R.id.ll_zan).isClickable());
        ((ViewPager) d.findViewById(R.id.vp_pic_detail)).setCurrentItem(0);
        assertFalse(d.findViewById(R.id.ll_zan).isClickable());
        assertEquals(R.drawable.pic_zan2, shadowOf(((ImageView) d.findViewById(R.id.iv_zan)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aLikeAnsweredAfterASwipeMarksTheLikedPicture() throws Exception {
        // A new user uploads two pictures to unit 108, and the refresh makes the All list show
        // both.
        String token = login(null).getToken();
        PicShiJingActivity g = gallery("2", "108");
        for (String name : new String[] {"x.jpg", "y.jpg"}) {
            boolean[] up = new boolean[1];
            new PicUploadAPI(Phone.app(), "2", "108", name, picture(name).getPath(), name, "", token,
                    ok -> up[0] = ok).execute();
            Phone.waitFor(() -> up[0], 10000);
        }
        pull(page(g, 0).findViewById(R.id.swipe_refresh_widget));
        likeThenSwipe(openDetail(g, list(g, 0, 2), 0), token);
        // A second new user repeats the like and the swipe from the Mine tab's list, which also
        // holds 2 pictures.
        String other = login(null).getToken();
        g.findViewById(R.id.tv_wode).performClick();
        list(g, 1, 2).getLayoutManager().findViewByPosition(0).performClick();
        likeThenSwipe(Phone.follow(g), other);
    }

    @Test
    public void onlyTheOwnerDeletesAndTheListRefreshes() throws Exception {
        // The code starts at 9 only to mark that no answer has come yet; the wait ends when the
        // callback sets any other value.
        boolean[] up = new boolean[1];
        new PicUploadAPI(Phone.app(), "2", "104", "lake.jpg", picture("lake.jpg").getPath(), "湖心亭", "",
                login("walker@example.com").getToken(), ok -> up[0] = ok).execute();
        Phone.waitFor(() -> up[0], 10000);
        // The upload leaves a local copy under pic/.wode, and its file name is what the delete API
        // is given.
        File mine = new File(Values.SDCARD_FILE("pic/.wode")).listFiles()[0];

        String other = login(null).getToken();
        PicShiJingActivity g = gallery("2", "104");
        PicDetail2Activity d = openDetail(g, list(g, 0, 2), 0);
        // Another user's detail screen hides the delete button, and a direct delete with that
        // user's token is answered with code 1.
        assertEquals(View.GONE, d.findViewById(R.id.tv_del).getVisibility());
        int[] code = {9};
        new PicDeleteAPI(d, other, mine.getName(), c -> code[0] = c).execute();
        Phone.waitFor(() -> code[0] != 9, 10000);
        assertEquals(1, code[0]);

        login("walker@example.com");
        PicShiJingActivity g2 = gallery("2", "104");
        list(g2, 0, 2).getLayoutManager().findViewByPosition(0).performClick();
        Intent toDetail = shadowOf(g2).peekNextStartedActivityForResult().intent;
        PicDetail2Activity d2 = Phone.follow(g2);
        // For the owner, deleting finishes the screen with a success toast and removes the local
        // file; the returned result makes the gallery reload down to the one remaining picture.
        d2.findViewById(R.id.tv_del).performClick();
        Phone.waitFor(d2::isFinishing, 10000);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(mine.exists());
        shadowOf(g2).receiveResult(toDetail, shadowOf(d2).getResultCode(), null);
        Phone.waitFor(() -> title(list(g2, 0, 1), 0).equals("湖畔荷花"), 10000);
    }

    @Test
    public void sinaPicPageShowsFourPicturesOrThreeAndAddWithCallbacks() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // ImageLoader is a process-wide singleton, so it is initialised only when no earlier code
        // has done so.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(host));
        }
        List<String> calls = new ArrayList<>();
        SinaPicFragment.SinaFenXiangIF cb = new SinaPicFragment.SinaFenXiangIF() {
            public void delPic(int index) { calls.add("del" + index); }
            public void addPic() { calls.add("add"); }
            public void bigPic(int index) { calls.add("big" + index); }
        };
        String p = picture("s.jpg").getPath();
        // A page index and a list of paths make up each page: four pictures fill a page with no
        // add tile, while three pictures plus the add tile also give 4 children. Callback indices
        // are the page index times 4 plus the position: page 0 position 2 gives big2, page 1
        // position 1 gives del5, and page 1 position 2 gives big6.
        SinaPicFragment four = new SinaPicFragment(0, Arrays.asList(p, p, p, p), cb);
        SinaPicFragment three = new SinaPicFragment(1, Arrays.asList(p, p, p), cb);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, four)
                .add(android.R.id.content, three).commitNow();
        ViewGroup v4 = (ViewGroup) four.getView(), v3 = (ViewGroup) three.getView();
        assertEquals(4, v4.getChildCount());
        assertNull(v4.findViewById(R.id.sina_add));
        assertEquals(4, v3.getChildCount());
        v4.getChildAt(2).findViewById(R.id.iv_pic).performClick();
        v3.getChildAt(1).findViewById(R.id.iv_del).performClick();
        v3.getChildAt(2).findViewById(R.id.iv_pic).performClick();
        v3.findViewById(R.id.sina_add).performClick();
        assertEquals(Arrays.asList("big2", "del5", "big6", "add"), calls);
    }
}

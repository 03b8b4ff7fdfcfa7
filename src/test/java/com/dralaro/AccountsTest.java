/*
 * Runs the account flows through the app's real screens under Robolectric, against the backend:
 * password login from the my tab, the login form's validation toasts, social sign-in with test
 * accounts, registration, a password reset with the mailed code, and logout. setUp routes every
 * AsyncTask body through a serial queue so background requests run one at a time and can be
 * counted, which lets settle wait until all have answered. Helpers type into fields, wait on
 * toasts and read the cached user to check who is logged in. The reset test changes the seeded
 * user's password and restores it afterwards, because the other tests log in with the old one.
 */
package com.dralaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.https.Cai_HttpClient;
import com.dralaro.fragments.ZNewMySettingFragment;
import com.dralaro.smart_jinan.MainActivity;
import com.dralaro.smart_jinan.QRCodeActivity;
import com.dralaro.smart_jinan.R;
import com.dralaro.smart_jinan.ScreenActivity;
import com.dralaro.smart_jinan.user.FindPasswordActivity;
import com.dralaro.smart_jinan.user.LoginActivity;
import com.dralaro.smart_jinan.user.MySettingActivity;
import com.dralaro.smart_jinan.user.ZhuCeActivity;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Accounts: log in, social sign-in, register, reset password, log out, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * The seeded account used for every successful password login; its password is walk123.
     */
    private static final String WALKER = "walker@example.com";

    /** Background requests not yet answered; AsyncTask.execute runs them one after another, as on the phone. */
    private static final AtomicInteger PENDING = new AtomicInteger();
    /**
     * Wrapped tasks wait here in submission order, and active is the one on the thread pool, or
     * null when none runs; both are guarded by the AccountsTest class lock, which next also takes.
     */
    private static final ArrayDeque<Runnable> QUEUE = new ArrayDeque<>();
    private static Runnable active;

    /**
     * Hands the next queued task to the thread pool, or leaves active null when the queue is empty
     * so the next submission starts itself; each task calls this when it ends, so tasks never
     * overlap.
     */
    private static synchronized void next() {
        if ((active = QUEUE.poll()) != null) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(active);
        }
    }

    @Before
    public void setUp() throws Exception {
        Phone.boot();
        // Each body is counted in PENDING before it is queued, and the finally block lowers the
        // count and starts the next task even when the body throws.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            PENDING.incrementAndGet();
            synchronized (AccountsTest.class) {
                QUEUE.offer(() -> {
                    try {
                        r.run();
                    } finally {
                        PENDING.decrementAndGet();
                        next();
                    }
                });
                // A task starts here only when none is running; otherwise the running task's
                // next() picks it up when it ends.
                if (active == null) {
                    next();
                }
            }
        });
        Robolectric.buildActivity(ScreenActivity.class).setup(); // the app's start sets source and ds
    }

    @After
    public void tearDown() {
        // Clears the social test accounts, so an account set in one test does not turn a later
        // test's no-account case into a login.
        UMSocialService.clearTestAccounts();
    }

    /** Waits until every background request has answered and its answer was delivered. */
    private static void settle() {
        // Three rounds, because answers delivered on the main looper can start new requests; each
        // round waits up to 20 seconds for the count to reach zero, then runs the main looper's
        // queued work.
        for (int i = 0; i < 3; i++) {
            Phone.waitFor(() -> PENDING.get() == 0, 20000);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void toast(String text) {
        // Waits up to 20 seconds for a toast with this text, then resets the toast record so a
        // later wait for the same text needs a new toast.
        Phone.waitFor(() -> ShadowToast.showedToast(text), 20000);
        ShadowToast.reset();
    }

    private static void type(Activity a, int id, String text) {
        EditText ed = a.findViewById(id);
        // The field takes focus before its text is set, so typing into the next field moves focus
        // away and runs the email check that fires on focus loss.
        ed.requestFocus();
        ed.setText(text);
    }

    /** Types email (checked when the field loses focus) and password, then taps login. */
    private static void login(LoginActivity login, String email, String password) {
        type(login, R.id.ed_email, email);
        type(login, R.id.ed_password, password);
        // Lets the email check answer before the login tap.
        settle();
        login.findViewById(R.id.bn_login).performClick();
    }

    private static UserInfo user() {
        // The logged-in user sits in the user cache under userInfo; null means nobody is logged
        // in.
        return (UserInfo) ACache.get(Phone.app(), "user").getAsObject("userInfo");
    }

    private static MainActivity home() {
        Intent intent = new Intent(Phone.app(), MainActivity.class);
        intent.putExtra("appName", Values.APPNAME).putExtra("isCity", true).putExtra("isMain", true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The tab listeners are set only after setup, so the test waits up to 10 seconds for them
        // before tapping the fifth tab.
        Phone.waitFor(() -> home.findViewById(R.id.ll_tabFive).hasOnClickListeners(), 10000);
        home.findViewById(R.id.ll_tabFive).performClick();
        Phone.waitFor(() -> true, 100);
        return home;
    }

    /** A view of the my tab (the home screen's other tabs have views of the same ids). */
    private static android.view.View mine(MainActivity home, int id) {
        // Searches the fragments for the my-tab fragment; a plain activity lookup could hit
        // another tab's view with the same id.
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ZNewMySettingFragment) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no my tab");
    }

    private static LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void passwordLoginFromTheMyTab() throws Exception {
        MainActivity home = home();
        assertTrue(Phone.texts(home).contains("登录 / 注册"));
        mine(home, R.id.tv_name).performClick();
        LoginActivity login = Phone.follow(home);

        // Order matters: an unknown email, then the right email with a wrong password, which must
        // empty the password field and cache no user, and only then the right pair.
        login(login, "nobody@example.com", "walk123");
        toast("此邮箱不存在");
        login(login, WALKER, "wrong12");
        toast("登录失败,请重新申请");
        assertEquals("", ((EditText) login.findViewById(R.id.ed_password)).getText().toString());
        assertNull(user());

        login(login, WALKER, "walk123");
        toast("登录成功");
        // A successful login closes the login screen, and the home screen then shows the nickname
        // and the logout button.
        Phone.waitFor(login::isFinishing, 5000);
        assertEquals("泉城行者", user().getNickname());
        String texts = Phone.texts(home);
        assertTrue(texts, texts.contains("泉城行者") && texts.contains("退出登录"));
    }

    @Test
    public void emailAndPasswordRules() {
        LoginActivity login = openLogin();
        // Each row is email, password and expected toast: empty fields, an address without a dot
        // after the at sign, one without an at sign, and passwords of 4 and 13 characters, just
        // outside the 5 to 12 range.
        String[][] cases = {{"", "walk123", "邮箱不能为空"}, {WALKER, "", "密码不能为空"},
                {"walker@example", "walk123", "邮箱格式有误"}, {"walker.example.com", "walk123", "邮箱格式有误"},
                {WALKER, "walk", "密码长度不正确，请输入5~12位密码"},
                {WALKER, "walk123456789", "密码长度不正确，请输入5~12位密码"}};
        for (String[] c : cases) {
            login(login, c[0], c[1]);
            // The latest toast is read without waiting; the row goes into the failure message.
            assertEquals(Arrays.toString(c), c[2], ShadowToast.getTextOfLatestToast());
        }
        assertNull(user());
        assertFalse(login.isFinishing());
    }

    /**
     * Turns alternating key and value arguments into a map, so profile("gender", "男") gives
     * {gender=男}; an odd count throws on the last key.
     */
    private static Map<String, Object> profile(String... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void socialLoginWithoutAccountCancelsAndWithOneLogsIn() throws Exception {
        LoginActivity login = openLogin();
        // With no test account set, the tap logs nobody in and the login screen stays open.
        login.findViewById(R.id.ll_qq).performClick();
        settle();
        assertNull(user());
        assertFalse(login.isFinishing());

        // This account passes its token as an argument, while the second passes null and puts
        // access_token in the profile map, so both places the token can come from are covered.
        UMSocialService.setTestAccount(SHARE_MEDIA.QQ, "qq-42", "qq-token",
                profile("gender", "男", "profile_image_url", "https://a.example/q.png", "screen_name", "泉水QQ"));
        login.findViewById(R.id.ll_qq).performClick();
        toast("登录成功");
        assertEquals("泉水QQ", user().getNickname());
        assertTrue(login.isFinishing());

        LoginActivity again = openLogin();
        UMSocialService.setTestAccount(SHARE_MEDIA.SINA, "wb-7", null,
                profile("gender", "1", "profile_image_url", "https://a.example/w.png", "screen_name", "微博客",
                        "access_token", "wb-token"));
        again.findViewById(R.id.ll_weibo).performClick();
        toast("登录成功");
        assertEquals("微博客", user().getNickname());
        assertTrue(again.isFinishing());
    }

    @Test
    public void registerThenLogIn() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.bn_zhuce).performClick();
        ZhuCeActivity zhuCe = Phone.follow(login);
        type(zhuCe, R.id.ed_email, "new@example.com");
        type(zhuCe, R.id.ed_password, "new123");
        zhuCe.findViewById(R.id.bn_zhuce).performClick();
        // An empty nickname is refused with a toast at once, before any request.
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        // The seeded email is already registered, so the server refuses it.
        type(zhuCe, R.id.ed_email, WALKER);
        type(zhuCe, R.id.ed_nickname, "新来的");
        zhuCe.findViewById(R.id.bn_zhuce).performClick();
        toast("此邮箱已被注册");

        type(zhuCe, R.id.ed_email, "new@example.com");
        zhuCe.findViewById(R.id.bn_zhuce).performClick();
        toast("注册成功");
        // Registration closes both the register screen and the login screen and caches the new
        // user as logged in.
        assertTrue(zhuCe.isFinishing());
        Phone.waitFor(login::isFinishing, 5000);
        assertEquals("新来的", user().getNickname());

        // Clearing the user cache logs out, so the second login shows that the new account and its
        // password exist on the server.
        ACache.get(Phone.app(), "user").clear();
        LoginActivity again = openLogin();
        login(again, "new@example.com", "new123");
        toast("登录成功");
        assertEquals("新来的", user().getNickname());
    }

    /**
     * Reads the backend's mail log and returns the digits after the last code phrase, which is the
     * most recently mailed code, or null if no code was mailed.
     */
    private static String lastCode() throws Exception {
        String mail = new String(Files.readAllBytes(Paths.get("stubs/backend/run/outbox.txt")),
                StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("验证码是 (\\d+)").matcher(mail);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.tv_fPassword).performClick();
        // Keeps the request for a result so the reset screen's answer can be delivered back to
        // login later.
        Intent asked = shadowOf(login).peekNextStartedActivityForResult().intent;
        FindPasswordActivity find = Phone.follow(login);
        type(find, R.id.ed_email, "nobody@example.com");
        find.findViewById(R.id.bn_yanzhengma).performClick();
        toast("此邮箱并未被注册");
        type(find, R.id.ed_email, WALKER);
        find.findViewById(R.id.bn_yanzhengma).performClick();
        toast("验证码发送成功");
        String code = lastCode();

        type(find, R.id.ed_yanzhengma, code);
        type(find, R.id.ed_newPassword, "fresh12");
        type(find, R.id.ed_aginPassword, "fresh13");
        find.findViewById(R.id.bn_wancen).performClick();
        assertEquals("二次密码输入不正确", ShadowToast.getTextOfLatestToast());
        type(find, R.id.ed_aginPassword, "fresh12");
        // Picks a code sure to differ from the mailed one: 000001 if the mailed code is 000000,
        // else 000000.
        type(find, R.id.ed_yanzhengma, code.equals("000000") ? "000001" : "000000");
        find.findViewById(R.id.bn_wancen).performClick();
        toast("密码重置失败，请检查验证码是否正确");
        type(find, R.id.ed_yanzhengma, code);
        find.findViewById(R.id.bn_wancen).performClick();
        toast("密码重置成功");
        // The finally block restores the old password even when an assertion fails.
        try {
            assertTrue(find.isFinishing());
            // Result code 1 with the reset screen's intent fills login's email field with the
            // reset address.
            assertEquals(1, shadowOf(find).getResultCode());
            shadowOf(login).receiveResult(asked, 1, shadowOf(find).getResultIntent());
            assertEquals(WALKER, ((EditText) login.findViewById(R.id.ed_email)).getText().toString());

            login(login, WALKER, "walk123");
            toast("登录失败,请重新申请");
            login(login, WALKER, "fresh12");
            toast("登录成功");
        } finally {
            restoreWalker();
        }
    }

    /** Other tests in this JVM log in as the seeded user: give back its password. */
    private static void restoreWalker() throws Exception {
        // Replays the reset by direct POSTs: first ask for a new code so the mail log's last code
        // is fresh, then post that code with walk123; source and ds are both jinan.
        String url = "https://api.guide-service.example:40405/1/user/password";
        BasicNameValuePair source = new BasicNameValuePair("source", "jinan");
        BasicNameValuePair ds = new BasicNameValuePair("ds", "jinan");
        BasicNameValuePair email = new BasicNameValuePair("email", WALKER);
        new Cai_HttpClient().getResult_post(url + "/reset", Arrays.asList(source, ds, email), null);
        new Cai_HttpClient().getResult_post(url, Arrays.asList(source, ds, email,
                new BasicNameValuePair("code", lastCode()), new BasicNameValuePair("password", "walk123")), null);
    }

    @Test
    public void logoutFromTheMyTab() throws Exception {
        MainActivity home = home();
        // The settings screen exists before the login, so the check below sees it update on login,
        // not its first draw.
        MySettingActivity setting = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        LoginActivity login = openLogin();
        login(login, WALKER, "walk123");
        toast("登录成功");
        Phone.waitFor(() -> Phone.texts(setting).contains("泉城行者"), 5000);
        assertTrue(Phone.texts(home).contains("泉城行者"));
        // The my tab's profile entry opens a screen with the nickname, its QR code entry starts
        // QRCodeActivity, and the other entry starts a screen with isNew true.
        mine(home, R.id.tv_me).performClick();
        assertTrue(Phone.texts(Phone.follow(home)).contains("泉城行者"));
        mine(home, R.id.tv_qrcode).performClick();
        assertEquals(QRCodeActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        mine(home, R.id.tv_other).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getBooleanExtra("isNew", false));

        // Logout clears the cached user, and both the home screen and the settings screen show the
        // login prompt again.
        mine(home, R.id.bn_logout).performClick();
        Phone.waitFor(() -> Phone.texts(home).contains("登录 / 注册"), 5000);
        assertNull(user());
        assertFalse(Phone.texts(home).contains("退出登录"));
        assertTrue(Phone.texts(setting).contains("登录 / 注册"));
    }
}

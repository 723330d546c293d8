/*
 * Runs the account screens (register, login, password reset and change, profile, user centre) in
 * Robolectric against a server that StubServer.start() brings up before each test. Helpers make
 * accounts through the app's own HttpUtils and screens: registered asks the SMS address for a
 * code, which smsCode reads from the server's console output, then posts a registration, and
 * loggedIn then logs in through LoginActivity so CollectRms holds the user. post turns HttpUtils'
 * callback call into a blocking one by waiting until a reply arrives. Tests check each result on
 * screen, through the toast and whether the activity finishes, and again with a fresh login post
 * to the server. Random phone numbers give each test its own account.
 */
package com.belmedor.zhengzhouxing.activity.custombus;

import static com.belmedor.zhengzhouxing.activity.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.util.CollectRms;
import com.belmedor.zhengzhouxing.util.HttpUtils;
import com.belmedor.zhengzhouxing.util.ServerURL;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Account jobs (register, login, reset and change password, user info, user centre) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static final Random RANDOM = new Random();

    @Before
    public void setUp() {
        // Called before each test so the server is up before any screen or post reaches it.
        StubServer.start();
    }

    /**
     * Polls until the latest toast reads exactly this text; text.equals makes "no toast yet" count
     * as not matching instead of throwing.
     */
    public static void awaitToast(final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * "139" followed by the random number padded to eight digits, so 42 gives "13900000042",
     * always eleven digits.
     */
    public static String newPhone() {
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /**
     * setup() takes the activity through create, start and resume; intent may be null for screens
     * needing no extras.
     */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The screen the activity started last, opened. */
    public static Activity follow(Activity from) throws Exception {
        // Takes the intent the activity started last; if it started none, the next line throws
        // NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<Activity> cls = (Class<Activity>) Class.forName(next.getComponent().getClassName());
        return open(cls, next);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Built on the application context, so it reads and writes what the activities stored.
     */
    public static CollectRms crm() {
        return new CollectRms(RuntimeEnvironment.getApplication());
    }

    /** An account made through the app's own code and register addresses; returns the phone. */
    static String registered(String password) throws Exception {
        String phone = newPhone();
        // The code is requested by posting the phone straight to the SMS address, inside smsCode
        // so the code sent can be read.
        String code = smsCode(phone, () -> post(ServerURL.url_chinaSms, "telphone", phone));
        // A successful registration reply contains the quoted word "true".
        assertTrue(post(ServerURL.url_regist, "telphone", phone, "yzm", code, "realName", "测试", "cardNo",
                "410105199001011234", "passWord", password, "sex", "1").contains("\"true\""));
        return phone;
    }

    /** An account made as {@link #registered}, logged in as LoginActivity does; returns the phone. */
    public static String loggedIn(String password) throws Exception {
        String phone = registered(password);
        Activity login = open(LoginActivity.class, null);
        type(login, R.id.et_username, phone);
        type(login, R.id.et_psw, password);
        login.findViewById(R.id.login_btn).performClick();
        // Waits until the login screen is finishing, which is how it ends after a successful
        // login.
        await(finished(login));
        return phone;
    }

    /**
     * Takes keys and values in turns, so post(url, "a", "1", "b", "2") sends a=1 and b=2; an odd
     * count throws ArrayIndexOutOfBoundsException.
     */
    public static String post(String url, String... keysAndValues) throws Exception {
        AjaxParams params = new AjaxParams();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // One-element array that the callback writes and the await below polls.
        final String[] reply = new String[1];
        HttpUtils.getSington(RuntimeEnvironment.getApplication()).post(url, params, new HttpUtils.ResultCallBack() {
            public void onStart() {
            }

            public void onSuccess(Object t) {
                reply[0] = t.toString();
            }

            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A failure becomes "failure " plus the message, so the wait ends and callers'
                // contains checks fail on it.
                reply[0] = "failure " + strMsg;
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return reply[0] != null;
            }
        });
        return reply[0];
    }

    public static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /** Asks for a code on a register or reset screen; see {@link #smsCode}. */
    private static String askCode(Activity screen, String phone) throws Exception {
        // Types the phone, taps the verify button and waits for the sent toast, all inside smsCode
        // so the SMS printed during the request is caught.
        return smsCode(phone, () -> {
            type(screen, R.id.user_phone, phone);
            screen.findViewById(R.id.btn_verify).performClick();
            awaitToast("验证码已发送");
            return null;
        });
    }

    /** Runs the request for a code and reads the code off the SMS the server "sends" (its console). */
    private static String smsCode(String phone, Callable<?> ask) throws Exception {
        // Sends System.out to a buffer while the request runs; the finally block restores the
        // console even if the request throws.
        PrintStream console = System.out;
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sms, true, "UTF-8"));
        try {
            ask.call();
        } finally {
            System.setOut(console);
        }
        // Looks for the phone followed by ": " and six digits, so "13900000042: 123456" yields
        // "123456"; the failure message shows everything captured.
        Matcher code = Pattern.compile(phone + ": (\\d{6})").matcher(sms.toString("UTF-8"));
        assertTrue(sms.toString("UTF-8"), code.find());
        return code.group(1);
    }

    @Test
    public void registerFromTheLoginScreen() throws Exception {
        Activity login = open(LoginActivity.class, null);
        login.findViewById(R.id.tv_regist).performClick();
        Activity regist = follow(login);
        String phone = newPhone();
        String code = askCode(regist, phone);
        // Once the code is sent, the verify button counts down from 100.
        assertEquals("100", text(regist, R.id.btn_verify)); // the countdown runs
        type(regist, R.id.et_verificationcode, code);
        type(regist, R.id.user_name, "王一");
        type(regist, R.id.user_cardNo, "41010519900101123X");
        type(regist, R.id.user_psw, "abc123");
        type(regist, R.id.user_psw_verify, "abc123");
        regist.findViewById(R.id.regist_btn).performClick();
        awaitToast("注册成功");
        assertTrue(regist.isFinishing());
        // A login post confirms the account was really made.
        assertTrue(post(ServerURL.url_login, "username", phone, "password", "abc123").contains("登录成功"));
    }

    @Test
    public void registerRefusesAWrongCodeAndAMismatchedPassword() throws Exception {
        Activity regist = open(RegistActivity.class, null);
        String phone = newPhone();
        String code = askCode(regist, phone);
        type(regist, R.id.user_name, "王二");
        type(regist, R.id.user_cardNo, "410105199001011234");
        type(regist, R.id.user_psw, "abc123");
        type(regist, R.id.user_psw_verify, "abc123");
        // Picks a six-digit code sure to differ from the real one, even when the real one is
        // 000000.
        type(regist, R.id.et_verificationcode, code.equals("000000") ? "111111" : "000000");
        regist.findViewById(R.id.regist_btn).performClick();
        awaitToast("验证码错误!"); // the server checks the code
        type(regist, R.id.et_verificationcode, code);
        type(regist, R.id.user_psw_verify, "abc124");
        regist.findViewById(R.id.regist_btn).performClick();
        // The mismatch is caught on the screen itself before any request, so the toast is already
        // there and needs no wait.
        assertEquals("密码输入不一致!", ShadowToast.getTextOfLatestToast());
        assertFalse(regist.isFinishing());
        // Neither attempt may have made the account.
        assertTrue(post(ServerURL.url_login, "username", phone, "password", "abc123").contains("用户名或密码错误"));

        // the code reaches the phone alone, and a registration without it is refused
        String other = newPhone();
        String[] reply = new String[1];
        // The reply to the code request must not carry the code; it reaches only the SMS output.
        String otherCode = smsCode(other, () -> reply[0] = post(ServerURL.url_chinaSms, "telphone", other));
        assertFalse(reply[0], reply[0].contains(otherCode));
        assertTrue(post(ServerURL.url_regist, "telphone", other, "realName", "王二", "cardNo", "410105199001011234",
                "passWord", "abc123", "sex", "1").contains("验证码错误!"));
    }

    @Test
    public void loginStoresTheUserAndReturnsOk() throws Exception {
        String phone = registered("pw1");
        // Removing the uid lets the test show that login stores a new one.
        crm().removeData("uid");
        Activity login = open(LoginActivity.class, null);
        type(login, R.id.et_username, phone);
        type(login, R.id.et_psw, "pw1");
        login.findViewById(R.id.login_btn).performClick();
        awaitToast("登录成功");
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(phone, shadowOf(login).getResultIntent().getStringExtra("username"));
        assertEquals(phone, crm().loadData("username"));
        assertTrue(crm().loadData("uid").matches("\\d+"));
    }

    @Test
    public void loginWithAWrongPasswordShowsTheServersMessage() throws Exception {
        String phone = loggedIn("right");
        crm().removeData("uid");
        Activity login = open(LoginActivity.class, null);
        assertEquals(phone, text(login, R.id.et_username)); // the last user is filled in
        type(login, R.id.et_psw, "wrong");
        login.findViewById(R.id.login_btn).performClick();
        awaitToast("用户名或密码错误");
        assertFalse(login.isFinishing());
        // A refused login must leave no uid behind.
        assertNull(crm().loadData("uid"));
    }

    @Test
    public void resetPasswordWithAnSmsCode() throws Exception {
        String phone = loggedIn("old");
        Activity login = open(LoginActivity.class, null);
        login.findViewById(R.id.tv_fpsw).performClick();
        Activity reset = follow(login);
        String code = askCode(reset, phone);
        // A reset posted without a code is refused, and the account keeps its password.
        assertTrue(post(ServerURL.url_resetpsw, "telphone", phone, "password", "other").contains("验证码错误!"));
        type(reset, R.id.et_verificationcode, code);
        type(reset, R.id.user_psw, "new");
        type(reset, R.id.user_psw_verify, "new");
        reset.findViewById(R.id.regist_btn).performClick();
        awaitToast("密码已重置");
        assertTrue(reset.isFinishing());
        assertTrue(post(ServerURL.url_login, "username", phone, "password", "new").contains("登录成功"));
    }

    @Test
    public void changePasswordFromTheUserCentre() throws Exception {
        String phone = loggedIn("old");
        Activity user = open(UserActivity.class, null);
        // The second item of the user centre opens the password change screen.
        user.findViewById(R.id.layout_item2).performClick();
        Activity modify = follow(user);
        type(modify, R.id.et_password, "old");
        type(modify, R.id.user_newpassword, "new2");
        type(modify, R.id.user_confirm_password, "new2");
        modify.findViewById(R.id.confirm_btn).performClick();
        awaitToast("密码修改成功");
        assertTrue(modify.isFinishing());
        assertTrue(post(ServerURL.url_login, "username", phone, "password", "new2").contains("登录成功"));
    }

    @Test
    public void changePasswordWithAWrongOldPasswordIsRefused() throws Exception {
        String phone = loggedIn("old");
        Activity modify = open(ModifyPassWordActivity.class, null);
        type(modify, R.id.et_password, "olx");
        type(modify, R.id.user_newpassword, "new2");
        type(modify, R.id.user_confirm_password, "new2");
        modify.findViewById(R.id.confirm_btn).performClick();
        awaitToast("原密码错误");
        assertFalse(modify.isFinishing());
        // After the refusal the old password must still log in.
        assertTrue(post(ServerURL.url_login, "username", phone, "password", "old").contains("登录成功"));
    }

    @Test
    public void userInfoShowsAndSavesTheProfile() throws Exception {
        String phone = loggedIn("pw");
        Activity user = open(UserActivity.class, null);
        assertEquals(phone, text(user, R.id.tv_name));
        user.findViewById(R.id.layout_item1).performClick();
        final Activity info = follow(user);
        // The profile loads from the server after the screen opens, so the test waits for the
        // phone field to fill.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text(info, R.id.user_phone).length() > 0;
            }
        });
        assertEquals(phone, text(info, R.id.user_phone));
        assertEquals("测试", text(info, R.id.user_realname));
        type(info, R.id.user_realname, "测试改");
        info.findViewById(R.id.radio2).performClick();
        info.findViewById(R.id.regist_btn).performClick();
        awaitToast("修改成功");
        assertTrue(info.isFinishing());
        // A new instance loads the profile afresh, so the saved name must come from the server.
        final Activity again = open(UserInfoActivity.class, null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text(again, R.id.user_realname).length() > 0;
            }
        });
        assertEquals("测试改", text(again, R.id.user_realname));
    }

    @Test
    public void userCentreOpensOrdersAndLogsOut() throws Exception {
        loggedIn("pw");
        Activity user = open(UserActivity.class, null);
        user.findViewById(R.id.layout_item3).performClick(); // 我的订单
        Activity orders = follow(user);
        // The orders page is a WebView whose loaded address carries the stored uid.
        String url = shadowOf((WebView) orders.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(ServerURL.url_myorders + "?id=" + crm().loadData("uid"), url);
        assertTrue(post(url).contains("暂无订单"));
        // Logging out finishes the user centre and removes the stored uid.
        user.findViewById(R.id.btn_loginout).performClick();
        assertTrue(user.isFinishing());
        assertNull(crm().loadData("uid"));
    }
}

/*
 * Drives ApiClient and ApkInstaller end to end against StandInServer under Robolectric, checking
 * what the screens' handlers, callbacks and shared preferences receive. Asynchronous answers all
 * land in one queue, fed by a main-looper Handler or by lambdas. next() pumps the main looper
 * while it polls that queue, so each asynchronous call must be followed by next() before the next
 * assertion. Synchronous requests in call() are built from ApiClient's own request builder and
 * HTTP client. smsCode and logIn chain those requests to reach a signed-in state.
 */
package cn.draromex.browser.network;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.draromex.browser.StandInSession;
import cn.draromex.browser.activities.LoginActivity;
import cn.draromex.browser.activities.RecruitActivity;
import cn.draromex.browser.view.UpdatePopupManager;
import cn.draromex.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ApiClient and ApkInstaller against the stand-in server, through the contracts of their callers. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /**
     * Holds every asynchronous answer in arrival order: message codes from the handler, booleans
     * from fetchUserInfo callbacks and paths from downloads. It is never cleared within a test, so
     * an answer one step leaves unread is what the next next() call returns.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private Application app;
    private SharedPreferences prefs;

    /** The codes a screen's handler gets. */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            results.add(msg.what);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Called before every test. The version test calls start() again and reads calls() from
        // what it returns.
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        StandInSession.forgetFileProviderRoots();
        // The store ApiClient writes the login into; the tests read user_mobile, user_id,
        // should_login, score and user_key back from it.
        prefs = PrefsUtils.getPreferences(app);
    }

    /** The next answer, running the main looper meanwhile; null if none came once the client is idle. */
    private Object next() throws InterruptedException {
        // 500 rounds with a 20 ms poll each bound the wait to roughly ten seconds. Past that, the
        // AssertionError below is thrown.
        for (int i = 0; i < 500; i++) {
            // The idle flag is taken before the looper is pumped. An answer posted by a call that
            // had already finished is still drained by the idle() and poll of this same round
            // before null is returned.
            boolean idle = ApiClient.getInstance().getHttpClient().dispatcher().runningCallsCount() == 0;
            // Runs the tasks queued on the main looper; under Robolectric they run only when the
            // test idles it.
            shadowOf(Looper.getMainLooper()).idle();
            Object result = results.poll(20, TimeUnit.MILLISECONDS);
            if (result != null || idle) {
                return result;
            }
        }
        // Reached only when calls kept running through all 500 rounds and nothing arrived.
        throw new AssertionError("no answer");
    }

    /**
     * Runs a request synchronously and parses the whole body as one JSON object, so a body that
     * isn't a JSON object fails with JSONException. A form makes it a POST; null leaves it a GET.
     */
    private JSONObject call(String url, RequestBody form) throws Exception {
        Request.Builder request = ApiClient.getInstance().newRequestBuilder().url(url);
        if (form != null) {
            request.post(form);
        }
        return new JSONObject(ApiClient.getInstance().getHttpClient().newCall(request.build()).execute().body().string());
    }

    /** Asks for a code as the login screens do and reads it from the number's SMS inbox. */
    private String smsCode(String phone) throws Exception {
        // The sign parameter is StringUtils.md5 of the query text Mobile=<number>. A Result of 1
        // means the server accepted the request for a code.
        JSONObject sent = call("https://authapi.example/api/GetAuthCode.ashx?Mobile=" + phone + "&sign=" + StringUtils.md5("Mobile=" + phone), null);
        assertEquals(1, sent.getInt("Result"));
        // Reads the issued code back from the server's per-number inbox, so no test hard-codes it.
        return call("http://sms.example/inbox?mobile=" + phone, null).getString("code");
    }

    private void logIn(String phone) throws Exception {
        // Needs a fresh code on every call. The session test relies on a second login for the same
        // number replacing the first login's user_key.
        ApiClient.validateCode(phone, smsCode(phone), handler, prefs.edit());
        assertEquals(LoginActivity.MSG_LOGIN_SUCCESS, next());
    }

    @Test
    public void loginWithAWrongThenTheRightCode() throws Exception {
        String code = smsCode("13800000001");
        // The wrong code can never equal the real one: it is 000000, or 111111 when the real code
        // happens to be 000000.
        ApiClient.validateCode("13800000001", code.equals("000000") ? "111111" : "000000", handler, prefs.edit());
        assertEquals(LoginActivity.MSG_CODE_ERROR, next());
        ApiClient.validateCode("13800000001", code, handler, prefs.edit());
        assertEquals(LoginActivity.MSG_LOGIN_SUCCESS, next());
        // A successful login stores the number and a non-empty user id, and sets should_login to
        // false.
        assertEquals("13800000001", prefs.getString("user_mobile", ""));
        assertFalse(prefs.getString("user_id", "").isEmpty());
        assertFalse(prefs.getBoolean("should_login", true));
        ApiClient.validateCode("13800000001", code, handler, prefs.edit());
        assertEquals(LoginActivity.MSG_CODE_OVERDUE, next()); // a used code has expired
    }

    @Test
    public void aSessionTakenOverElsewhereSendsToLogin() throws Exception {
        logIn("13800000002");
        // fetchUserInfo answers through a callback, not the handler. The lambda puts its expired
        // flag into the same queue, so false here means the session is live.
        ApiClient.fetchUserInfo(app, (expired, message) -> results.add(expired));
        assertEquals(false, next());
        // Fetching the user info also stored the account's score, 100 from the server.
        assertEquals(100, prefs.getInt("score", 0));
        // Keeps this session's key before logging in again as if from a second device.
        String thisDevice = prefs.getString("user_key", "");
        logIn("13800000002"); // "another device"
        // Puts the older key back, so the next requests speak for the first session, which the
        // second login replaced.
        prefs.edit().putString("user_key", thisDevice).apply();
        ApiClient.fetchUserInfo(app, (expired, message) -> results.add(expired));
        assertEquals(true, next());
        // loadRecruitInfo reports the same expired session, but as a handler code.
        ApiClient.getInstance().loadRecruitInfo(app, handler);
        assertEquals(RecruitActivity.MSG_LOGIN_EXPIRED, next());
    }

    @Test
    public void newsPagesFollowOnFromTheLastDoc() throws Exception {
        // the two requests of RecommendFragment: a refresh by time, then more after the last doc
        JSONArray first = call("http://api.newsapp.example/api/newslist.ashx", new FormBody.Builder().add("channelid", "0")
                .add("time", String.valueOf(System.currentTimeMillis())).add("userid", "").build()).getJSONArray("Data");
        // The last doc of the first page supplies lastdoctime and lastdocid, the cursor the second
        // request pages from.
        JSONObject last = first.getJSONObject(first.length() - 1);
        JSONArray more = call("http://api.newsapp.example/api/newslist.ashx", new FormBody.Builder().add("channelid", "0")
                .add("userid", "").add("lastdoctime", last.getString("date")).add("lastdocid", last.getString("docid")).build())
                .getJSONArray("Data");
        assertTrue(first.length() > 3 && more.length() > 3);
        // The dates are compared as strings; the next page must start strictly older than the last
        // doc of the first.
        assertTrue(more.getJSONObject(0).getString("date").compareTo(last.getString("date")) < 0);
        assertNotEquals(last.getString("docid"), more.getJSONObject(0).getString("docid"));
    }

    @Test
    public void versionCheckOffersAnOptionalOrAForcedUpdateOrGoesOnToTheNotice() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Each case sets the installed version and builds a fresh UpdatePopupManager, whose answer
        // arrives as a handler code. Version 1.0 gets the optional-update code, 0.9 the forced
        // one, and 1.2 the check-failed code.
        assertEquals(UpdatePopupManager.optionalUpdateMsg, checkVersion(activity, "1.0", 1));
        assertEquals(UpdatePopupManager.forceUpdateMsg, checkVersion(activity, "0.9", 0));
        assertEquals(UpdatePopupManager.checkFailedMsg, checkVersion(activity, "1.2", 3));   // up to date
        // The newest request the server recorded must carry ver=1.2, the versionName set last, so
        // the check sends versionName rather than versionCode.
        List<StandInServer.Call> calls = StandInServer.start().calls();
        assertEquals("1.2", calls.get(calls.size() - 1).param("ver"));
    }

    private Object checkVersion(Activity activity, String versionName, int versionCode) throws Exception {
        // Edits Robolectric's package info for this app in place, so the PackageManager reports
        // these values.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = versionName;
        info.versionCode = versionCode;
        // The instance isn't kept; the test then waits on the handler for its answer.
        new UpdatePopupManager(activity, handler, null);
        return next();
    }

    @Test
    public void downloadsAreSavedAndAnApkIsOfferedForInstall() throws Exception {
        // The callback records the path only when it runs on the main thread; otherwise it records
        // a marker string, which then fails the path comparison.
        ApkInstaller.download(app, "http://adx.example/img?w=8&h=8&c=ff0000",
                path -> results.add(Looper.myLooper() == Looper.getMainLooper() ? path : "not on the main thread"));
        File image = new File((String) next());
        // The file name is the URL's last segment with ?, = and & dropped: img?w=8&h=8&c=ff0000
        // becomes imgw8h8cff0000, under pearFiles on external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "pearFiles/imgw8h8cff0000"), image);
        assertEquals("\u0089PNG", new String(Files.readAllBytes(image.toPath()), "ISO-8859-1").substring(0, 4));

        // downloadApk hands back nothing to wait on, so the loop below sleeps 10 ms and idles the
        // looper, up to 500 times, until an activity is started.
        ApkInstaller.downloadApk(app, "http://api.update.example/download/browser-1.2.apk", "browser-1.2.apk", "Browser update");
        Intent install = null;
        for (int i = 0; i < 500 && install == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            // Takes the oldest intent started on the application, or null when there is none yet.
            install = shadowOf(app).getNextStartedActivity();
        }
        // The file is saved under a directory named after the title argument.
        File apk = new File(Environment.getExternalStorageDirectory(), "Browser update/browser-1.2.apk");
        // An APK is a ZIP archive, and ZIP files start with PK.
        assertEquals("PK", new String(Files.readAllBytes(apk.toPath()), "ISO-8859-1").substring(0, 2));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}

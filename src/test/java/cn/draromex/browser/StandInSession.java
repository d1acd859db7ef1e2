package cn.draromex.browser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;

import cn.draromex.browser.activities.LoginActivity;
import cn.draromex.browser.network.ApiClient;
import cn.draromex.browser.network.StringUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;
import pear.cn.imagepicker.bean.ImageItem;
import pear.cn.imagepicker.ui.ImageGridActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** For screen tests against the stand-in: a logged-in user, waiting for answers, a picked picture. */
public final class StandInSession {

    private static final AtomicInteger phones = new AtomicInteger();

    private StandInSession() {
    }

    public static String get(String url) throws Exception {
        return ApiClient.getInstance().getHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    /** Logs a new user in by SMS code as the login screen does (ApiClient.validateCode). */
    public static void logIn(SharedPreferences prefs) throws Exception {
        logIn(prefs, "1370000" + String.format("%04d", phones.incrementAndGet()));
    }

    /** Logs the number in (again: a new session, as from another device). */
    public static void logIn(SharedPreferences prefs, String phone) throws Exception {
        get("https://authapi.example/api/GetAuthCode.ashx?Mobile=" + phone + "&sign=" + StringUtils.md5("Mobile=" + phone));
        String code = new JSONObject(get("http://sms.example/inbox?mobile=" + phone)).getString("code");
        final int[] what = {0};
        ApiClient.validateCode(phone, code, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what[0] = msg.what;
            }
        }, prefs.edit());
        waitFor(() -> what[0] != 0);
        assertEquals(LoginActivity.MSG_LOGIN_SUCCESS, what[0]);
    }

    /**
     * Waits until the config the app asked for at its start (BrowserApp) is stored; the stand-in's
     * holds alt_channel. The class must have started the stand-in before the app (@BeforeClass).
     */
    public static void config(SharedPreferences prefs) throws Exception {
        waitFor(() -> prefs.contains("alt_channel"));
    }

    /** FileProvider keeps the roots it read in a static map, but each test has its own storage folder. */
    public static void forgetFileProviderRoots() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Holds a stand-in route's answer until the test lets it go (up to 10 s). */
    public static void await(CountDownLatch latch) throws IOException {
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Runs the main looper until the condition holds (network answers come on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The image picker's answer (resultCode 1004) with one picked picture file. */
    public static Intent pickedPicture(File picture) throws Exception {
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        ImageItem item = new ImageItem();
        item.path = picture.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        return new Intent().putExtra(ImageGridActivity.EXTRA_RESULT_ITEMS, items);
    }
}

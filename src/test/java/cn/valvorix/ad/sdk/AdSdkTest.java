/*
 * Robolectric tests of the ad SDK against a local StandInServer. setUp starts the server,
 * registers the ad exchange routes and clears the call log. Each test then starts a load or a
 * download-info request with a listener that adds each callback's result to one shared queue.
 * next() pumps the main looper until a result appears, so callbacks posted to the main thread can
 * be asserted in order. The cases cover a bid item reaching the listener, its download URL and its
 * tracking call, and no-ad answers for an unknown position, a GDT slot and an empty list. They
 * also cover an item without a download URL failing exactly once, and an app link keeping its
 * case.
 */
package cn.valvorix.ad.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import cn.draromex.standin.AdExchange;
import cn.draromex.standin.StandInServer;
import cn.valvorix.ad.sdk.listener.AbstractNativeExpressAdListener;
import cn.valvorix.ad.sdk.listener.DownloadAdListener;
import cn.valvorix.ad.sdk.listener.DownloadInfoListener;

import com.google.gson.Gson;
import com.qq.e.ads.cfg.GDTAD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {

    private StandInServer server;
    /**
     * A thread-safe queue, so a listener can add from any thread; entries are the loaded list, a
     * URL, "failed", or "noad"/"fail" plus the code.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        AdExchange.register(server);
        // Empties the call log so that tracked() sees only calls made during the current test.
        server.clearCalls();
    }

    /** Runs the main looper until a listener reports. */
    private Object next() throws InterruptedException {
        // Up to 500 rounds, each an idle plus a 20 ms poll, so next() gives up with "no callback"
        // after at least about 10 seconds.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object result = results.poll(20, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        }
        throw new AssertionError("no callback");
    }

    private DownloadInfoListener downloadInfoListener() {
        return new DownloadInfoListener() {
            @Override
            public void onSuccess(String url) {
                results.add(url);
            }

            @Override
            public void onFailed() {
                results.add("failed");
            }
        };
    }

    private AbstractNativeExpressAdListener nativeExpressListener() {
        // Only onNoAD is recorded, so a native-express load that reaches any other callback leaves
        // the queue empty and next() times out.
        return new AbstractNativeExpressAdListener() {
            @Override
            public void onNoAD(int code) {
                results.add("noad " + code);
            }
        };
    }

    private DownloadAdListener downloadListener() {
        return new DownloadAdListener() {
            @Override
            public void onADLoaded(List<DownloadItem> list) {
                results.add(list);
            }

            @Override
            public void onNoAD(int code) {
                results.add("noad " + code);
            }

            @Override
            public void onADLoadFail(int code) {
                results.add("fail " + code);
            }
        };
    }

    @Test
    public void bidItemReachesListenerAndItsClickAndTrackingGoOut() throws Exception {
        new DownloadAD(RuntimeEnvironment.getApplication(), "306", downloadListener()).loadAD();
        // The first result must be the loaded list; the cast fails if a "noad" or "fail" string
        // arrives instead.
        List<?> items = (List<?>) next();
        assertEquals("9001-a", ((DownloadItem) items.get(0)).getOnlyID());

        DownloadAD.getDownloadInfo("9001-a", downloadInfoListener());
        assertEquals("http://adx.example/apk/notes9001.apk", next());

        DownloadAD.reportDownloadStatus("9001-a", 1);
        // The click id is read from the item the SDK stored under its only id after the status
        // report.
        String clickId = SdkContext.dm.get("9001-a").getClickID();
        // Polls up to 250 times with 20 ms sleeps, about 5 seconds, since nothing here waits for
        // the tracking request to go out.
        for (int i = 0; i < 250 && !tracked(clickId); i++) {
            Thread.sleep(20);
        }
        assertTrue(tracked(clickId));
    }

    private boolean tracked(String clickId) {
        // Iterates the server's call list while holding that list's monitor.
        synchronized (server.calls()) {
            for (StandInServer.Call call : server.calls()) {
                // A call counts only if it is to /track with ev "1" and the same clickid; the
                // constant-first equals calls give false, not an exception, when ev is missing.
                if (call.path.equals("/track") && "1".equals(call.param("ev")) && clickId.equals(call.param("clickid"))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void noAdAnswerReachesOnNoAD() throws Exception {
        new DownloadAD(RuntimeEnvironment.getApplication(), "no-such-position", downloadListener()).loadAD();
        assertEquals("noad 1000", next());
    }

    @Test
    public void gdtSlotFillsGdtConfigAndEndsInOnNoAD() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new NativeExpressAD(activity, "YOUR_GDT_POS_ID", nativeExpressListener()).loadAD();
        // The GDT slot is expected to end in code 5004, and the load is expected to have set
        // GDTAD.PKG_NAME to the app's package.
        assertEquals("noad 5004", next());
        assertEquals("cn.draromex.browser", GDTAD.PKG_NAME);
    }

    @Test
    public void anEmptyAdListEndsInOnNoAD() throws Exception {
        // This route answers the bid with code 0 and an empty adItems list; re-registering the
        // exchange in finally puts the normal bid route back for the tests that follow.
        server.route("sdk.adsdk.example", "/api/Bid.ashx", call -> StandInServer.Reply.json("{\"code\":0,\"message\":\"ok\",\"adItems\":[]}"));
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            new NativeExpressAD(activity, "YOUR_AD_POS_ID", nativeExpressListener()).loadAD();
            assertEquals("noad 1000", next());
        } finally {
            AdExchange.register(server);
        }
    }

    /** An item with no download URL, of the SDK's own type (2) and of another: one failure each. */
    @Test
    public void anItemWithoutADownloadUrlFailsOnce() throws Exception {
        // Neither JSON item has a download URL: the first has type 2 and the second type 1, so
        // both types are checked to fail.
        for (String item : new String[]{"{\"onlyID\":\"own-no-url\",\"type\":2}", "{\"onlyID\":\"gdt-no-url\",\"type\":1}"}) {
            DownloadItem downloadItem = new Gson().fromJson(item, DownloadItem.class);
            SdkContext.dm.save(downloadItem);
            DownloadAD.getDownloadInfo(downloadItem.getOnlyID(), downloadInfoListener());
            assertEquals("failed", next());
            // After the failure, waits 200 ms and requires the queue to be empty, so a second
            // callback of either kind fails the test.
            Thread.sleep(200);
            assertNull(results.poll());
        }
    }

    @Test
    public void anAppLinkKeepsTheCaseOfItsPathAndQuery() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // onPageStarted is called directly with a mixed-case app-scheme URL, and the test expects
        // an activity start whose data string is exactly that URL.
        new IntentWebViewClient(activity).onPageStarted(new WebView(activity), "notesapp://Open/Note?id=AbC", null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("notesapp://Open/Note?id=AbC", intent.getDataString());
    }
}

/*
 * Drives RecruitActivity under Robolectric against a StandInServer in three tests. The first taps
 * the tabs while the recruit-info request is held open. The second follows the logged-in user's
 * invite card and QR code and saves the card to the gallery. The third checks the individuation
 * tab's pager after its fragment is detached and attached again. The Gallery shadow replaces
 * insertImage for the whole class and records the path it gets, which the save test compares with
 * the media-scanner broadcast.
 */
package cn.draromex.browser.activities;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.draromex.browser.R;
import cn.draromex.browser.Screens;
import cn.draromex.browser.StandInSession;
import cn.draromex.browser.fragments.IndividuationFragment;
import cn.draromex.browser.fragments.QrCodeFragment;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.standin.AppServer;
import cn.draromex.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static cn.draromex.browser.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecruitActivityTest.Gallery.class)
public class RecruitActivityTest {

    /** The device's gallery: Robolectric can't decode an image file for MediaStore, so this one takes the file's path. */
    @Implements(MediaStore.Images.Media.class)
    public static class Gallery {
        /**
         * Path from the latest insertImage call; static because the shadowed method is static, so
         * the test reads it as Gallery.added.
         */
        static String added;

        @Implementation
        protected static String insertImage(ContentResolver resolver, String imagePath, String name, String description) {
            added = imagePath;
            // Returns a fixed, non-null content URI in place of a real insert, so the caller sees
            // a successful save.
            return "content://media/external/images/media/1";
        }
    }

    @After
    public void closeScreens() {
        Screens.close();
    }

    // the tabs tapped before the recruit info came: the pages come with it (here the default ones of no network)
    @Test
    public void theTabsBeforeTheRecruitInfoWaitForIt() throws Exception {
        StandInServer server = StandInServer.start();
        CountDownLatch tapped = new CountDownLatch(1);
        // The recruit-info request from any host blocks on the latch until all three taps are
        // done. It then gets a 500 with an empty body.
        server.route("*", "/api/RecruitInfo.ashx", call -> {
            StandInSession.await(tapped);
            return new StandInServer.Reply(500, "text/plain", new byte[0]);
        });
        try {
            final RecruitActivity activity = Robolectric.setupActivity(RecruitActivity.class);
            // Taps QR code, individuation, QR code in turn while the recruit info is still
            // pending.
            for (int tab : new int[]{R.id.recruit_fragment_QR_code, R.id.recruit_fragment_individuation, R.id.recruit_fragment_QR_code}) {
                activity.findViewById(tab).performClick();
            }
            tapped.countDown();
            // Once the reply is released, the content slot must hold an IndividuationFragment. The
            // count of exactly one fragment shows that none of the early taps left a QR tab
            // behind.
            waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.recruit_fragment_content) instanceof IndividuationFragment);
            assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        } finally {
            // Inside finally, so the server is handed to AppServer.register even when an assertion
            // above fails.
            AppServer.register(server);
        }
    }

    @Test
    public void myRecruitsShowTheInviteCardsAndQrCodeAndSaveTheCard() throws Exception {
        StandInServer.start();
        StandInSession.logIn(PrefsUtils.getPreferences(RuntimeEnvironment.getApplication()));
        // Saving the card later writes an image file, so the write permission is granted before
        // the screens open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SparrowActivity main = Screens.main();   // the home's recruit tile, after its rules page the first time
        main.findViewById(R.id.home_recruit_rl).performClick();
        // The first tile tap opens the rules page as MissionActivity; only the second reaches
        // RecruitActivity, whose started intent builds the activity below.
        Screens.next(main, MissionActivity.class);
        main.findViewById(R.id.home_recruit_rl).performClick();
        final RecruitActivity activity = Robolectric.buildActivity(RecruitActivity.class, Screens.next(main, RecruitActivity.class)).setup().get();
        // The first tab is added only after the recruit info arrives, so the card is read once the
        // content slot is filled.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.recruit_fragment_content) != null);
        View screen = activity.getWindow().getDecorView();
        // The invite code is R followed by the user id, e.g. id 42 gives R42; the card and the QR
        // tab must both show it.
        String code = "R" + PrefsUtils.getUserId(activity);
        assertEquals(PrefsUtils.getPreferences(activity).getString("user_name", "?"),
                ((TextView) screen.findViewById(R.id.individuation_user_name)).getText().toString());
        assertEquals(code, ((TextView) screen.findViewById(R.id.individuation_my_code_tv2)).getText().toString());
        ImageView cardCode = (ImageView) screen.findViewById(R.id.individuation_user_share_code);
        assertEquals(View.VISIBLE, cardCode.getVisibility());
        assertNotNull(cardCode.getDrawable());

        activity.findViewById(R.id.recruit_fragment_QR_code).performClick();
        // Runs the queued fragment transaction so the QR tab is added and shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> tabs = activity.getSupportFragmentManager().getFragments();
        // The QR tab was added after the individuation tab, so it is the last fragment in the
        // list.
        QrCodeFragment qrTab = (QrCodeFragment) tabs.get(tabs.size() - 1);
        assertTrue(qrTab.isVisible());
        ImageView qr = (ImageView) qrTab.getView().findViewById(R.id.qr_code_image);
        assertEquals(View.VISIBLE, qr.getVisibility());
        assertNotNull(qr.getDrawable());
        assertEquals(code, ((TextView) qrTab.getView().findViewById(R.id.qr_code_number)).getText().toString());
        activity.findViewById(R.id.recruit_fragment_individuation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Switching back must make the first fragment, the individuation tab, visible again.
        assertTrue(((IndividuationFragment) tabs.get(0)).isVisible());

        // A long press on the first card page opens the save popup, whose OK button starts the
        // save.
        screen.findViewById(R.id.individuation_pager_one).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow save = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(save.isShowing());
        save.getContentView().findViewById(R.id.download_qr_code_ok).performClick();
        // The save completes asynchronously, and its success toast is the signal to check the
        // results.
        waitFor(() -> "保存图片成功".equals(ShadowToast.getTextOfLatestToast()));
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The latest broadcast must be a media-scanner scan of the exact path passed to
        // insertImage, and that file must hold data.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Gallery.added, scan.getData().getPath());
        assertTrue(new File(Gallery.added).length() > 0);
    }

    @Test
    public void individuationTabMadeAgainHasItsThreePages() throws Exception {
        StandInServer.start();
        StandInSession.logIn(PrefsUtils.getPreferences(RuntimeEnvironment.getApplication()));
        final RecruitActivity activity = Robolectric.buildActivity(RecruitActivity.class).setup().get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.recruit_fragment_content) != null);
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.recruit_fragment_content);
        // Detaching and then attaching with commitNow destroys and rebuilds the tab's view at
        // once, so the pager read next belongs to the new view.
        activity.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.individuation_view_pager);
        // The rebuilt pager must again have all three pages rather than an empty adapter.
        assertEquals(3, pager.getAdapter().getCount());
    }
}

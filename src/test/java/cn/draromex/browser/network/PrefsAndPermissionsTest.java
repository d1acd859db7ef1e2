/*
 * Checks three helpers under Robolectric. PrefsUtils and AppState must share one SharedPreferences
 * store, and clearUserInfo removes only the user's entries. PermissionUtils lists denied
 * permissions in a fixed order and drops each one once it is granted. TimeUtils treats a missing
 * or unparsable time stamp as long past.
 */
package cn.draromex.browser.network;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;

import cn.draromex.browser.controllers.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrefsAndPermissionsTest {

    /**
     * A new test instance gets the application afresh, so each test starts with no permissions
     * granted.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void oneStoreForUserKeysAndBrowserSettingsAndSignOutForgetsTheUser() {
        // Written the way PhoneBindActivity stores a signed-in user.
        PrefsUtils.getPreferences(app).edit()
                .putString("user_id", "42").putString("user_key", "k").putString("user_mobile", "13812345678")
                .putBoolean("should_login", false).apply();
        // Written through PrefsUtils and read through AppState: the key shows up only if both use
        // the same store.
        SharedPreferences settings = AppState.getInstance().getPreferences();
        assertEquals("k", settings.getString("user_key", ""));
        // And the other way round: a browser setting written through AppState is visible through
        // PrefsUtils.
        settings.edit().putString("BrowserUserAgent", "ua").apply();
        assertEquals("ua", PrefsUtils.getPreferences(app).getString("BrowserUserAgent", ""));
        assertEquals("42", PrefsUtils.getUserId(app));
        assertEquals("13812345678", PrefsUtils.getUserAccount(app));

        // Afterwards user_id and user_mobile read as empty, user_key is absent and should_login is
        // true again. BrowserUserAgent in the same store survives.
        PrefsUtils.clearUserInfo(app);
        assertEquals("", PrefsUtils.getUserId(app));
        assertEquals("", PrefsUtils.getUserAccount(app));
        assertFalse(settings.contains("user_key"));
        assertTrue(settings.getBoolean("should_login", false));
        assertEquals("ua", settings.getString("BrowserUserAgent", ""));
    }

    @Test
    public void deniedListShrinksAsPermissionsAreGranted() {
        PermissionUtils permissions = PermissionUtils.getInstance();
        // With nothing granted, all four appear in this order, and getMissingPermissions also
        // counts four.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA),
                Arrays.asList(permissions.getDeniedPermissions(app)));
        assertEquals(4, permissions.getMissingPermissions(app).length);

        // Granting two of them leaves the other two, still in their order.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION},
                permissions.getDeniedPermissions(app));
        // The share list asks for reading storage, which is still denied even though writing was
        // granted.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                permissions.getDeniedSharePermissions(app));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(0, permissions.getDeniedPermissions(app).length);
        // Once nothing is missing, getDeniedPermissions gives an empty array but
        // getMissingPermissions gives null.
        assertNull(permissions.getMissingPermissions(app));
    }

    @Test
    public void aMissingTimeStampIsLongPastAndANewOneIsNow() {
        // An empty stamp counts as at least 1800 seconds ago, and an unparsable one as over 12
        // hours ago.
        assertTrue(TimeUtils.getSecondsSince("") >= 1800);
        assertTrue(TimeUtils.getHoursSince("garbage") > 12);
        // A stamp from getCurrentTime reads back as 0 or 1 second ago; the one-second slack covers
        // a second boundary crossed between the two calls.
        long since = TimeUtils.getSecondsSince(TimeUtils.getCurrentTime());
        assertTrue(since >= 0 && since <= 1);
    }
}

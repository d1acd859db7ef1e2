package cn.draromex.browser.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings the browser reads from the default preferences (history, zoom, user agent,
 * cookies, form data, passwords), and the way to the About and Introduce pages.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(cn.draromex.browser.R.xml.settings);
    }
}

/*
 * Stand-in for the camera QR scanner screen (cn.hugo.android.scanner.CaptureActivity). The camera
 * is a device that can't be had: the text it would read comes in the extra EXTRA_SCANNED_TEXT, and
 * the screen returns it as extra "result" (RESULT_OK), or closes with RESULT_CANCELED without it.
 */
package cn.hugo.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    public static final String EXTRA_SCANNED_TEXT = "scanned_text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(EXTRA_SCANNED_TEXT);
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("result", text));
        }
        finish();
    }
}

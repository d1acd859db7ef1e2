/*
 * Fills a form from the intent's extras and, on save, writes it through BookmarksProviderWrapper;
 * the id read in onCreate decides both the heading and whether save inserts or updates.
 */
package cn.draromex.browser.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.draromex.browser.R;
import cn.draromex.browser.providers.BookmarksProviderWrapper;

/**
 * Adds a bookmark (EXTRA_ID_BOOKMARK_ID -1, e.g. the current page) or edits the bookmark of that
 * id, from the title and url extras. Saving sets RESULT_OK.
 */
public class EditBookmarkActivity extends Activity {

    private EditText titleEdit;
    private EditText urlEdit;
    private long bookmarkId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bm_edit_bookmark);
        // A missing extra also yields -1, so an intent without an id always adds rather than
        // edits.
        bookmarkId = getIntent().getLongExtra("EXTRA_ID_BOOKMARK_ID", -1);
        titleEdit = (EditText) findViewById(R.id.bm_edit_title);
        urlEdit = (EditText) findViewById(R.id.bm_edit_url);
        titleEdit.setText(getIntent().getStringExtra("EXTRA_ID_BOOKMARK_TITLE"));
        urlEdit.setText(getIntent().getStringExtra("EXTRA_ID_BOOKMARK_URL"));
        ((TextView) findViewById(R.id.bm_edit_heading)).setText(bookmarkId == -1 ? R.string.bm_edit_add : R.string.bm_edit_edit);

        findViewById(R.id.bm_edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.bm_edit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Both fields are trimmed first, so a url of only spaces counts as empty; the title may be
     * empty.
     */
    private void save() {
        String title = titleEdit.getText().toString().trim();
        String url = urlEdit.getText().toString().trim();
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, R.string.bm_edit_url_empty, Toast.LENGTH_SHORT).show();
            // Returning here keeps the screen open with the user's text so the url can be
            // corrected.
            return;
        }
        if (bookmarkId == -1) {
            BookmarksProviderWrapper.addBookmark(getContentResolver(), title, url, null, false);
        } else {
            BookmarksProviderWrapper.updateBookmark(getContentResolver(), bookmarkId, title, url);
        }
        // Cancel finishes without setting a result, so callers see RESULT_CANCELED there and
        // RESULT_OK only after a save.
        setResult(RESULT_OK);
        finish();
    }
}

/*
 * Extends SimpleCursorAdapter. The base bindView copies the from columns into the to views through
 * setViewText, which is overridden here to colour the first case-insensitive match of searchText.
 * This bindView then hides the url and the fill button on search rows and wires the button to the
 * handler. setSearchText affects only rows bound after the call.
 */
package cn.draromex.browser.model.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import cn.draromex.browser.R;

import java.util.Locale;

/**
 * The URL suggestion rows (title, url) with the typed text highlighted. A search row (url
 * "search_result") shows only its title. The fill button of a page row sends message 501 with the
 * url to the search view's handler, which puts it into the address field.
 */
public class UrlSuggestionAdapter extends SimpleCursorAdapter {

    public static final int MSG_FILL_URL = 501;

    private Handler handler;
    private String searchText;
    private int highlightColor;

    public UrlSuggestionAdapter(Context context, Handler handler, int layout, Cursor c, String[] from, int[] to, String searchText) {
        // Flag 0 registers no content observer, so the cursor's data is not requeried
        // automatically.
        super(context, layout, c, from, to, 0);
        this.handler = handler;
        this.searchText = searchText;
        this.highlightColor = context.getResources().getColor(R.color.bm_highlight);
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    @Override
    public void setViewText(TextView v, String text) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (!TextUtils.isEmpty(searchText)) {
            // Both strings are lowered with Locale.ROOT so the match ignores case, and the span
            // covers searchText's length. For example, the title "Example News" with the search
            // "news" gives start 8 and a span of 8 to 12.
            int start = spannable.toString().toLowerCase(Locale.ROOT).indexOf(searchText.toLowerCase(Locale.ROOT));
            if (start >= 0) {
                spannable.setSpan(new ForegroundColorSpan(highlightColor), start, start + searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        v.setText(spannable);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        // This is read after super.bindView, from the same cursor row that was just bound.
        final String url = cursor.getString(cursor.getColumnIndex("URL_SUGGESTION_URL"));
        int pageRow = "search_result".equals(url) ? View.GONE : View.VISIBLE;
        view.findViewById(R.id.AutocompleteUrl).setVisibility(pageRow);
        View fillButton = view.findViewById(R.id.bm_autocomplete_fill);
        fillButton.setVisibility(pageRow);
        // The listener is set on every bind, even when the button is hidden, so a recycled row's
        // button sends the current url.
        fillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.obtainMessage(MSG_FILL_URL, url).sendToTarget();
            }
        });
    }
}

package cn.draromex.browser.network;

import android.content.Context;
import android.widget.Toast;

/**
 * The tip shown when loading more news brings nothing.
 */
public final class TipUtil {

    private TipUtil() {
    }

    public static void showTip(Context context) {
        if (context != null) {
            Toast.makeText(context, "没有更多新闻了", Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Callback delivering either a JSON array result or a code with a message.
 */
package cn.draromex.browser.callback;

import org.json.JSONArray;

public interface JsonCallback {
    void onJsonArray(JSONArray json);

    /*
     * code可以为0, 可添加自定义code
     */
    void onCodeMessage(int code, String message);
}

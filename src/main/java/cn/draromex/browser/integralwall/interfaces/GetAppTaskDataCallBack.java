/*
 * Callback that receives fetched app task data as a JSON array, or an integer failure type.
 */
package cn.draromex.browser.integralwall.interfaces;

import org.json.JSONArray;

public interface GetAppTaskDataCallBack {
    void loadSuccess(JSONArray jsonArray);
    void loadFailure(int type);
}

/*
 * Shows a centered confirm dialog for logging out and, on confirmation, calls a logout endpoint
 * and stores the returned account state in shared preferences. The constructor sizes the dialog
 * from the screen and builds the window once. The OK button runs logout, which checks
 * connectivity, fetches a ticket through ApiClient and passes the result to requestLogout.
 * requestLogout signs the query, sends it asynchronously with OkHttp and reports the outcome to
 * the caller's Handler with UserCenterActivity's message codes. The dialog closes as soon as the
 * request starts, so results arrive only through the Handler.
 */
package cn.draromex.browser.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.draromex.browser.R;
import cn.draromex.browser.activities.UserCenterActivity;
import cn.draromex.browser.callback.ShareCallback;
import cn.draromex.browser.model.bean.DeviceBean;
import cn.draromex.browser.network.ApiClient;
import cn.draromex.browser.network.NetworkUtils;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.browser.network.StringUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：退出登陆弹框
 */
public class LogoutPopup {

    private UserCenterActivity activity;
    private int width;
    private int height;
    private PopupWindow popupWindow;
    private RelativeLayout backLayout;
    private Button okButton;
    private Button cancelButton;
    /**
     * It receives MSG_LOGOUT_SUCCESS or MSG_LOGOUT_FAILED from the OkHttp callback, so the owner
     * can react on the Handler's own thread.
     */
    private Handler handler;

    public LogoutPopup(UserCenterActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // For example, on a 1080-pixel-wide screen the dialog box is (int)(1080 * 0.75) = 810
        // pixels wide.
        width = (int) (screenWidth * 0.75);
        height = (int) (screenHeight * 0.5);
        // initView reads width, so it must run after the sizes are computed.
        initView(activity);
    }

    private void initView(UserCenterActivity activity) {
        View menuView = LayoutInflater.from(activity).inflate(R.layout.pop_exit_layout, null);

        RelativeLayout popLayout = (RelativeLayout) menuView.findViewById(R.id.relative_exit_window);
        // The cast assumes the box's parent in the inflated layout is a RelativeLayout.
        // CENTER_IN_PARENT then centers the box in the full-screen window.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                popLayout.getLayoutParams();
        layoutParams.width = width;
        // The box height comes from a dimension resource, not from the screen-based height field.
        layoutParams.height = (int) activity.getResources().
                getDimension(R.dimen.popmene_exit_hei);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        popLayout.setLayoutParams(layoutParams);
        popLayout.setBackgroundResource(R.drawable.pop_update_shape);

        // The window fills the screen and the sized box sits centered inside it. FILL_PARENT is
        // the older name for MATCH_PARENT.
        popupWindow = new PopupWindow(menuView, RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        bindButtons(menuView);
    }

    /**
     * 绑定点击事件
     *
     * @param menuView
     */
    private void bindButtons(View menuView) {
        okButton = (Button) menuView.findViewById(R.id.button_exit_ok);
        cancelButton = (Button) menuView.findViewById(R.id.button_exit_cancel);
        backLayout = (RelativeLayout) menuView.findViewById(R.id.iv_exit_back);

        // The back area, cancel and OK all close the dialog. Only OK also starts the logout
        // request.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogoutPopup.this.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogoutPopup.this.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // logout only starts asynchronous work, so dismissing right after it does not stop
                // the request.
                logout();
                LogoutPopup.this.dismiss();
            }
        });
    }

    /**
     * 显示
     */
    public void show(View view) {
        // Focus is set again before each show so the window takes key and touch focus.
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        popupWindow.update();
    }

    /**
     * 关闭
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * 请求退出登陆
     */
    private void logout() {
        // Without a connection, no ticket is fetched and no request is sent. The Handler gets no
        // message, and only the toast reports the problem.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }

        // The callback forwards signInfo, ticket and errInfo unchanged. errInfo is not sent as a
        // parameter; it is used only as a suffix in the signature.
        ApiClient.fetchTicket(activity.getApplicationContext(), new ShareCallback() {
            @Override
            public void onShare(String signInfo, String ticket, String errInfo, Context context) {
                requestLogout(signInfo, ticket, errInfo);
            }
        });
    }

    /**
     * 请求退出登录接口
     *
     * @param signInfo  恒为sid
     * @param ticket    ticket
     * @param errInfo   签名附加串
     */
    private void requestLogout(String signInfo, String ticket, String errInfo) {
        // The editor is created before the request so the response callback can write to it.
        // Nothing is saved unless the success path reaches apply.
        final SharedPreferences.Editor preferenceEditor = PrefsUtils.getPreferences(activity.getApplicationContext()).edit();

        OkHttpClient client = ApiClient.getInstance().getHttpClient();
        StringBuilder url = new StringBuilder("https://authapi.appservice.example/api/Logout.ashx");
        url.append("?sid=").append(signInfo);
        url.append("&ticket=").append(ticket);
        url.append("&phonedid=").append(DeviceBean.getInstance().getPhoneDid());
        url.append("&devicetoken=").append(DeviceBean.getInstance().getDeviceToken());
        // sign is the MD5 of the same key=value string as the query, with the original device
        // token in place of getDeviceToken and errInfo appended. For example,
        // sid=S&ticket=T&phonedid=P&devicetoken=D followed by errInfo is what gets hashed.
        url.append("&sign=").append(StringUtils.md5("sid=" + signInfo
                + "&ticket=" + ticket
                + "&phonedid=" + DeviceBean.getInstance().getPhoneDid()
                + "&devicetoken=" + DeviceBean.getInstance().getDeviceTokenOriginal() + errInfo));

        // enqueue runs these callbacks on an OkHttp worker thread, so results go to the Handler
        // instead of touching views.
        client.newCall(ApiClient.getInstance().newRequestBuilder().url(url.toString()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network or I/O failures report MSG_LOGOUT_FAILED.
                handler.sendEmptyMessage(UserCenterActivity.MSG_LOGOUT_FAILED);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    // A Result of 1 takes the success path; any other value reports failure. A
                    // missing key throws JSONException, which is only printed, so no message is
                    // sent.
                    int state = object.getInt("Result");
                    if (state == 1) {
                        JSONArray array = object.getJSONArray("Data");
                        // If Data is empty or its first element is null, nothing is saved and no
                        // message is sent.
                        if (array != null && array.length() != 0) {
                            JSONObject subObject = array.getJSONObject(0);
                            if (subObject != null) {
                                // The first Data element supplies the new id, nickname, score,
                                // amount, user type and message count, which replace the stored
                                // values.
                                String userId = subObject.getString("userid");
                                String nicekname = subObject.getString("nicekname");
                                int score = subObject.getInt("score");
                                double amount =  subObject.getDouble("amount");
                                int usertype = subObject.getInt("usertype");
                                int msgcount = subObject.getInt("msgcount");
                                preferenceEditor.putString("user_id", userId);
                                preferenceEditor.putString("guest_name", nicekname);
                                preferenceEditor.putInt("score", score);
                                preferenceEditor.putInt("usertype", usertype);
                                // amount is stored as a string, and ToolMenuPopup parses it back
                                // with Double.parseDouble.
                                preferenceEditor.putString("amount", String.valueOf(amount));
                                preferenceEditor.putInt("msgcount", msgcount);
                                // Clearing the name, sid, key and mobile and setting should_login
                                // to true puts the stored state back into the logged-out form that
                                // ToolMenuPopup checks.
                                preferenceEditor.putString("user_name", "");
                                preferenceEditor.putString("user_sid", "");
                                preferenceEditor.putString("user_sid", "");
                                preferenceEditor.putString("user_key", "");
                                preferenceEditor.putString("user_mobile", "");
                                preferenceEditor.putBoolean("should_login", true);
                                // apply writes in the background, and the success message is sent
                                // right after it.
                                preferenceEditor.apply();
                                handler.sendEmptyMessage(UserCenterActivity.MSG_LOGOUT_SUCCESS);
                            }
                        }
                    } else {
                        handler.sendEmptyMessage(UserCenterActivity.MSG_LOGOUT_FAILED);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

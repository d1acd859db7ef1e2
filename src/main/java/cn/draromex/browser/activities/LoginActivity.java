/*
 * Runs the sign-in screen, which offers login by phone number plus SMS code, or login by
 * authorizing through one of three third-party platforms. A Timer countdown and the OkHttp
 * callbacks post message codes to the single Handler built in initData, and that Handler updates
 * the get-code button, shows toasts and closes the progress dialog on the main thread. Third-party
 * login runs from startThirdPartyAuth to authListener and handleAuthResult, then to a server call
 * whose Sid, Key and Ticket are passed to ApiClient.loginByTicket. Phone login goes through
 * ApiClient.validateCode. On success, the handler picks the next screen from fromType and closes
 * this one.
 */
package cn.draromex.browser.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.draromex.browser.R;
import cn.draromex.browser.model.bean.DeviceBean;
import cn.draromex.browser.network.ApiClient;
import cn.draromex.browser.network.NetworkUtils;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.browser.network.StatusBarUtils;
import cn.draromex.browser.network.StringUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends Activity {

    /**
     * Values for the fromType extra read in onCreate; the success case in handleMessage uses them
     * to choose where to go after login.
     */
    public static final int FROM_USER_CENTER = 0;
    public static final int FROM_TREASURE = 1;
    public static final int FROM_SIGN_IN = 2;

    /**
     * 返回请求用户登录的页面，即返回来的页面
     **/
    public static final int RESULT_FROM_LOGIN = 20;

    /**
     * Message codes posted to handler, each matched by one case in handleMessage; the values must
     * stay distinct because duplicate case labels would not compile.
     */
    public static final int MSG_COUNTDOWN_TICK = 3;
    public static final int MSG_COUNTDOWN_END = 4;
    public static final int MSG_PHONE_ERROR = 5;
    public static final int MSG_CODE_ERROR = 6;
    public static final int MSG_PHONE_INVALID = 7;
    public static final int MSG_CODE_OVERDUE = 8;
    public static final int MSG_LOGIN_SUCCESS = 9;
    public static final int MSG_LOGIN_FAILURE = 10;
    public static final int MSG_CODE_TIMEOUT = 11;
    public static final int MSG_THIRD_PARTY_FAILURE = 12;
    public static final int MSG_SERVER_MESSAGE = 13;
    public static final int MSG_LOGIN_FAILURE_SERVICE = 14;
    public static final int MSG_GET_CODE_SUCCESS = 15;
    public static final int MSG_GET_CODE_FAILURE = 16;
    public static final int MSG_SERVER_MESSAGE_TEXT = 17;

    public static final int MSG_AUTH_FAILURE = 18;
    public static final int MSG_AUTH_CANCEL = 19;

    /**
     * Set from the fromType extra in onCreate. Besides the three FROM_ values, RESULT_FROM_LOGIN
     * (20) is also accepted: it makes a successful login set a result instead of opening another
     * screen. Any other value only closes this screen.
     */
    public int fromType;
    /**
     * Countdown for the get-code button in milliseconds. It is set to 60000 in initData and again
     * after each finished countdown, and the handler lowers it by countdownInterval on each tick
     * it shows.
     */
    int remainingMillis;
    /**
     * Both the timer period and the amount taken from remainingMillis per tick, so 60000 / 1000
     * gives 60 ticks.
     */
    int countdownInterval = 1000;
    UMShareAPI shareApi;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Created anew by each requestAuthCode call and cancelled when the handler processes
     * MSG_COUNTDOWN_END.
     */
    Timer countdownTimer;
    /**
     * 请求点击登录按钮后，进程等待框
     **/
    ProgressDialog progressDialog;
    private EditText phoneEditText;
    private EditText codeEditText;
    /**
     * 返回点击按钮
     **/
    private RelativeLayout backButton;
    private Button loginButton;
    private ImageView qqIcon;
    private ImageView wechatIcon;
    private ImageView weiboIcon;
    private TextView errorText;
    private TextView getCodeView;

    private boolean phoneValid = false;
    /**
     * 第三方登录类型：qq,weibo,weixin
     **/
    String loginType = "";
    /**
     * Created in initData, which runs from onCreate on the main thread, so its messages are
     * handled there; background callbacks reach the views through it.
     */
    private Handler handler;

    /** 授权监听器 */
    UMAuthListener authListener;

    /**
     * 初始化参数
     */
    private void initData() {
        // One editor serves every preference write in this class, and it is also passed to
        // ApiClient.validateCode and ApiClient.loginByTicket.
        prefs = PrefsUtils.getPreferences(getApplicationContext());

        prefsEditor = prefs.edit();
        // The get-code button stays locked for 60 seconds after a request.
        remainingMillis = 1000 * 60;

        shareApi = UMShareAPI.get(this);

        // Receives the result of shareApi.getPlatformInfo. Completion hands the data to
        // handleAuthResult, while errors and cancels post messages so the handler can show a toast
        // and close the progress dialog opened in startThirdPartyAuth.
        authListener = new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                handleAuthResult(platform, data);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                handler.sendEmptyMessage(LoginActivity.MSG_AUTH_FAILURE);
                Log.i("ONERROR", throwable.toString());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
                handler.sendEmptyMessage(LoginActivity.MSG_AUTH_CANCEL);
            }
        };

        /** 消息回调处理 */
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Besides the codes this class posts itself, the handler is passed to
                // ApiClient.validateCode, ApiClient.loginByTicket and StatusBarUtils.sendMessage,
                // so cases with no sender here can arrive from those.
                switch(msg.what) {
                    case MSG_COUNTDOWN_TICK:
                        // The first tick disables the button so no second countdown or code
                        // request can start while one runs; later ticks skip this.
                        if(getCodeView.isEnabled()) {
                            getCodeView.setEnabled(false);
                            getCodeView.setTextColor(getResources().getColor(R.color.defaultTextColor));
                        }
                        // Shows the seconds before subtracting. With remainingMillis at 60000, the
                        // first tick shows 60 and leaves 59000, and the 60th shows 1 and leaves 0.
                        // The next timer run then sees 0 and posts MSG_COUNTDOWN_END.
                        getCodeView.setText((remainingMillis / 1000) + getResources().getString(R.string.login_code_count));
                        remainingMillis -= countdownInterval;
                        break;
                    case MSG_COUNTDOWN_END:
                        getCodeView.setTextColor(getResources().getColor(R.color.titleBg2));
                        getCodeView.setEnabled(true);
                        getCodeView.setText(R.string.login_code_get);
                        // Stops the timer and restores 60000 so the next code request starts a
                        // full countdown.
                        countdownTimer.cancel();
                        remainingMillis = 1000 * 60;
                        break;
                    case MSG_PHONE_ERROR:
                        Toast.makeText(getApplicationContext(), R.string.login_number_error, Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_CODE_ERROR:
                        Toast.makeText(getApplicationContext(), R.string.login_code_error, Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_PHONE_INVALID:
                        Toast.makeText(getApplicationContext(), R.string.login_number_error, Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_CODE_OVERDUE:
                        dismissProgress();
                        Toast.makeText(LoginActivity.this, R.string.login_code_overdue, Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_LOGIN_SUCCESS:
                        dismissProgress();
                        // fromType picks the destination. The user-centre case reports the login
                        // with loginType and passes it as the type extra; loginType is empty after
                        // a phone login unless an earlier third-party attempt set it. The two
                        // mission cases open MissionActivity with a page address as the intent
                        // action, and every case then closes this screen.
                        if(fromType == FROM_USER_CENTER) {
                            ApiClient.reportLoginLog(getApplicationContext(), loginType);
                            Intent intent = new Intent(LoginActivity.this, UserCenterActivity.class);
                            intent.putExtra("type", loginType);
                            startActivity(intent);
                        } else if(fromType == FROM_TREASURE) {
                            Intent intent = new Intent(LoginActivity.this, MissionActivity.class);
                            intent.setAction("http://api.91maque.com/task/treasure.html");
                            startActivity(intent);
                        } else if(fromType == FROM_SIGN_IN) {
                            Intent intent = new Intent(LoginActivity.this, MissionActivity.class);
                            intent.setAction("http://api.91maque.com/task/signIn/index.html");
                            startActivity(intent);
                        } else if(fromType == RESULT_FROM_LOGIN) {
                            setResult(45); // 给上一个界面返回表示登录成功
                        }
                        closeWithAnimation();
                        break;
                    case MSG_LOGIN_FAILURE:
                        Toast.makeText(LoginActivity.this, R.string.login_failure, Toast.LENGTH_SHORT).show();
                        dismissProgress();
                        break;
                    case MSG_CODE_TIMEOUT:
                        Toast.makeText(LoginActivity.this, R.string.text_code_times_out, Toast.LENGTH_SHORT).show();
                        dismissProgress();
                        break;
                    case MSG_THIRD_PARTY_FAILURE:
                        dismissProgress();
                        Toast.makeText(LoginActivity.this, R.string.login_third_failue, Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_SERVER_MESSAGE:
                        dismissProgress();
                        // Reads the text from msg.obj, so a message with this code and no obj
                        // would throw a NullPointerException here.
                        Toast.makeText(LoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_LOGIN_FAILURE_SERVICE:
                        dismissProgress();
                        Toast.makeText(LoginActivity.this, R.string.login_failure_tzkf, Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_GET_CODE_SUCCESS:
                        dismissProgress();
                        Toast.makeText(LoginActivity.this, R.string.login_get_code_success, Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_GET_CODE_FAILURE:
                        dismissProgress();
                        Toast.makeText(LoginActivity.this, R.string.login_get_code_failure, Toast.LENGTH_SHORT).show();
                        break;
                    // Posted by requestAuthCode through StatusBarUtils.sendMessage with the
                    // server's Message field; like MSG_SERVER_MESSAGE, it needs msg.obj to be set.
                    case MSG_SERVER_MESSAGE_TEXT:
                        dismissProgress();
                        Toast.makeText(LoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_AUTH_FAILURE:
                        Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                        dismissProgress();
                        break;
                    case MSG_AUTH_CANCEL:
                        Toast.makeText(LoginActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
                        dismissProgress();
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Turns the platform's authorization data into a third-party login request, then handles the
     * server's answer on the OkHttp callback thread.
     */
    private void handleAuthResult(SHARE_MEDIA platform, Map<String, String> data) {
        // 这里拿到三方数据：uid，accessToken，name，gender
        String openid = "";
        String name = data.get("name");
        String token = data.get("accessToken");
        String iconurl = data.get("iconurl");
        String sex = "";
        // gender becomes the string "true" when it equals 男 or is absent, "false" when it equals
        // 女, and stays empty for any other value.
        if((data.get("gender") != null && data.get("gender").equals("男")) || data.get("gender") == null) {
            sex = "true";
        } else if(data.get("gender") != null && data.get("gender").equals("女")) {
            sex = "false";
        }
        String expires = data.get("expiration"); // 暂时没用

        // QQ and WEIXIN take the id from "openid" and SINA takes it from "uid", and the chosen
        // type is saved as oauth_type. Any other platform leaves openid empty and keeps whatever
        // loginType an earlier attempt left.
        if(platform.equals(SHARE_MEDIA.QQ)) {
            loginType = "qq";
            openid = data.get("openid");
            prefsEditor.putString("oauth_type", "qq");
        } else if(platform.equals(SHARE_MEDIA.WEIXIN)) {
            loginType = "weixin";
            openid = data.get("openid");
            prefsEditor.putString("oauth_type", "weixin");
        } else if(platform.equals(SHARE_MEDIA.SINA)) {
            loginType = "weibo";
            openid = data.get("uid");
            prefsEditor.putString("oauth_type", "weibo");
        }

        prefsEditor.apply();

        // The dialog stays up until a handler case dismisses it, the activity resumes, or it is
        // destroyed.
        showProgress(this);

        // Final copies for the anonymous callback, since loginType is a field that a later attempt
        // could change before this response arrives.
        final String openidTemp = openid;
        final String loginTypeTemp = loginType;
        // The query carries the platform token, openid and type, plus the phonedid and devicetoken
        // from DeviceBean.
        Call call = ApiClient
                .getInstance()
                .getHttpClient()
                .newCall(ApiClient.getInstance().newRequestBuilder()
                        .url("https://authapi.91maque.com/api/ThirtPartlogin.ashx?token=" + token + "&openid="
                                + openid + "&type=" + loginType + "&phonedid=" + DeviceBean.getInstance().getPhoneDid()
                                + "&devicetoken=" + DeviceBean.getInstance().getDeviceToken()).build());

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure posts MSG_LOGIN_FAILURE, which shows a toast and closes the
                // dialog.
                handler.sendEmptyMessage(MSG_LOGIN_FAILURE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp background thread. A body that is not JSON, lacks Result, or
                // has a Data entry missing Ticket, Sid or Key ends in the catch with
                // MSG_LOGIN_FAILURE.
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    int result = object.getInt("Result");

                    String sid = "";
                    String key = "";
                    String ticket = "";

                    // Only this branch fills sid, key and ticket, and only from the first element
                    // of Data. Sid and Key are also stored as user_sid and user_key.
                    if(result == 1) {
                        JSONArray array = object.getJSONArray("Data");
                        if(array != null && array.length() != 0) {
                            JSONObject subObject = array.getJSONObject(0);
                            if(subObject != null) {
                                ticket = subObject.getString("Ticket");
                                sid = subObject.getString("Sid");
                                key = subObject.getString("Key");
                                prefsEditor.putString("user_sid", sid);
                                prefsEditor.putString("user_key", key);
                                prefsEditor.apply();
                            }
                        }
                    } else if(result == 1003) {
                        // Every other result code posts a single message and fills none of sid,
                        // key or ticket, so the ticket login below is skipped.
                        handler.sendEmptyMessage(MSG_LOGIN_FAILURE_SERVICE);
                    } else if(result == 1008) {
                        // 跳转到手机绑定页
                        Intent intent = new Intent(LoginActivity.this, PhoneBindActivity.class);
                        // This branch starts PhoneBindActivity and finishes directly from the
                        // callback thread rather than through handler. It passes the same token,
                        // openid and type used in the request; the progress dialog is then cleared
                        // in onDestroy.
                        intent.putExtra("token", token);
                        intent.putExtra("openid", openidTemp);
                        intent.putExtra("type", loginTypeTemp);
                        intent.putExtra("name", name);
                        startActivity(intent);
                        finish();
                    } else if(result == 1009) {
                        handler.sendEmptyMessage(MSG_LOGIN_FAILURE);
                    } else {
                        handler.sendEmptyMessage(MSG_LOGIN_FAILURE);
                    }

                    // The ticket login runs only when all three values arrived, which can only
                    // happen after Result 1 with a non-empty Data array.
                    if(!(sid.equals("") || key.equals("") || ticket.equals(""))) {
                        ApiClient.loginByTicket(sid, key, ticket, handler, prefsEditor);
                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_LOGIN_FAILURE);
                }
            }
        });
    }

    /**
     * Creates the progress dialog and wires each view. The platform icons start authorization, the
     * two text watchers keep the login button state current, and the get-code and login buttons
     * start their requests.
     */
    private void initViews() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.login_waiting));
        loginButton = (Button) findViewById(R.id.loginButton);
        backButton = (RelativeLayout) findViewById(R.id.phone_login_back_btn);
        phoneEditText = (EditText) findViewById(R.id.et_login_number);
        codeEditText = (EditText) findViewById(R.id.et_login_code);
        qqIcon = (ImageView) findViewById(R.id.auth_qq);
        wechatIcon = (ImageView) findViewById(R.id.auth_wx);
        weiboIcon = (ImageView) findViewById(R.id.auth_sina);
        errorText = (TextView) findViewById(R.id.et_login_error);
        getCodeView = (TextView) findViewById(R.id.tv_login_getcode);
        qqIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startThirdPartyAuth(SHARE_MEDIA.QQ);
            }
        });
        wechatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startThirdPartyAuth(SHARE_MEDIA.WEIXIN);
            }
        });
        weiboIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startThirdPartyAuth(SHARE_MEDIA.SINA);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithAnimation();
            }
        });
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = s.toString();
                // The number is checked only at exactly 11 characters. An 11-character number that
                // fails isMobileNumber shows the error text, and any other length hides it, so
                // deleting one digit from a rejected number clears the message.
                if(phone.length() == 11) {
                    if(StringUtils.isMobileNumber(phone)) {
                        phoneValid = true;
                    } else {
                        phoneValid = false;
                        errorText.setVisibility(View.VISIBLE);
                    }
                } else {
                    phoneValid = false;
                    if(errorText.getVisibility() == View.VISIBLE) {
                        errorText.setVisibility(View.INVISIBLE);
                    }
                }
                updateLoginButton();
            }
        });
        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks connectivity first. When connected, focus moves to the code field whether
                // or not the number was accepted.
                if(NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    String phone = phoneEditText.getText().toString();
                    // The number must pass the format check and be exactly 11 characters before a
                    // code is requested and the countdown starts.
                    if(StringUtils.isMobileNumber(phone) && phone.length() == 11) {
                        // 获取验证码
                        requestAuthCode(phone);
                    } else {
                        Toast.makeText(getApplicationContext(), "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
                    }
                    codeEditText.requestFocus();
                } else {
                    Toast.makeText(getApplicationContext(), "网络情况不佳，请您检查网络情况", Toast.LENGTH_SHORT).show();
                }
            }
        });
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButton();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 请求登录
                showProgress(LoginActivity.this);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                // Inputs are not checked again here, because the button is enabled only while
                // updateLoginButton accepts them. The outcome reaches the screen as a message to
                // handler.
                ApiClient.validateCode(phoneEditText.getText().toString(), codeEditText.getText().toString(),
                        handler, prefsEditor);
            }
        });
    }

    /**
     * Needs the platform's client app. When it is installed, this asks shareApi for the user's
     * platform info, delivered to authListener, and shows the progress dialog. When it is not
     * installed, a toast asks the user to install that client.
     */
    private void startThirdPartyAuth(SHARE_MEDIA platform) {
        if(shareApi.isInstall(this, platform)) {
            shareApi.getPlatformInfo(this, platform, authListener);
            showProgress(this);
        } else {
            String platformName = "";
            // The names only fill the install prompt; a platform other than these three leaves the
            // name empty.
            if(platform.equals(SHARE_MEDIA.QQ)) {
                platformName = "QQ";
            } else if(platform.equals(SHARE_MEDIA.WEIXIN)) {
                platformName = "微信";
            } else if(platform.equals(SHARE_MEDIA.SINA)) {
                platformName = "新浪微博";
            }

            Toast.makeText(this, "请安装" + platformName + "客户端", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Login stays disabled until the phone passes isMobileNumber and the code is exactly six
     * characters; for example, a valid number with a five-character code keeps it disabled.
     */
    private void updateLoginButton() {
        if(StringUtils.isMobileNumber(phoneEditText.getText().toString()) && codeEditText.length() == 6) {
            loginButton.setEnabled(true);
        } else {
            if(loginButton.isEnabled()) {
                loginButton.setEnabled(false);
            }
        }
    }

    /**
     * 请求验证码
     */
    private void requestAuthCode(String phone) {
        // The countdown starts at once (delay 0) and does not depend on the request's result, so
        // the button stays locked for the full period even if sending the code fails.
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(remainingMillis > 0) {
                    handler.sendEmptyMessage(MSG_COUNTDOWN_TICK);
                } else {
                    handler.sendEmptyMessage(MSG_COUNTDOWN_END);
                }
            }
        }, 0, countdownInterval);

        // The sign parameter is StringUtils.md5 of the literal "Mobile=" followed by the phone
        // number.
        Call call = ApiClient
                .getInstance()
                .getHttpClient()
                .newCall(ApiClient.getInstance().newRequestBuilder()
                        .url("https://authapi.91maque.com/api/GetAuthCode.ashx?Mobile=" + phone + "&sign="
                                + StringUtils.md5("Mobile=" + phone)).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    int result = object.getInt("Result");
                    // Message is read before branching, so a response without it goes to the
                    // catch, which only prints the stack trace, even when Result is 1.
                    String message = object.getString("Message");

                    // Result picks the message: 1001 posts MSG_CODE_TIMEOUT, 1 posts
                    // MSG_GET_CODE_SUCCESS, 1018 forwards the server's Message text, and anything
                    // else posts MSG_GET_CODE_FAILURE.
                    if(result == 1001) {
                        // 超时
                        handler.sendEmptyMessage(MSG_CODE_TIMEOUT);
                    } else if(result == 1) {
                        // 成功
                        handler.sendEmptyMessage(MSG_GET_CODE_SUCCESS);
                    } else if(result == 1018) {
                        StatusBarUtils.sendMessage(MSG_SERVER_MESSAGE_TEXT, handler, message);
                    } else {
                        // 失败
                        handler.sendEmptyMessage(MSG_GET_CODE_FAILURE);
                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 弹进度框
     */
    private void showProgress(Activity act) {
        // Skips showing on a finishing activity, whose window can no longer host a dialog, and
        // avoids a second show while one is already up.
        if(!act.isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        // Does nothing when the dialog is hidden, so every handler case and lifecycle method can
        // call it without checking first.
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        StatusBarUtils.setStatusBarColor(this, R.color.titleBg2);

        // A missing extra gives 0, which is the FROM_USER_CENTER path.
        fromType = getIntent().getIntExtra("fromType", 0);
        // initData runs first, so the handler, preferences and shareApi exist before initViews
        // wires the views that use them.
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        //去除进度圈
        dismissProgress();
        // The dialog is closed before the window goes away; this covers paths such as the
        // bind-phone branch that finish while it shows.
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        //去除进度圈
        dismissProgress();
        // Clears a dialog left showing when the user returns from another screen or a platform
        // client app; an authorization that completes afterwards shows it again in
        // handleAuthResult.
        super.onResume();
        MobclickAgent.onPageStart("LoginActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoginActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * 退出，带动画
     **/
    private void closeWithAnimation() {
        // Uses the share library's fade animations for this screen's exit.
        overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen through closeWithAnimation; the super call still runs for every
        // key, including back.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            closeWithAnimation();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every result to shareApi so it can process what the platform client returns after
        // getPlatformInfo.
        shareApi.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Binds a mobile number to a third-party login account. The user enters a number and a six-digit
 * SMS code; requestSmsCode starts a one-second countdown and asks the server to send the code. The
 * bind button calls thirdPartyLogin, which stores sid and key and hands them, with the ticket, to
 * verifyTicket; verifyTicket stores the user profile and opens the user center. Network callbacks
 * never touch views directly: they post message codes to handler, which shows toasts, updates the
 * countdown text or navigates, and dismisses the shared progress dialog for each result.
 */
package cn.draromex.browser.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.draromex.browser.R;
import cn.draromex.browser.network.ApiClient;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.browser.network.StatusBarUtils;
import cn.draromex.browser.network.StringUtils;
import cn.draromex.browser.model.bean.DeviceBean;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录绑定手机号
 */
public class PhoneBindActivity extends Activity {
    /**
     * The values only need to be distinct, because handleMessage switches on them to choose the
     * reaction.
     */
    private static final int MSG_BIND_FAILED = 10;       //绑定失败
    private static final int MSG_NUMBER_BOUND = 11;      //该号码已经被绑定
    private static final int MSG_CODE_TIMEOUT = 12;
    private static final int MSG_CODE_SENT = 13;         //请求验证码成功
    private static final int MSG_SERVER_MESSAGE = 15;    //服务器返回相关信息
    private static final int MSG_CODE_FAILED = 16;       //请求验证码失败
    private static final int MSG_BIND_FAILED_ALT = 17;
    private static final int MSG_TICK = 3;
    private static final int MSG_TICK_END = 4;
    private static final int MSG_NUMBER_ERROR = 5;
    private static final int MSG_CODE_ERROR = 6;
    private static final int MSG_RESERVED = 7;
    private static final int MSG_CODE_OVERDUE = 8;       //短信失效
    private static final int MSG_LOGIN_SUCCESS = 9;      //登录成功
    private EditText phoneInput;
    private EditText codeInput;
    private RelativeLayout backButton;
    private TextView getCodeButton;
    private TextView phoneErrorText;
    private TextView hintText;
    private Button bindButton;		//绑定按钮
    
    String token;
    String openId;
    String loginType;

    //验证码倒计时
    int tickInterval = 1000;
    /**
     * Milliseconds left in the code countdown; it is reset to 60 ticks and drops by tickInterval
     * on every MSG_TICK.
     */
    int countdownMillis;
    private Handler handler;
    /**
     * A new timer is created for each code request, and MSG_TICK_END cancels it.
     */
    Timer timer;

    private boolean isBindingInProgress = false;

    ProgressDialog progressDialog;
    String nickname = "";
    
    /**
     * Both network callbacks write through this one editor; the values are persisted by the apply
     * calls that follow.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_bind);
        StatusBarUtils.setStatusBarColor(this, R.color.titleBg2);// 设置状态栏颜色
        initData();
        initViews();            //初始化各个必要控件
    }

    private void initData() {
    	prefs = PrefsUtils.getPreferences(this.getApplicationContext()); //绑定数据的存放
    	prefsEditor = prefs.edit();		//绑定数据修改
        Intent intent  = getIntent();
        token = intent.getStringExtra("token");
        openId = intent.getStringExtra("openid");
        loginType = intent.getStringExtra("type");
        nickname  = intent.getStringExtra("name");
        // 60 * 1000 = 60000 ms, so the first tick shows 60 and leaves 59000; the tick that shows 1
        // leaves 0, and the next timer run sends MSG_TICK_END.
        countdownMillis = 60 * tickInterval;
        // Built in onCreate on the main thread, so handleMessage runs there; this is why the timer
        // and OkHttp callbacks post codes here instead of changing views themselves.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_TICK:
                        // Disabling on the first tick blocks a second code request while the
                        // countdown runs; later ticks skip this because the button is already
                        // disabled.
                        if (getCodeButton.isEnabled()) {
                            getCodeButton.setEnabled(false);
                            getCodeButton.setTextColor(getResources().getColor(R.color.defaultTextColor));
                        }
                        getCodeButton.setText(countdownMillis / 1000 + getResources().getString(R.string.login_code_count));
                        countdownMillis -= tickInterval;
                        break;
                    case MSG_TICK_END:
                        getCodeButton.setTextColor(getResources().getColor(R.color.titleBg2));
                        getCodeButton.setEnabled(true);
                        getCodeButton.setText(R.string.login_code_get);
                        // Cancelling stops further timer messages, and restoring 60000 gives the
                        // next request a full countdown.
                        timer.cancel();
                        countdownMillis = 60 * tickInterval;
                        break;
                    case MSG_NUMBER_ERROR:
                        Toast.makeText(getApplicationContext(), R.string.login_number_error, Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_CODE_ERROR:
                        Toast.makeText(getApplicationContext(), R.string.login_code_error, Toast.LENGTH_SHORT).show();
                        break;
                    // The login type is forwarded to the user center, and finish removes this
                    // screen so Back does not return to the bind form.
                    case MSG_LOGIN_SUCCESS: //登录成功，跳转到用户中心页面
                        progressDialog.dismiss();
            	        Intent intent = new Intent(PhoneBindActivity.this,UserCenterActivity.class);
            	        intent.putExtra("type", loginType);
            	        startActivity(intent);
            	        PhoneBindActivity.this.overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
            	        finish();
                        break;
                    case MSG_BIND_FAILED:
                        progressDialog.dismiss();
                        Toast.makeText(PhoneBindActivity.this,R.string.bind_failure,Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_CODE_TIMEOUT:
                    	progressDialog.dismiss();
                        Toast.makeText(PhoneBindActivity.this,R.string.text_code_times_out,Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_NUMBER_BOUND:
                    	progressDialog.dismiss();
                        Toast.makeText(PhoneBindActivity.this,R.string.login_number_bind_already,Toast.LENGTH_SHORT).show();                    	
                        break;
                    case MSG_BIND_FAILED_ALT:
                        progressDialog.dismiss();
                        Toast.makeText(PhoneBindActivity.this,R.string.bind_failure,Toast.LENGTH_SHORT).show();                    	
                        break;
                    case MSG_CODE_OVERDUE:
                        progressDialog.dismiss();
                        Toast.makeText(PhoneBindActivity.this,R.string.login_code_overdue,Toast.LENGTH_SHORT).show();                    	
                        break;
                    case MSG_CODE_SENT: //请求验证码成功
                        progressDialog.dismiss();
                        Toast.makeText(PhoneBindActivity.this,R.string.login_get_code_success,Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_CODE_FAILED: //请求验证码失败
                        progressDialog.dismiss();
                        Toast.makeText(PhoneBindActivity.this,R.string.login_get_code_failure,Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_SERVER_MESSAGE: //服务器返回数据
                        progressDialog.dismiss();
                        // Expects msg.obj to carry the server's Message text, which is passed
                        // along with the 1018 result in requestSmsCode.
                        Toast.makeText(PhoneBindActivity.this,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }
    
    private void initViews() {
        // The dialog is created before any listener that shows it, so each handler case can
        // dismiss it without a null check.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.login_waiting));
		//获取控件
    	bindButton= (Button)findViewById(R.id.bindButton);
        backButton = (RelativeLayout) findViewById(R.id.phone_bind_back_btn);
        phoneInput = (EditText) findViewById(R.id.et_phone_bind_number);
        codeInput = (EditText) findViewById(R.id.et_phone_bind_code);
        phoneErrorText = (TextView) findViewById(R.id.et_phone_bind_error);
        getCodeButton = (TextView) findViewById(R.id.tv_phone_bind_getcode);
        hintText = (TextView) findViewById(R.id.tv_phone_bind_hint);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        // The nickname comes from the intent's "name" extra; highlightText receives the same
        // nickname so that part of the hint is coloured.
        String hint = "亲爱的“" + nickname + "”，只差一步了!";
        
        hintText.setText(StringUtils.highlightText(Color.parseColor("#de3031"),hint,nickname));

        phoneInput.addTextChangedListener(new TextWatcher() {//号码无效时显示错误提示
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String phoneInputText = editable.toString();
                // The error appears only when all 11 characters are typed and fail the mobile
                // check; any other length hides it, so a half-typed number shows no error.
                if(phoneInputText.length() == 11) {
                    if(!StringUtils.isMobileNumber(phoneInputText)) {
                        phoneErrorText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(phoneErrorText.getVisibility() == View.VISIBLE) {
                        phoneErrorText.setVisibility(View.INVISIBLE);
                    }
                }
                // Both text watchers call updateSubmitState, so the bind button follows every edit
                // to either field.
                updateSubmitState();
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneInputText = phoneInput.getText().toString();
                // The number must pass the mobile check and be exactly 11 characters; focus moves
                // to the code field whether or not a code is requested.
                if (StringUtils.isMobileNumber(phoneInputText) && phoneInputText.length() == 11) {
                    requestSmsCode(phoneInputText);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.login_number_error, Toast.LENGTH_SHORT).show();
                }
                codeInput.requestFocus();
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitState();
            }
        });
        
        
		bindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//设置等待提示框弹出
				progressDialog.show();	
				//向服务器发送请求，获取手机登录信息
				
				String mobile = phoneInput.getText().toString();
				String vCode = codeInput.getText().toString();
				// thirdPartyLogin only enqueues a request and returns at once; the dialog stays up
				// until a handler result message dismisses it.
				thirdPartyLogin(mobile,vCode);
			}
		});
    }

    private void updateSubmitState() {
        // Enabled only for a valid number and exactly 6 code characters; with 5 code digits the
        // button stays disabled.
        if (StringUtils.isMobileNumber(phoneInput.getText().toString()) && codeInput.length() == 6) {
            bindButton.setEnabled(true);
        } else {
            if (bindButton.isEnabled()) {
                bindButton.setEnabled(false);
            }
        }
    }

    /*
    * 请求验证码并显示验证码类型
    * */
    private void requestSmsCode(String phoneInputText) {
        // The timer fires every tickInterval ms with no initial delay, so the first MSG_TICK is
        // posted immediately; the countdown starts before the server answers.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (countdownMillis > 0) {
                    handler.sendEmptyMessage(MSG_TICK);
                } else {
                    handler.sendEmptyMessage(MSG_TICK_END);
                }
            }
        }, 0, tickInterval);

		// The sign parameter is the StringUtils.md5 digest of the same "Mobile=<number>" text sent
		// in the query.
		String url = "https://authapi.example/api/GetAuthCode.ashx?" + "Mobile=" + phoneInputText + "&sign=" + StringUtils.md5("Mobile=" + phoneInputText);

        ApiClient.getInstance().getHttpClient().newCall(ApiClient.getInstance().newRequestBuilder().url(url).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Result 1 posts success, 1001 the code-timeout toast and 1018 the
                        // server's message text; any other value posts a generic failure. A
                        // JSONException only prints the stack trace and posts nothing.
                        try {
                            String json  = response.body().string();
                            JSONObject jObject = new JSONObject(json);
                            int result = jObject.getInt("Result");
                            String message = jObject.getString("Message");
                            if(result == 1001) {
                                handler.sendEmptyMessage(MSG_CODE_TIMEOUT);
                            } else if(result == 1) { //请求验证码请求成功
                                handler.sendEmptyMessage(MSG_CODE_SENT);
                            } else if(result == 1018){
                                StatusBarUtils.sendMessage(MSG_SERVER_MESSAGE, handler, message);
                            } else {
                                handler.sendEmptyMessage(MSG_CODE_FAILED);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    
    /**
     * 验证票据
     * @param sid
     * @param key
     * @param ticket
     */
    private void verifyTicket(String sid, String key, String ticket){
        // The signature covers these query parameters followed by the key from thirdPartyLogin;
        // the key itself never appears in the URL.
        String prefix = "sid=" + sid + "&Ticket=" + ticket + "&phonedid=" + DeviceBean.getInstance().getPhoneDid() + "&devicetoken=" + DeviceBean.getInstance().getDeviceTokenOriginal();
        String sign = StringUtils.md5(prefix + key);
    	String url = "https://authapi.example/api/TicketVerify.ashx?" +
    			"sid=" + sid + "&"
    			+ "Ticket=" + ticket + "&"
    			+ "phonedid=" + DeviceBean.getInstance().getPhoneDid() + "&"
    			+ "devicetoken=" + DeviceBean.getInstance().getDeviceToken() + "&"
    			+ "sign=" + sign;
        Request request = ApiClient.getInstance().newRequestBuilder().url(url).build();
        
        ApiClient.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				handler.sendEmptyMessage(MSG_BIND_FAILED);
			}
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					String json = response.body().string();
					JSONObject jObject = new JSONObject(json);
		            int result = jObject.getInt("Result");
		            //服务器返回的信息 
		            @SuppressWarnings("unused")
		            String message = jObject.getString("Message");
		            //用户具体数据信息
		            String name = "";
		            String mobile = "";
		            // Only result 1 stores anything. If Data is empty, the bind is reported failed.
		            if(result == 1){//如果数据获取成功,获取数据并进行保存
		                JSONArray jArray = jObject.getJSONArray("Data");
		                if(jArray == null || jArray.length() == 0){
		                    handler.sendEmptyMessage(MSG_BIND_FAILED);
		                    return;
		                }
		                // Only the first Data element is read; a missing field makes getString or
		                // getInt throw JSONException, which the catch reports as a bind failure.
		                JSONObject jData = jArray.getJSONObject(0);
		                if (jData != null){
		                	name  = jData.getString("Name");
		                	mobile = jData.getString("Mobile");
		                	String headImg = jData.getString("HeadImg");
		                	String userId = jData.getString("user_id");
		                	int sex = jData.getInt("Sex");
		                	//将用户登录信息保存到本地
		                	prefsEditor.putString("user_name", name);
		                	prefsEditor.putString("user_mobile", mobile);
		                	prefsEditor.putString("user_head_img", headImg);
		                	prefsEditor.putString("user_id", userId);
		                	prefsEditor.putInt("user_sex", sex);
		                	// should_login is set to false in the same batch as the profile, so
		                	// one apply call writes them together.
		                	prefsEditor.putBoolean("should_login", false);
		                	prefsEditor.apply();
		                }
		            }else{//数据获取失败,提示用户获取数据失败
		            	handler.sendEmptyMessage(MSG_BIND_FAILED);
		            }
		            // Success is posted only when both name and mobile are non-empty, which can
		            // happen only after result 1 produced a profile.
		            boolean dataReceived = !name.equals("") && !mobile.equals(""); 
		            if (dataReceived){ 
		            	//数据接收成功
		            	handler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
		            }
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_BIND_FAILED);
				}
			}
		});
    }
    

    /**
     *    第三方登录
     * @param mobile 手机号
     * @param vCode  验证码
     */
    private void thirdPartyLogin(String mobile, String vCode){
    	// Sends the intent's token, openid and type, the entered number and code, and the device
    	// ids as plain query parameters.
    	String url = "https://authapi.example/api/ThirtPartlogin.ashx?" + 
    			"token=" + token + "&"
    			+ "openid=" + openId + "&"
    			+ "type=" + loginType + "&"
    			+ "mobile=" + mobile + "&"
    			+ "vCode=" + vCode + "&"
    			+ "phonedid=" + DeviceBean.getInstance().getPhoneDid() + "&"
    			+ "devicetoken=" + DeviceBean.getInstance().getDeviceToken();

    	Request request = ApiClient.getInstance().newRequestBuilder().url(url).build();
        
        ApiClient.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				handler.sendEmptyMessage(MSG_BIND_FAILED);
			}
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					String json = response.body().string();
					JSONObject jObject = new JSONObject(json);
		            int result = jObject.getInt("Result");
					
		            String ticket = "";
		            String sid    = "";
		            String key    = "";
		            // Result 1 yields the ticket credentials; 1010 shows the expired-code toast,
		            // 1006 the number-already-bound toast, and any other value a generic bind
		            // failure.
		            if(result == 1){
		                JSONArray jArray = jObject.getJSONArray("Data");
		                if(jArray == null || jArray.length() ==0 ){
		                    handler.sendEmptyMessage(MSG_BIND_FAILED);
		                    return;
		                }
		                JSONObject jData = jArray.getJSONObject(0);
		                if (jData != null){
		                	ticket = jData.getString("Ticket");
		                	sid = jData.getString("Sid");
		                	key = jData.getString("Key");
		                	// sid and key are saved before the ticket is verified, so they stay
		                	// stored even if verifyTicket later fails.
		                	prefsEditor.putString("user_sid",sid);
		                	prefsEditor.putString("user_key",key);
		                	prefsEditor.apply();
		                }
		            }else if(result == 1010){
		            	handler.sendEmptyMessage(MSG_CODE_OVERDUE);
		            } else if(result == 1006){
		            	handler.sendEmptyMessage(MSG_NUMBER_BOUND);
		            } else {
		            	handler.sendEmptyMessage(MSG_BIND_FAILED);
		            }
		            // 通过sid，key，ticket 验证票据是否有效
		            boolean dataReceived = !sid.equals("") && !key.equals("") && !ticket.equals("");
		            if (dataReceived){
		            	verifyTicket(sid, key, ticket);
		            }
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_BIND_FAILED);
				}
			}
		});
    }    


    //回到上一个界面
    private void goBack() {
        // Closes the screen with the same fade transition used after login success.
        PhoneBindActivity.this.finish();
        PhoneBindActivity.this.overridePendingTransition(R.anim.umeng_socialize_fade_in,R.anim.umeng_socialize_fade_out);
    }

	@Override
	public void onResume() {
		super.onResume();
		// This page name must match the one given to onPageEnd so the analytics agent can pair the
		// two calls.
		MobclickAgent.onPageStart("PhoneBindActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PhoneBindActivity");
		MobclickAgent.onPause(this);
	}
}

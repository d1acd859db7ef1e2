/*
 * Shows the screen after a successful login. It fills the nickname label from stored preferences,
 * maps the launching intent's "type" extra to an app id, and reports a login log with that id. It
 * also records page start and end with the analytics agent on resume and pause.
 */
package cn.draromex.browser.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.draromex.browser.R;
import cn.draromex.browser.network.ApiClient;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.browser.network.StringUtils;

import com.umeng.analytics.MobclickAgent;

public class LoginSuccessActivity	extends Activity{

	private RelativeLayout backButton;  //返回按钮
	private TextView nameText; // 用户昵称
	
	String userName  = "";		//用户名
	String appId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_success);
		initViews();       //初始化各个必要控件
		// resolveAppId must run before the report so appId holds the mapped id; for a type other
		// than "weixin", "weibo" or "qq", appId keeps its initial empty value.
		resolveAppId();
		ApiClient.reportLoginLog(getApplicationContext(), appId);
		
	}
	
	/*
	 *    根据type获取appId
	 * */
	private void resolveAppId(){
		Intent intent = getIntent();
		if (intent !=null){
			String type = intent.getStringExtra("type");
			if (type.equals("weixin")){
				appId = "YOUR_WEIXIN_APP_ID";
			}else if (type.equals("weibo")){
				appId = "YOUR_WEIBO_APP_ID";
			}else if (type.equals("qq")){
				appId ="YOUR_QQ_APP_ID";
			}
		}
	}
	
	private void initViews(){
		//获取控件
		backButton = (RelativeLayout) findViewById(R.id.login_success_back_btn);
		nameText = (TextView) findViewById(R.id.tv_login_success);
		//绑定监听事件
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginSuccessActivity.this.finish();
				LoginSuccessActivity.this.overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
			}
		});
		//设置用户昵称
		userName  = PrefsUtils.getPreferences(this).getString("user_name", ""); //获取用户姓名
		// An empty stored name leaves the label's layout text in place; a name that passes the
		// mobile-number check is shown in formatted form rather than raw.
		if (!userName.equals("")){
			if (StringUtils.isMobileNumber(userName)){
				nameText.setText(StringUtils.formatMobileNumber(userName));
			}else{
				nameText.setText(userName);
			}			
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// This page name must match the one given to onPageEnd so the analytics agent can pair the
		// two calls.
		MobclickAgent.onPageStart("LoginSuccessActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginSuccessActivity");
		MobclickAgent.onPause(this);
	}
}

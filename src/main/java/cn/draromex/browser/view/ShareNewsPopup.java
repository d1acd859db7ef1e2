/*
 * Presents a full-screen share sheet for a news page. Five share rows each send a fixed ShareMenu
 * message to the handler and close the sheet. A forward area shows either a login prompt or two
 * forward buttons, whose behaviour depends on a mission state code kept in each button's view tag.
 * show chooses between the two from the "should_login" preference; when logged in it sets
 * placeholder values and asks ApiClient for the task list, and updateMission writes the real
 * counts and state. Other rows open LoginActivity or MissionActivity from the owning activity.
 */
package cn.draromex.browser.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.draromex.browser.R;
import cn.draromex.browser.activities.LoginActivity;
import cn.draromex.browser.activities.MissionActivity;
import cn.draromex.browser.activities.NewsActivity;
import cn.draromex.browser.network.ApiClient;
import cn.draromex.browser.network.PrefsUtils;

public class ShareNewsPopup implements View.OnClickListener {

	private Handler handler;
	private NewsActivity activity;

	private View contentView;
	private PopupWindow popupWindow;

	private RelativeLayout shareWeChatMoment;//微信朋友圈
	private RelativeLayout shareWeChatFriends;//微信朋友
	private RelativeLayout shareQQ;//qq
	private RelativeLayout shareQZone;//qq空间
	private RelativeLayout shareSinaWeibo;//微博

	private RelativeLayout othersArea;
	private RelativeLayout closeLayout;
	private RelativeLayout transmitLayout;//转发至
	private RelativeLayout transmitWeChatCircle;
	private RelativeLayout transmitWeChatFriends;

	private RelativeLayout loginPromptLayout;
	private TextView missionText;//任务
	private TextView methodText;//赚钱方法
	private ImageView circleIcon;
	private ImageView friendsIcon;
	private TextView circleLabel;
	private TextView friendsLabel;
	private TextView shareCountText;//分享数值
	/**
	 * Total count from the last updateMission call, used as a format argument in the circle
	 * button's "all done" toast. It stays empty until updateMission runs.
	 */
	private String totalCount = "";
	private Button loginButton;

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	public ShareNewsPopup(Context context, Handler handler) {
		this.handler =  handler;
		// The context must be a NewsActivity: it is cast both to NewsActivity here and to Activity
		// below, and either cast throws for any other type.
		this.activity  = (NewsActivity) context;
		prefs = PrefsUtils.getPreferences(context);
		editor = prefs.edit();
		contentView = ((Activity)context).getLayoutInflater().inflate(R.layout.popmenu_share_news, null);
		initViews();

		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		// Focus in touch mode lets the content view receive the key events handled below.
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				boolean result = false;
				// Only the menu key is consumed, and only while the window is showing; it closes
				// the sheet. Every other key returns false and passes on.
				if(keyCode == KeyEvent.KEYCODE_MENU && popupWindow.isShowing()) {
					popupWindow.dismiss();
					result = true;
				}
				return result;
			}
		});


	}

	private void initViews() {
		shareWeChatMoment = (RelativeLayout) contentView.findViewById(R.id.shareWeChatMoment_news);
		shareWeChatFriends = (RelativeLayout) contentView.findViewById(R.id.shareWeChatFriends_news);
		shareQQ = (RelativeLayout) contentView.findViewById(R.id.shareQQ_news);
		shareQZone = (RelativeLayout) contentView.findViewById(R.id.shareQZone_news);
		shareSinaWeibo = (RelativeLayout) contentView.findViewById(R.id.shareSinaWB_news);
		shareWeChatMoment.setOnClickListener(this);
		shareWeChatFriends.setOnClickListener(this);
		shareQQ.setOnClickListener(this);
		shareQZone.setOnClickListener(this);
		shareSinaWeibo.setOnClickListener(this);

		transmitLayout = (RelativeLayout) contentView.findViewById(R.id.rl_share_transmit_news);
		transmitWeChatCircle = (RelativeLayout) contentView.findViewById(R.id.shareWeChatCircle_transmit_news);
		transmitWeChatFriends = (RelativeLayout) contentView.findViewById(R.id.shareWeChatFriends_transmit_news);
		missionText = (TextView) contentView.findViewById(R.id.tv_share_mission);
		methodText = (TextView) contentView.findViewById(R.id.tv_share_method);
		transmitWeChatCircle.setOnClickListener(this);
		transmitWeChatFriends.setOnClickListener(this);
		missionText.setOnClickListener(this);
		methodText.setOnClickListener(this);
		circleIcon = (ImageView) contentView.findViewById(R.id.iv_shareWeChatCircle_news);
		friendsIcon = (ImageView) contentView.findViewById(R.id.iv_shareWeChatFriends_news);
		circleLabel = (TextView) contentView.findViewById(R.id.tv_shareWeChatCircle_news);
		friendsLabel = (TextView) contentView.findViewById(R.id.tv_shareWeChatFriends_news);
		shareCountText = (TextView) contentView.findViewById(R.id.tv_share_number);
		loginPromptLayout = (RelativeLayout) contentView.findViewById(R.id.rl_share_transmit_news2);
		loginButton = (Button) contentView.findViewById(R.id.button_share_news_login);
		loginButton.setOnClickListener(this);

		closeLayout = (RelativeLayout) contentView.findViewById(R.id.rlShareClose_news);
		othersArea = (RelativeLayout) contentView.findViewById(R.id.rl_share_others_news);
		closeLayout.setOnClickListener(this);
		othersArea.setOnClickListener(this);
	}


	public void show(View parentView) {
		// "should_login" defaults to true, so with no stored value the login prompt is shown.
		if(prefs.getBoolean("should_login", true)) showLoginPrompt();
		else showLoggedIn();
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 70);
		popupWindow.update();
	}

	private void showLoggedIn() {
		transmitLayout.setVisibility(View.VISIBLE);
		loginPromptLayout.setVisibility(View.GONE);
		// State 3 and the "-" counts are placeholders until updateMission supplies real values.
		// The task list request uses the web view's current URL and the activity's handler.
		setMissionState(3);
		setShareCount("-", "-");
		ApiClient.getInstance().loadBigTaskList(activity, activity.getWebView().getUrl(), activity.getHandler());
	}

	//传入数据修改数值类,展现
	public void updateMission(String string_done, String string_total, int mission) {
		// The total is stored first so the all-done toast can use it, then both the forward
		// buttons and the count text are repainted.
		totalCount = string_total;
		setMissionState(mission);
		setShareCount(string_done, string_total);
	}

	/**
	 * Codes 0 to 4 are stored as the tag of both forward buttons, and onClick reads that tag. Only
	 * 0 switches to the greyed icons and #aaaaaa labels. Codes 1 to 4 look alike and differ only
	 * in the tag. Any other value leaves the views and tags unchanged.
	 */
	private void setMissionState(int mission) {
		if(mission == 0) {//全部完成
			circleIcon.setImageResource(R.drawable.share_friend_noun);
			friendsIcon.setImageResource(R.drawable.share_wechat_noun);
			circleLabel.setTextColor(Color.parseColor("#aaaaaa"));
			friendsLabel.setTextColor(Color.parseColor("#aaaaaa"));
			transmitWeChatCircle.setTag(0);
			transmitWeChatFriends.setTag(0);
		} else if(mission == 1) {//可以分享
			circleIcon.setImageResource(R.drawable.share_friend);
			friendsIcon.setImageResource(R.drawable.share_wechat);
			circleLabel.setTextColor(Color.parseColor("#777777"));
			friendsLabel.setTextColor(Color.parseColor("#777777"));
			transmitWeChatCircle.setTag(1);
			transmitWeChatFriends.setTag(1);
		} else if(mission == 2) {//重复
			circleIcon.setImageResource(R.drawable.share_friend);
			friendsIcon.setImageResource(R.drawable.share_wechat);
			circleLabel.setTextColor(Color.parseColor("#777777"));
			friendsLabel.setTextColor(Color.parseColor("#777777"));
			transmitWeChatCircle.setTag(2);
			transmitWeChatFriends.setTag(2);
		} else if(mission == 3) {//网络问题
			circleIcon.setImageResource(R.drawable.share_friend);
			friendsIcon.setImageResource(R.drawable.share_wechat);
			circleLabel.setTextColor(Color.parseColor("#777777"));
			friendsLabel.setTextColor(Color.parseColor("#777777"));
			transmitWeChatCircle.setTag(3);
			transmitWeChatFriends.setTag(3);
		} else if(mission == 4) {//找不到doc_id
			circleIcon.setImageResource(R.drawable.share_friend);
			friendsIcon.setImageResource(R.drawable.share_wechat);
			circleLabel.setTextColor(Color.parseColor("#777777"));
			friendsLabel.setTextColor(Color.parseColor("#777777"));
			transmitWeChatCircle.setTag(4);
			transmitWeChatFriends.setTag(4);
		}
	}


	private void setShareCount(String string_done, String string_total) {
		// The prefix is 8 characters plus two spaces, 10 in all, which is why the spans below
		// start the count at index 10.
		String text_done = "今日参与转发任务  ";
		String numText = string_done + "/" + string_total;
		SpannableString spannableString = new SpannableString(text_done + numText);
		ForegroundColorSpan done_color = new ForegroundColorSpan(Color.parseColor("#dd3131"));
		ForegroundColorSpan total_color = new ForegroundColorSpan(Color.parseColor("#777777"));

		spannableString.setSpan(total_color, 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Example: done "3" and total "5" give the prefix plus "3/5", 13 characters. The done
		// value spans 10 to 11 in red, and the remainder spans 11 to 13.
		spannableString.setSpan(done_color, 10, 10 + string_done.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(total_color, 10 + string_done.length(), text_done.length() + numText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		shareCountText.setText(spannableString);
	}

	private void showLoginPrompt() {
		transmitLayout.setVisibility(View.GONE);
		loginPromptLayout.setVisibility(View.VISIBLE);
	}

	public void dismiss() {
		if(popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
	}

	public boolean isShowing() {
		return popupWindow != null && popupWindow.isShowing();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Each of the five share rows sends its ShareMenu constant and then closes the sheet.
			case R.id.shareWeChatMoment_news://微信朋友圈
				handler.sendEmptyMessage(ShareMenu.MSG_SHARE_WECHAT_MOMENT);
				dismiss();
				break;
			case R.id.shareWeChatFriends_news://微信朋友
				handler.sendEmptyMessage(ShareMenu.MSG_SHARE_WECHAT_FRIENDS);
				dismiss();
				break;
			case R.id.shareQQ_news://qq
				handler.sendEmptyMessage(ShareMenu.MSG_SHARE_QQ);
				dismiss();
				break;
			case R.id.shareQZone_news://qq空间
				handler.sendEmptyMessage(ShareMenu.MSG_SHARE_QZONE);
				dismiss();
				break;
			case R.id.shareSinaWB_news://微博
				handler.sendEmptyMessage(ShareMenu.MSG_SHARE_WEIBO);
				dismiss();
				break;
			case R.id.shareWeChatCircle_transmit_news://微信朋友圈 转发至 分享
				// Reads the state code that setMissionState stored as the tag. State 1 sends
				// message 38 and closes the sheet. States 0, 2, 3 and 4 show a toast and keep the
				// sheet open.
				int circleState = (int)transmitWeChatCircle.getTag();
				if(circleState == 0) {//全部完成
					Toast.makeText(activity, activity.getResources().getString(R.string.share_news_all_done, totalCount), Toast.LENGTH_LONG).show();
				} else if(circleState == 1) {//可以分享
					handler.sendEmptyMessage(38);
					dismiss();
				} else if(circleState == 2) {//重复
					Toast.makeText(activity, activity.getResources().getString(R.string.share_news_repeat), Toast.LENGTH_LONG).show();
				} else if(circleState == 3) {//网络问题
					Toast.makeText(activity, activity.getResources().getString(R.string.share_news_internet_bad), Toast.LENGTH_LONG).show();
				} else if(circleState == 4) {//找不到doc_id
					Toast.makeText(activity, activity.getResources().getString(R.string.share_news_doc_id_no), Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.shareWeChatFriends_transmit_news://微信朋友 转发至 分享
				// Same dispatch as the circle button, except that state 1 sends message 39 and the
				// all-done toast is built without the count argument.
				int friendsState = (int)transmitWeChatFriends.getTag();
				if(friendsState == 0) {//全部完成
					Toast.makeText(activity, activity.getResources().getString(R.string.share_news_all_done), Toast.LENGTH_LONG).show();
				} else if(friendsState == 1) {//可以分享
					handler.sendEmptyMessage(39);
					dismiss();
				} else if(friendsState == 2) {//重复
					Toast.makeText(activity, activity.getResources().getString(R.string.share_news_repeat), Toast.LENGTH_LONG).show();
				} else if(friendsState == 3) {//网络问题
					Toast.makeText(activity, activity.getResources().getString(R.string.share_news_internet_bad), Toast.LENGTH_LONG).show();
				} else if(friendsState == 4) {//找不到doc_id
					Toast.makeText(activity, activity.getResources().getString(R.string.share_news_doc_id_no), Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.tv_share_mission://任务
				openMission(0);
				break;
			case R.id.tv_share_method://积分赚钱方法
				openMission(1);
				break;
			case R.id.button_share_news_login://登陆
				startLogin();
				break;
			case R.id.rlShareClose_news://正常关闭
				dismiss();
				break;
			// Taps on the area around the panel also close the sheet.
			case R.id.rl_share_others_news://点击空白处关闭
				dismiss();
				break;
		}
	}

	private void startLogin() {
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("fromType", 20);
		// The result returns to the activity's onActivityResult under REQUEST_LOGIN. fromType 20
		// is read by LoginActivity.
		activity.startActivityForResult(intent, NewsActivity.REQUEST_LOGIN);
		// Login and mission screens both open with the same fade-in and fade-out transition pair.
		activity.overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
		dismiss();
	}

	/**
	 * Task 0 sets the intent action to a named constant string, and task 1 sets it to a guide page
	 * address. Any other value leaves the action null. MissionActivity then starts with a fade
	 * transition and the sheet closes.
	 */
	private void openMission(int task) {
		Intent intent = new Intent(activity, MissionActivity.class);
		String type = null;
		if(task == 0) type = "URL_SHARE_NEWS_DETAIL";
		else if(task == 1) type = "http://m.browser.example/guide/index.html";
		intent.setAction(type);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
		dismiss();
		
	}
}

/*
 * Lets the user pick small, middle or large text in a full-screen popup with an animated settings
 * panel. show first marks the choice stored under the "text_size" preference, then displays the
 * window and starts the panel animator. dismiss cancels the animator before closing. A tap on a
 * size sends message 50, 51 or 52 to the handler without closing the popup. Only
 * updateTextSizeSelection changes which size is highlighted.
 */
package cn.draromex.browser.view;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.draromex.browser.R;
import cn.draromex.browser.network.PrefsUtils;

public class TextSizePopup implements View.OnClickListener {

	private TextView smallText;//小号
	private TextView middleText;//中号
	private TextView bigText;//大号
	private TextView cancelText;//取消
	private RelativeLayout otherArea;//点击区域
	private RelativeLayout settingLayout;//设置文字
	private View contentView;
	private PopupWindow popupWindow;
	private ObjectAnimator animator;
	private Handler handler;

	public TextSizePopup(Context context, Handler handler) {
		this.handler =  handler;
		contentView = ((Activity)context).getLayoutInflater().inflate(R.layout.pop_text_size_setting, null);
		// initViews must run before initAnimator, because the animator targets settingLayout,
		// which initViews looks up.
		initViews();
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		initAnimator(context);
	}

	private void initViews() {
		smallText = (TextView) contentView.findViewById(R.id.text_size_turn_small);
		middleText = (TextView) contentView.findViewById(R.id.text_size_turn_middle);
		bigText = (TextView) contentView.findViewById(R.id.text_size_turn_big);
		cancelText = (TextView) contentView.findViewById(R.id.text_setting_cancel);
		otherArea = (RelativeLayout) contentView.findViewById(R.id.text_size_other);
		settingLayout = (RelativeLayout) contentView.findViewById(R.id.text_size_setting_tl);
		smallText.setOnClickListener(this);
		middleText.setOnClickListener(this);
		bigText.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		otherArea.setOnClickListener(this);
	}
	//加载设置面板的动画
	private void initAnimator(Context context) {
		// The resource must define an ObjectAnimator, or this cast throws. setTarget then binds it
		// to the settings panel.
		animator = (ObjectAnimator) AnimatorInflater.loadAnimator(context, R.animator.text_size_setting_animator);
		animator.setTarget(settingLayout);
	}
	private void startAnimator() {
		// The start is skipped while the animator is still running, so a repeated show does not
		// restart it mid-run.
		if(animator != null && !animator.isRunning()) animator.start();
	}
	private void cancelAnimator() {
		if(animator != null) animator.cancel();
	}
	public void show(View parentView, Context context) {
		// A missing preference reads as 0, which selects the middle size.
		updateTextSizeSelection(context, PrefsUtils.getPreferences(context).getInt("text_size",0));
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// The window drops down from the parent's bottom-left corner with no offset, at the full
		// size set just above.
		popupWindow.showAsDropDown(parentView,0,0);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.popwindow_menu_alpha_anim_style);
		startAnimator();
		popupWindow.update();
	}

	public boolean isShowing() {
		return popupWindow != null && popupWindow.isShowing();
	}

	public void dismiss() {
		if(isShowing()) {
			cancelAnimator();
			popupWindow.dismiss();
		}
	}
	//更新字体大小选中
	public void updateTextSizeSelection(Context context, int size) {
		// -1 selects small, 1 selects large, and any other value, 0 included, selects middle. The
		// selected size gets the select background and #00a0e9 text; the other two get the
		// unselected background and #b6b6b6.
		if(size == -1) {//小
			smallText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.text_size_turn_select_bg));
			smallText.setTextColor(Color.parseColor("#00a0e9"));
			middleText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.text_size_turn_un_select_bg));
			middleText.setTextColor(Color.parseColor("#b6b6b6"));
			bigText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.text_size_turn_un_select_bg));
			bigText.setTextColor(Color.parseColor("#b6b6b6"));
		} else if(size == 1){//大
			smallText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.text_size_turn_un_select_bg));
			smallText.setTextColor(Color.parseColor("#b6b6b6"));
			middleText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.text_size_turn_un_select_bg));
			middleText.setTextColor(Color.parseColor("#b6b6b6"));
			bigText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.text_size_turn_select_bg));
			bigText.setTextColor(Color.parseColor("#00a0e9"));
		} else {//中
			smallText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.text_size_turn_un_select_bg));
			smallText.setTextColor(Color.parseColor("#b6b6b6"));
			middleText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.text_size_turn_select_bg));
			middleText.setTextColor(Color.parseColor("#00a0e9"));
			bigText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.text_size_turn_un_select_bg));
			bigText.setTextColor(Color.parseColor("#b6b6b6"));
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.text_size_turn_small:
				// Size taps only notify the handler. The popup stays open and the highlight is not
				// changed here.
				handler.sendEmptyMessage(50);
				break;
			case R.id.text_size_turn_middle:
				handler.sendEmptyMessage(51);
				break;
			case R.id.text_size_turn_big:
				handler.sendEmptyMessage(52);
				break;
			case R.id.text_setting_cancel:
				dismiss();
				break;
			// Taps on the area outside the panel close the popup, the same as cancel.
			case R.id.text_size_other:
				dismiss();
				break;
		}
	}
}

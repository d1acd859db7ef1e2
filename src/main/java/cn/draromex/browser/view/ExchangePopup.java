/*
 * Displays an exchange-rate card, centred in a full-screen popup, with one OK button that closes
 * it. The constructor sizes the card from the screen width, then inflates and wires the layout.
 * Each call to show rebuilds both styled rate lines before displaying the popup, so values from an
 * earlier show are always replaced.
 */
package cn.draromex.browser.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.draromex.browser.R;

/**
 * This is the Dialog showing the exchange rate.
 *
 */
public class ExchangePopup {
    private PopupWindow popupWindow;
    private int width;//the width of Dialog, in pixels
    private int height;//the length of Dialog, in pixels
    private Button okButton;
    private TextView rateText;
    private TextView rate2Text;
    public ExchangePopup(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The card width is 75% of the screen width, so a 1080-pixel-wide screen gives 810. In
        // init the card height is taken from a dimension resource instead.
        width = (int) (dm.widthPixels * 0.75);
        height = (int) (dm.heightPixels * 0.5);
        init(context);
    }
    private void init(Context context) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.pop_exchange_layout, null);
        RelativeLayout cardLayout= (RelativeLayout)popupView.findViewById(R.id.relative_exchange_window);
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)cardLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = (int) (context.getResources().getDimension(R.dimen.popmenu_update_hei));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        cardLayout.setLayoutParams(layoutParams);
        cardLayout.setBackgroundResource(R.drawable.pop_update_shape);
        // The window itself fills the screen. The card inside it gets its size and centring from
        // the layout params set above.
        popupWindow = new PopupWindow(popupView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);//Set it can touch local outSide
        // PopupWindow has a touchable state,whether can be operated
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        bindViews(popupView);
    }

    private void bindViews(View view){
        rateText = (TextView) view.findViewById(R.id.tv_exchange_rate);
        rate2Text = (TextView) view.findViewById(R.id.tv_exchange_rate2);
        okButton = (Button) view.findViewById(R.id.button_exchange_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show(Context context,View parent,String rate1,String rate2){
        setRateText(context,rate1,rate2);
        // Focus is set again on every show so the window receives key input while it is visible.
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        popupWindow.update();
    }
    public void dismiss(){
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
    // set rate String for display
    private void setRateText(Context context,String rate1,String rate2){
        String displayRate1,displayRate2;
        // If either rate is null or empty, both lines fall back to a dash, so a half-filled pair
        // is never shown.
        if(!TextUtils.isEmpty(rate1)&&!TextUtils.isEmpty(rate2)){
            displayRate1 = rate1;
            displayRate2 = rate2;
        }else{
            displayRate1 = "-";
            displayRate2 = "-";
        }
        String exchange_rate =displayRate1+"小米"+" : ";
        String exchange_rate2 = displayRate2 + "元";
        SpannableString spanText = new SpannableString(exchange_rate);
        SpannableString exchange_rate2_span = new SpannableString(exchange_rate2);
        TextAppearanceSpan exchangeRateStyle0 = new TextAppearanceSpan(context, R.style.exchange_rate0);
        TextAppearanceSpan exchangeRateStyle1 = new TextAppearanceSpan(context, R.style.exchange_rate1);
        // Span indices point into the composed string. For rate1 "12", the first line is "12",
        // then the two-character unit, then " : ". So style0 covers 0..2, style1 covers 2..4 (the
        // unit), and the separator stays unstyled.
        spanText.setSpan(exchangeRateStyle0, 0, displayRate1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(exchangeRateStyle1, displayRate1.length(), displayRate1.length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second line has a one-character unit. For rate2 "1", style0 covers 0..1 and style1
        // covers 1..2.
        exchange_rate2_span.setSpan(exchangeRateStyle0, 0, displayRate2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        exchange_rate2_span.setSpan(exchangeRateStyle1, displayRate2.length(), displayRate2.length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        rateText.setText(spanText);
        rate2Text.setText(exchange_rate2_span);
    }


}

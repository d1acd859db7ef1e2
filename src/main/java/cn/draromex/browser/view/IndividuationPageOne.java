/*
 * A page view that shows the user's name, avatar, withdrawal note, total amount and a QR code
 * built from their share code. A long press shares a snapshot of the page. The page must be
 * created with a RecruitActivity context, whose handler receives the snapshot bitmap. updateUser
 * always sets the name and avatar. It fills the description, total and QR code only when the
 * stored user code matches the account and a share code is present; otherwise it only hides the QR
 * view.
 */
package cn.draromex.browser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hugo.android.scanner.encode.QrCodeUtils;
import cn.draromex.browser.R;
import cn.draromex.browser.activities.RecruitActivity;
import cn.draromex.browser.network.NetworkUtils;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.browser.network.StringUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.WriterException;

/**
 * This is the first page of the individuation pager.
 * This page displays share code, headImage, userName, description and amountOfTotal.
 */
public class IndividuationPageOne extends RelativeLayout{
    private RecruitActivity activity;
    private ImageView shareCodeView;
    private SimpleDraweeView userIcon;
    private TextView userName;
    private TextView userDescription;
    private TextView userMoney;
    private RelativeLayout pagerLayout;

    public IndividuationPageOne(Context context) {
        this(context,null);
    }

    public IndividuationPageOne(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public IndividuationPageOne(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    //init Resources
    private void init(Context context){
        // Because of this cast, any other context type throws ClassCastException at construction.
        activity = (RecruitActivity) context;
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_individuation_one,null);
        // The layout is inflated without a parent and then added here, so inflate does not apply
        // the layout's root layout params.
        this.addView(view);
        bindViews(view);
    }
    //bind including Event
    private void bindViews(View view){
        shareCodeView = (ImageView)view.findViewById(R.id.individuation_user_share_code);
        userIcon = (SimpleDraweeView) view.findViewById(R.id.individuation_user_icon);
        pagerLayout = (RelativeLayout) view.findViewById(R.id.individuation_pager_one);
        userName = (TextView) view.findViewById(R.id.individuation_user_name);
        userDescription = (TextView) view.findViewById(R.id.individuation_user_description);
        userMoney = (TextView) view.findViewById(R.id.individuation_user_money);
        pagerLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no network, a short toast is shown and no snapshot is sent.
                if(!NetworkUtils.isNetworkAvailable(activity)){
                    Toast.makeText(activity,"网络状态不佳，无法分享",Toast.LENGTH_SHORT).show();
                }else{
                    // The page is captured through its drawing cache. The cached bitmap object
                    // itself is posted as message.obj, with what set to MSG_SHARE_BITMAP.
                    v.setDrawingCacheEnabled(true);
                    v.buildDrawingCache();
                    Bitmap bitmap = v.getDrawingCache();
                    Message message = activity.getHandler().obtainMessage();
                    message.obj = bitmap;
                    message.what = RecruitActivity.MSG_SHARE_BITMAP;
                    activity.getHandler().sendMessage(message);
                }
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }
    //Update user information and display
    public void updateUser(String userName,String iconUrl,String shareCode,String amountOfWithdrawn,String amountOfTotal){
        setUserName(userName);
        userIcon.setImageURI(Uri.parse(iconUrl));
        // Both sides of the comparison fall back to the literal string "null", and the share code
        // is compared to that same literal. So here the string "null" marks missing data, not a
        // Java null.
        if(PrefsUtils.getUserAccount(activity).equals(PrefsUtils.getPreferences(activity).getString("user_code_id","null"))&&!shareCode.equals("null")){
            shareCodeView.setVisibility(View.VISIBLE);
            // Only these three spellings count as zero; an amount such as "0.000" takes the
            // withdrawn branch.
            if(amountOfWithdrawn.equals("0.0")||amountOfWithdrawn.equals("0.00")||amountOfWithdrawn.equals("0")){
                userDescription.setText("等你一起玩");
            }else{
                userDescription.setText("我已经提现"+amountOfWithdrawn+"元了");
            }
            setTotalAmount(amountOfTotal);
            //需要生成分享二维码
            generateQrCode(activity,shareCode);
        }else{
           // In this branch the description and total keep whatever was set before. INVISIBLE
           // keeps the QR view's space in the layout.
           shareCodeView.setVisibility(View.INVISIBLE);
        }
    }
    //set the displayed user name
    private void setUserName(String userName){
        // Mobile numbers go through StringUtils.formatMobileNumber. Other names are shown as
        // given, and an empty name clears the text.
        if(!userName.equals("")){
            if(StringUtils.isMobileNumber(userName)){
                this.userName.setText(StringUtils.formatMobileNumber(userName));
            }else{
                this.userName.setText(userName);
            }
        }else{
            this.userName.setText("");
        }
    }
    //set totalCount with formatting String
    private void setTotalAmount(String amountOfTotal){
        SpannableString amountOfTotalSpan = new SpannableString("\u00a5"+amountOfTotal);
        TextAppearanceSpan yenStyle = new TextAppearanceSpan(activity, R.style.recruit_total_amount0);
        TextAppearanceSpan amountStyle = new TextAppearanceSpan(activity, R.style.recruit_total_amount1);
        amountOfTotalSpan.setSpan(yenStyle, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Indices are shifted by one because of the leading currency sign. For "12.50" the text is
        // 6 characters: the sign is styled 0..1 and the amount 1..6, each with its own appearance
        // and colour.
        amountOfTotalSpan.setSpan(amountStyle, 1, amountOfTotal.length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan yenColor = new ForegroundColorSpan(Color.parseColor("#999999"));
        ForegroundColorSpan amountColor = new ForegroundColorSpan(Color.parseColor("#de3031"));
        amountOfTotalSpan.setSpan(yenColor, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        amountOfTotalSpan.setSpan(amountColor,1 , amountOfTotal.length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        userMoney.setText(amountOfTotalSpan);
    }
    //generate QrCode with the share code
    private void generateQrCode(Context context,String content){
        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.tool_head_ing);
        Bitmap codeBitmap = null;
        try {
            // If encoding throws WriterException, the trace is printed, codeBitmap stays null, and
            // the previous image stays in place.
            codeBitmap = QrCodeUtils.createQrCode(content, 400, iconBitmap,40);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        if(null != codeBitmap){
            shareCodeView.setImageBitmap(codeBitmap);
        }

    }
}

/*
 * A page view that shows a QR code for the user's share code. A long press posts a snapshot of the
 * page to the owning RecruitActivity's handler as MSG_SHARE_BITMAP. The page must be created with
 * a RecruitActivity context. setViewState shows the QR area only when the code is not the literal
 * "null" and the stored user-code preference matches the current account.
 */
package cn.draromex.browser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.hugo.android.scanner.encode.QrCodeUtils;
import cn.draromex.browser.R;
import cn.draromex.browser.activities.RecruitActivity;
import cn.draromex.browser.network.PrefsUtils;

import com.google.zxing.WriterException;

/**
 * This is the third page of three pager.
 * This page displays share code.
 */
public class IndividuationPageThree extends RelativeLayout {
    private RecruitActivity activity;
    private ImageView shareCodeView;
    private RelativeLayout pagerLayout;
    private RelativeLayout shareCodeLayout;
    public IndividuationPageThree(Context context) {
        this(context,null);
    }

    public IndividuationPageThree(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public IndividuationPageThree(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    //init Resources
    private void init(Context context){
        activity = (RecruitActivity) context;
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_individuation_three,null);
        this.addView(view);
        pagerLayout = (RelativeLayout) view.findViewById(R.id.individuation_pager_three);
        shareCodeLayout = (RelativeLayout) view.findViewById(R.id.individuation_share_code_rl_three);
        shareCodeView = (ImageView)view.findViewById(R.id.individuation_share_code_three);
        // No network check is made here. The cached drawing is posted as message.obj as soon as
        // the long press fires.
        pagerLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                v.setDrawingCacheEnabled(true);
                v.buildDrawingCache();
                Bitmap bitmap = v.getDrawingCache();
                Message message = activity.getHandler().obtainMessage();
                message.obj = bitmap;
                message.what = RecruitActivity.MSG_SHARE_BITMAP;
                activity.getHandler().sendMessage(message);
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }
    //update View State by userCode String
    public void setViewState(String userCode){
        String userAccount = PrefsUtils.getUserAccount(activity);
        String savedUserCode = PrefsUtils.getPreferences(activity).getString("user_code_id","null");
        // The string "null" marks a missing code, and it is also the preference default, so a
        // missing stored code matches only an account that is itself "null".
        if(!userCode.equals("null")&&userAccount.equals(savedUserCode)){
            shareCodeLayout.setVisibility(View.VISIBLE);
            generateQrCode(activity,userCode);
        }else{
            // INVISIBLE keeps the area's space, so the page layout does not shift between the two
            // states.
            shareCodeLayout.setVisibility(View.INVISIBLE);
        }
    }
    private void generateQrCode(Context context,String content){
        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.tool_head_ing);
        Bitmap codeBitmap = null;
        try {
            // On WriterException the stack trace is printed, codeBitmap stays null, and the image
            // already in shareCodeView stays.
            codeBitmap = QrCodeUtils.createQrCode(content, 400, iconBitmap,40);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        if(null != codeBitmap){
            shareCodeView.setImageBitmap(codeBitmap);
        }

    }
}

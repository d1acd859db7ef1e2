/*
 * A page view that shows a QR code for the user's share code. A long press posts a snapshot of the
 * page, taken from its drawing cache, to the handler of the RecruitActivity that hosts it. The
 * page must be created with a RecruitActivity context or construction throws. Callers use
 * setViewState to decide whether the QR area appears and to encode the code into it.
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
 * This is the second page of three pager.
 * This page displays share code.
 */
public class IndividuationPageTwo extends RelativeLayout {
    private RecruitActivity activity;
    private ImageView shareCodeView;
    private RelativeLayout pagerLayout;
    private RelativeLayout  shareCodeLayout;
    public IndividuationPageTwo(Context context) {
        this(context,null);
    }

    public IndividuationPageTwo(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public IndividuationPageTwo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    //init Resources
    private void init(Context context){
        activity = (RecruitActivity) context;
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_individuation_two,null);
        this.addView(view);
        pagerLayout = (RelativeLayout) view.findViewById(R.id.individuation_pager_two);
        shareCodeLayout = (RelativeLayout) view.findViewById(R.id.individuation_share_code_rl_two);
        shareCodeView = (ImageView)view.findViewById(R.id.individuation_share_code_two);
        // The whole page layout is captured, and the cached bitmap is sent with what
        // MSG_SHARE_BITMAP. Returning false reports the press as not consumed.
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
                return false;
            }
        });
    }
    //update View State by userCode String
    public void setViewState(String userCode){
        String userAccount = PrefsUtils.getUserAccount(activity);
        String savedUserCode = PrefsUtils.getPreferences(activity).getString("user_code_id","null");
        // Both conditions must hold: the code must not be the literal "null", and the account must
        // equal the saved "user_code_id" preference, whose default is also "null".
        if(!userCode.equals("null")&&userAccount.equals(savedUserCode)){
            //needGenerateViewCode
            shareCodeLayout.setVisibility(View.VISIBLE);
            generateQrCode(activity,userCode);
        }else{
            // Hiding with INVISIBLE rather than GONE keeps the layout's space, so the rest of the
            // page stays where it is.
            shareCodeLayout.setVisibility(View.INVISIBLE);
        }
    }
    //Generate QrCode
    private void generateQrCode(Context context,String content){
        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.tool_head_ing);
        Bitmap codeBitmap = null;
        try {
            // If encoding fails, codeBitmap stays null and the view keeps its earlier image.
            codeBitmap = QrCodeUtils.createQrCode(content, 400, iconBitmap,40);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        if(null != codeBitmap){
            shareCodeView.setImageBitmap(codeBitmap);
        }
    }
}

package cn.draromex.browser.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hugo.android.scanner.encode.QrCodeUtils;
import cn.draromex.browser.R;
import cn.draromex.browser.activities.RecruitActivity;
import cn.draromex.browser.network.PrefsUtils;

import com.google.zxing.WriterException;

/**
 * The "二维码" tab of the recruit screen: the share QR code of the user's invite link (codeUrl)
 * and the invite code, from the same arguments as IndividuationFragment. A long press sends a
 * picture of the tab to the activity (message 506), which offers to save it.
 */
public class QrCodeFragment extends Fragment {

    private String codeUrl;
    private String codeNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            codeUrl = args.getString("codeUrl");
            codeNumber = args.getString("codeNumber");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_qr_code, container, false);
        ImageView codeView = (ImageView) rootView.findViewById(R.id.qr_code_image);
        ((TextView) rootView.findViewById(R.id.qr_code_number)).setText(codeNumber);

        // The same gate as the individuation pages: the code must exist and belong to this account.
        String savedUserCode = PrefsUtils.getPreferences(getActivity()).getString("user_code_id", "null");
        if (codeUrl != null && !codeUrl.equals("null") && PrefsUtils.getUserAccount(getActivity()).equals(savedUserCode)) {
            Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tool_head_ing);
            try {
                codeView.setImageBitmap(QrCodeUtils.createQrCode(codeUrl, 400, iconBitmap, 40));
            } catch (WriterException e) {
                e.printStackTrace();
            }
        } else {
            codeView.setVisibility(View.INVISIBLE);
        }

        rootView.findViewById(R.id.qr_code_layout).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                v.setDrawingCacheEnabled(true);
                v.buildDrawingCache();
                RecruitActivity activity = (RecruitActivity) getActivity();
                Message message = activity.getHandler().obtainMessage();
                message.obj = v.getDrawingCache();
                message.what = RecruitActivity.MSG_SHARE_BITMAP;
                activity.getHandler().sendMessage(message);
                return false;
            }
        });
        return rootView;
    }
}

/*
 * Runs a recruiting screen with two tabs, a personalized picture and a QR code, whose fragments
 * are built from data delivered as messages to a shared MessageHandler. onCreate creates the
 * handler, then binds the views and calls ApiClient.loadRecruitInfo and the QrCodePopup
 * constructor, passing the handler to both. Each message code selects an action: a data Bundle or
 * a network error builds the fragments, a shared bitmap is stored and then gated on storage
 * permission before the popup opens, and a download request saves the stored bitmap and then
 * inserts it into the gallery. The qrBitmap field is the state linking the share and download
 * steps, so a share must arrive before a download can save anything.
 */
package cn.draromex.browser.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.draromex.browser.R;
import cn.draromex.browser.network.ApiClient;
import cn.draromex.browser.network.ApkInstaller;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.browser.network.StatusBarUtils;
import cn.draromex.browser.fragments.IndividuationFragment;
import cn.draromex.browser.fragments.QrCodeFragment;
import cn.draromex.browser.view.QrCodePopup;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;

public class RecruitActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Dispatches each message by its what code to methods of the activity, which is read once from
     * the weak reference in the constructor and kept in the activity field.
     */
    public static class MessageHandler extends Handler {
        private RecruitActivity activity;

        public MessageHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
            this.activity = (RecruitActivity) contextRef.get();
        }

        private WeakReference<Context> contextRef;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SAVE_IMAGE:  // 保存图片到本地
                    String imagePath = (String) msg.obj;
                    // The image name is the last path segment, so "/sdcard/pics/qr.png" gives
                    // "qr.png"; a path without a slash yields the whole string.
                    String[] pathParts = imagePath.split("/");
                    String imageName = pathParts[pathParts.length - 1];
                    try {
                        // Copies the file into the system image store; if the file is gone, the
                        // exception is only logged and the steps below still run.
                        MediaStore.Images.Media.insertImage(activity.getApplicationContext().getContentResolver(), imagePath, imageName, null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The scan broadcast and the success toast are skipped once the activity is
                    // finishing.
                    if (activity!=null&&!activity.isFinishing()){
                        activity.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://" + imagePath)));
                        Toast.makeText(activity, "保存图片成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_SHARE_BITMAP:  // 分享
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // The bitmap is stored before the permission check so that a later
                    // MSG_DOWNLOAD_QR_CODE finds it.
                    activity.setQrBitmap(bitmap);
                    activity.checkStoragePermission();
                    break;

                case MSG_SHOW_FRAGMENT_DATA:  // 显示信息
                    Bundle bundle = msg.getData();
                    if (activity!=null&&!activity.isFinishing())activity.initFragments(bundle);
                    break;

                case MSG_DOWNLOAD_QR_CODE:  // 保存图片
                    Bitmap qrbitmap = activity.getQrBitmap();
                    // Stays null until a MSG_SHARE_BITMAP has arrived; in that case nothing is
                    // saved and no toast is shown.
                    if (qrbitmap != null) {
                        ApkInstaller.saveBitmap(qrbitmap, new ApkInstaller.SaveCallback() {
                            @Override
                            public void onSaved(String imagePath) {
                                // The saved path is posted back to this handler as MSG_SAVE_IMAGE,
                                // so the gallery insert runs from handleMessage rather than inside
                                // the save callback.
                                Message message = obtainMessage();
                                message.obj = imagePath;
                                message.what = MSG_SAVE_IMAGE;
                                sendMessage(message);
                            }
                        });
                    }
                    break;

                case MSG_NETWORK_ERROR:  // 网络异常
                    Toast.makeText(activity, "网络状态不佳，无法分享", Toast.LENGTH_SHORT).show();
                    // A null bundle makes initFragments fall back to the stored user preferences.
                    if (activity!=null&&!activity.isFinishing())activity.initFragments(null);
                    break;

                case MSG_LOGIN_EXPIRED:
                    Toast.makeText(activity, "登录失效或在其他设备登录", Toast.LENGTH_SHORT).show();
                    if (activity!=null&&!activity.isFinishing()){
                    // Stored user info is cleared before redirecting, so the login screen starts
                    // without the old session data.
                    PrefsUtils.clearUserInfo(activity);
                    activity.logoutAndRedirect();}
                    break;
            }
        }
    }

    private RelativeLayout goHomeLayout;
    private RelativeLayout discipleManagerLayout;
    private RelativeLayout regulationCheckLayout;
    private FragmentManager fragmentManager;
    private TextView individuationTab, qrCodeTab;
    private LinearLayout transmitLayout;
    private TextView loadPicDescription;
    private IndividuationFragment individuationFragment;
    private QrCodeFragment qrCodeFragment;
    private MessageHandler handler;
    private QrCodePopup qrCodePopup;

    //个性化图片
    public Bitmap qrBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_recruit);
        StatusBarUtils.setStatusBarColor(this, R.color.titleBg2);
        // Created before loadRecruitInfo and the popup because both are handed this handler.
        handler = new MessageHandler(this);
        fragmentManager = getSupportFragmentManager();
        initViews();
        loadRecruitInfo();
        qrCodePopup = new QrCodePopup(this, handler);
    }

    private void loadRecruitInfo() {
        ApiClient.getInstance().loadRecruitInfo(this, handler);
    }

    private void initViews() {
        goHomeLayout = (RelativeLayout) findViewById(R.id.recruit_go_home);
        discipleManagerLayout = (RelativeLayout) findViewById(R.id.recruit_disciple_manager_enter);
        individuationTab = (TextView) findViewById(R.id.recruit_fragment_individuation);
        qrCodeTab = (TextView) findViewById(R.id.recruit_fragment_QR_code);
        regulationCheckLayout = (RelativeLayout) findViewById(R.id.recruit_regulation_check);
        loadPicDescription = (TextView) findViewById(R.id.individuation_description_load_pic);
        transmitLayout = (LinearLayout) findViewById(R.id.ll_recruit_fragment_transmit);
        goHomeLayout.setOnClickListener(this);
        discipleManagerLayout.setOnClickListener(this);
        individuationTab.setOnClickListener(this);
        qrCodeTab.setOnClickListener(this);
        regulationCheckLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        FragmentTransaction transaction;
        switch (v.getId()) {

            //跳回个人中心
            case R.id.recruit_go_home:
                RecruitActivity.this.finish();
                break;

            //学徒管理
            case R.id.recruit_disciple_manager_enter:
                Intent intent = new Intent(this, MissionActivity.class);
                intent.setAction("http://api.browser.example/task/apprenticeManage.html");
                startActivity(intent);
                overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
                break;

            //"个性化推荐"
            case R.id.recruit_fragment_individuation:
                transaction = fragmentManager.beginTransaction();
                if (individuationFragment == null) {
                    individuationFragment = new IndividuationFragment();
                }
                // Commits only when the QR fragment is already added; otherwise the transaction is
                // dropped uncommitted and only the tab colors change.
                if (qrCodeFragment != null && qrCodeFragment.isAdded()) {
                    transaction.hide(qrCodeFragment).show(individuationFragment).commit();
                }
                updateTabState(true);
                break;

            //"二维码"
            case R.id.recruit_fragment_QR_code:
                // Clicks on the QR tab do nothing until initFragments has added the individuation
                // fragment.
                if (individuationFragment == null || !individuationFragment.isAdded()) {
                    break; // the tabs' pages come with the recruit info
                }
                transaction = fragmentManager.beginTransaction();
                if (qrCodeFragment == null) {
                    qrCodeFragment = new QrCodeFragment();
                }
                // The first switch adds the QR fragment to the container; later switches only hide
                // and show, so it is never added twice.
                if (individuationFragment.isAdded() && qrCodeFragment.isAdded()) {
                    transaction.hide(individuationFragment).show(qrCodeFragment).commit();
                } else {
                    transaction.hide(individuationFragment).add(R.id.recruit_fragment_content, qrCodeFragment).commit();
                }
                updateTabState(false);
                break;

            //查看招徒规则
            case R.id.recruit_regulation_check:
                intent = new Intent(this, MissionActivity.class);
                intent.setAction("http://api.browser.example/task/acceptRule.html");
                startActivity(intent);
                overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
                break;

            default:
                break;
        }
    }

    /**
     * true marks the individuation tab as selected: its text turns white, the other tab's text
     * turns red, and the shared background drawable changes to match.
     */
    private void updateTabState(boolean individuation) {
        if (individuation) {
            transmitLayout.setBackgroundResource(R.drawable.disciple_individuation_1_1);
            individuationTab.setTextColor(Color.parseColor("#ffffff"));
            qrCodeTab.setTextColor(Color.parseColor("#de3031"));
        } else {
            transmitLayout.setBackgroundResource(R.drawable.disciple_individuation_1_2);
            individuationTab.setTextColor(Color.parseColor("#de3031"));
            qrCodeTab.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    //使字符串中部分文字有不同颜色
    private void highlightDescription(String totalText) {
        SpannableString spanStr = new SpannableString(totalText);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#de3031"));
        ForegroundColorSpan greySpan = new ForegroundColorSpan(Color.parseColor("#999999"));
        // Colors the first four characters red and the rest grey, so the text must have at least
        // four characters or setSpan throws.
        spanStr.setSpan(redSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(greySpan, 4, totalText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        loadPicDescription.setText(spanStr);
    }

    public void checkStoragePermission() {
        // Below Android M the permission is granted at install, so the popup opens at once; on M
        // and above a denied permission is requested and the answer arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_STORAGE_PERMISSION);
            } else {
                showQrCodePopup();
            }
        } else {
            showQrCodePopup();
        }
    }

    public void showQrCodePopup() {
        // Opens the popup only if the activity is alive, the popup is not already showing and the
        // anchor view exists.
        if (!isFinishing()&&qrCodePopup != null && !qrCodePopup.isShowing() && regulationCheckLayout != null) {
            qrCodePopup.show(regulationCheckLayout);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION:
                // Re-checks the current permission state instead of reading grantResults.
                if (ContextCompat.checkSelfPermission(RecruitActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    showQrCodePopup();

                } else {
                    // 没文件读写权限
                    Toast.makeText(this, R.string.need_permission, Toast.LENGTH_LONG).show();
                    return;
                }
                break;
            default:
                break;
        }
    }

    private void logoutAndRedirect() {
        // The user center is finished as well, so pressing back from the login screen does not
        // return to it.
        if (UserCenterActivity.instance != null) {
            UserCenterActivity.instance.finish();
        }
        startActivity(new Intent(this, LoginActivity.class));
        RecruitActivity.this.finish();
    }

    public void initFragments(Bundle bundle) {
        // Each call makes fresh fragments with the same arguments; only the individuation fragment
        // is added here, and the QR fragment is added on the first QR tab click.
        individuationFragment = new IndividuationFragment();
        qrCodeFragment = new QrCodeFragment();
        if (bundle != null) {
            individuationFragment.setArguments(bundle);
            qrCodeFragment.setArguments(bundle);
        } else {  // 网络异常时使用的默认信息
            SharedPreferences sharedPreferences = PrefsUtils.getPreferences(this);
            String name = sharedPreferences.getString("user_name", "游客");
            String headImg = sharedPreferences.getString("user_head_img", "null");
            // A missing value becomes the literal string "null", the same as the head image
            // default.
            String codeUrl = PrefsUtils.getPreferences(this).getString("codeUrl", "null");
            bundle = new Bundle();
            bundle.putString("name", name);
            bundle.putString("headImage", headImg);
            bundle.putString("codeUrl", codeUrl);
            // Amount and count fields are empty in the fallback because only name, head image and
            // code URL are stored locally.
            bundle.putString("advance", "");
            bundle.putString("totalAmount", "");
            bundle.putString("codeNumber", "");
            individuationFragment.setArguments(bundle);
            qrCodeFragment.setArguments(bundle);
        }

        if (fragmentManager != null && !isFinishing()){
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.recruit_fragment_content, individuationFragment);
        // commitAllowingStateLoss lets the transaction go through even if the data message arrives
        // after the state has been saved.
        transaction.commitAllowingStateLoss();}
    }

    public MessageHandler getHandler() {
        return handler;
    }

    /**
     * Message codes for MessageHandler; 508 is the storage permission request code, not a message.
     */
    public static final int MSG_SAVE_IMAGE = 502;
    public static final int MSG_SHOW_FRAGMENT_DATA = 503;
    public static final int MSG_LOGIN_EXPIRED = 504;
    public static final int MSG_NETWORK_ERROR = 505;
    public static final int MSG_SHARE_BITMAP = 506;
    public static final int MSG_DOWNLOAD_QR_CODE = 507;
    public static final int REQUEST_STORAGE_PERMISSION = 508;

    public Bitmap getQrBitmap() {
        return qrBitmap;
    }

    public void setQrBitmap(Bitmap qrBitmap) {
        this.qrBitmap = qrBitmap;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages so that none reach the handler after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}

/*
 * Shows the signed-in user's account page. Cached name and avatar from preferences appear first,
 * and every onResume fetches live figures with a signed member-info request. The OkHttp callback
 * runs off the UI thread, so it packs the results into a Bundle and posts them to messageHandler.
 * That handler's switch updates the counters, the treasure entry, the unread-message dot and the
 * disciple red-packet banner, or sends the user to the login page. Clicks go through one onClick:
 * a few entries act at once, and the rest pass their view id to openTaskPage, which maps it to a
 * web page opened in MissionActivity.
 */
package cn.draromex.browser.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.draromex.browser.BrowserApp;
import cn.draromex.browser.R;
import cn.draromex.browser.floatdig.IntHolder;
import cn.draromex.browser.network.ImageUtils;
import cn.draromex.browser.network.JsonUtils;
import cn.draromex.browser.network.ApiClient;
import cn.draromex.browser.network.Logger;
import cn.draromex.browser.network.NetworkUtils;
import cn.draromex.browser.network.StringUtils;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.browser.network.StatusBarUtils;
import cn.draromex.browser.model.bean.DeviceBean;
import cn.draromex.browser.view.InformationView;
import cn.draromex.browser.view.ExchangePopup;
import cn.draromex.browser.view.LogoutPopup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.DecimalFormat;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心页
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Message codes read by messageHandler. This one, value 0, hides the treasure red dot; any
     * code the switch does not list makes the dot visible.
     */
    public static final int MSG_HIDE_TREASURE = 0; //隐藏宝箱角标

    /**
     * Posted by requestUserInfo when Result is 1 and Data has a first object. Its Bundle carries
     * the parsed account fields.
     */
    public static final int MSG_USER_INFO = 366;

    /**
     * Posted from onFailure when the HTTP call itself fails. Both counters are then reset to
     * "***".
     */
    public static final int MSG_NETWORK_ERROR = 367;

    public static final int MSG_LOGOUT_SUCCESS = 369;

    public static final int MSG_LOGOUT_FAILED = 370;

    /**
     * Posted when Result is 1011 or 1002. The handler shows the Bundle's "message" text, clears
     * stored user info and goes to login.
     */
    public static final int MSG_SHOW_MESSAGE = 371;

    /**
     * Posted when the response body cannot be parsed as the expected JSON. It only shows a toast.
     */
    public static final int MSG_REQUEST_ERROR = 372;

    /**
     * Also used as a pseudo view id in openTaskPage's switch, so its value must differ from every
     * R.id listed there.
     */
    public static final int MSG_SHOW_RULE = 373;  //显示收徒指南

    /**
     * Points at the live page from onCreate until onDestroy, then goes back to null.
     */
    public static UserCenterActivity instance = null;
    private RelativeLayout backLayout; //返回
    private RelativeLayout informationIn; //进入信息

    private SimpleDraweeView userIcon; //用户头像
    private TextView nameTv; //用户名
    private TextView riceNumberTv; //米粒数量
    private TextView changeNumberTv;  //零钱数量
    private InformationView informationView; // 是否有未读消息的view

    private RelativeLayout signEnter; //签到入口
    private RelativeLayout dailyEnter; //每日任务入口
    private RelativeLayout transmitEnter; //转发赚钱入口
    private RelativeLayout treasureEnter;//寻宝游戏入口
    private SimpleDraweeView treasureStatusIv;//寻宝游戏红点提示
    private SimpleDraweeView transmitStatusIv; //转发赚钱红点提示
    private RelativeLayout cashEnter; //我要提现入口
    private RelativeLayout detailEnter; //收支明细入口
    private RelativeLayout newManEnter;  //新手学校入口
    private RelativeLayout earnMethodEnter; //赚钱方式入口
    private RelativeLayout awardFeedbackEnter; //获奖反馈入口
    private RelativeLayout businessCooperation; //商务合作
    private RelativeLayout recruitEnter; //我的招募
    private RelativeLayout discipleEnter; //我的徒弟
    private LinearLayout meAdLayout; //徒弟红包
    private ImageView meAdIv; //徒弟红包图
    private Button quitButton; //退出按钮
    private LogoutPopup quitDialog; //退出自定义dialog

    private ImageView exchangeIv; //兑换按钮
    private ExchangePopup exchangeDialog; //兑换自定义dialog

    private TextView treasureEnterTv1; //寻宝游戏tv1
    private TextView treasureEnterTv2; //寻宝游戏tv2
    private ImageView treasureEnterIco; //寻宝游戏图标
    /**
     * Set true in onResume and false in onPause. onViewStateEvent acts only while it is true.
     */
    private boolean resumed; //是否是显示状态
    private OkHttpClient httpClient;
    private SharedPreferences prefs;
    /**
     * Read from preferences by loadUserInfo to fill the header before the network reply arrives.
     */
    private String userName;
    private String headImg;
    /**
     * millet and money are refreshed by handleUserInfo and passed to the exchange dialog on click.
     * Before the first reply they are still null.
     */
    private String millet; //米粒数
    private String money; //账户余额


    /**
     * Created without an explicit Looper, so it runs on the thread that builds the activity, the
     * main thread. This lets network callbacks touch views safely by posting here. The same
     * handler is also given to LogoutPopup and ApiClient.queryTreasureStatus, so the codes they
     * post pick a branch of this switch.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOGOUT_SUCCESS:
                    Toast.makeText(UserCenterActivity.this, "您已经退出登录状态", Toast.LENGTH_SHORT).show();
                    // On logout success the page closes itself.
                    finish();
                    break;
                case MSG_LOGOUT_FAILED:
                    Toast.makeText(UserCenterActivity.this, "退出登录失败", Toast.LENGTH_SHORT).show();
                    break;

                case MSG_USER_INFO:
                    handleUserInfo(msg);
                    break;

                case MSG_NETWORK_ERROR://网络请求fail
                    Toast.makeText(UserCenterActivity.this, "网络状况不佳,请检查网络", Toast.LENGTH_SHORT).show();
                    // These counters get plain "***" without the ¥ span, so a failed refresh never
                    // leaves stale figures on screen.
                    riceNumberTv.setText("***");
                    changeNumberTv.setText("***");
                    break;

                case MSG_REQUEST_ERROR: //解析异常
                    Toast.makeText(UserCenterActivity.this, "网络状况不佳,请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SHOW_MESSAGE: // 缺少权限

                    String tip = msg.getData().getString("message");

                    Toast.makeText(UserCenterActivity.this, tip, Toast.LENGTH_LONG).show();
                    // Clearing the stored user info before goToLogin means the login page starts
                    // with no cached identity.
                    PrefsUtils.clearUserInfo(UserCenterActivity.this);
                    goToLogin();
                    break;
                case MSG_HIDE_TREASURE:
                    treasureStatusIv.setVisibility(View.INVISIBLE);
                    break;
                default:
                    // Any code not handled above, including codes from other senders of this
                    // handler, shows the treasure red dot.
                    treasureStatusIv.setVisibility(View.VISIBLE);
                    break;


            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_user_center);

        // Registered here and unregistered in onDestroy; the two must stay paired or EventBus
        // keeps a reference to a destroyed activity.
        EventBus.getDefault().register(this);
        instance = this;

        StatusBarUtils.setStatusBarColor(this, R.color.titleBg3);

        httpClient = ApiClient.getInstance().getHttpClient();

        // The logout popup gets messageHandler so it can report the outcome through
        // MSG_LOGOUT_SUCCESS or MSG_LOGOUT_FAILED.
        quitDialog = new LogoutPopup(this, messageHandler);
        exchangeDialog = new ExchangePopup(this);
        // Views must be bound before loadUserInfo, which writes into nameTv and userIcon.
        bindViews();

        // Only the cached name and avatar load here. The live figures come from requestUserInfo in
        // onResume, which also runs right after creation.
        loadUserInfo();
    }

    private void bindViews() {
        userIcon = (SimpleDraweeView) findViewById(R.id.user_center_icon);
        nameTv = (TextView) findViewById(R.id.user_center_name);
        riceNumberTv = (TextView) findViewById(R.id.user_center_rice_number);
        changeNumberTv = (TextView) findViewById(R.id.user_center_change_number);
        exchangeIv = (ImageView) findViewById(R.id.user_center_exchange_iv);
        treasureStatusIv = (SimpleDraweeView) findViewById(R.id.treasure_status_iv);
        transmitStatusIv = (SimpleDraweeView) findViewById(R.id.transmit_status_iv);

        ImageUtils.loadDrawable(transmitStatusIv, R.drawable.hot_transmit);

        backLayout = (RelativeLayout) findViewById(R.id.user_center_back);
        informationIn = (RelativeLayout) findViewById(R.id.user_center_information_in);

        informationView = (InformationView) findViewById(R.id.user_center_information_view);

        signEnter = (RelativeLayout) findViewById(R.id.user_center_sign_enter);
        dailyEnter = (RelativeLayout) findViewById(R.id.user_center_daily_enter);
        transmitEnter = (RelativeLayout) findViewById(R.id.user_center_transmit_enter);
        cashEnter = (RelativeLayout) findViewById(R.id.user_center_cash_enter);
        detailEnter = (RelativeLayout) findViewById(R.id.user_center_detail_enter);
        newManEnter = (RelativeLayout) findViewById(R.id.user_center_new_man_enter);
        earnMethodEnter = (RelativeLayout) findViewById(R.id.user_center_earn_method_enter);
        awardFeedbackEnter = (RelativeLayout) findViewById(R.id.user_center_award_feedback_enter);
        businessCooperation = (RelativeLayout) findViewById(R.id.business_cooperation);

        quitButton = (Button) findViewById(R.id.user_center_quit);


        treasureEnter = (RelativeLayout) findViewById(R.id.user_center_treasure_enter);
        recruitEnter = (RelativeLayout) findViewById(R.id.user_center_recruit_enter);
        discipleEnter = (RelativeLayout) findViewById(R.id.user_center_disciple_enter);
        recruitEnter.setOnClickListener(this);
        discipleEnter.setOnClickListener(this);

        treasureEnterIco = (ImageView) findViewById(R.id.user_center_treasure_enter_ico);
        treasureEnterTv1 = (TextView) findViewById(R.id.user_center_treasure_enter_tv1);
        treasureEnterTv2 = (TextView) findViewById(R.id.user_center_treasure_enter_tv2);

        meAdLayout = (LinearLayout) findViewById(R.id.user_center_me_ad_rl);
        meAdIv = (ImageView) findViewById(R.id.user_center_me_ad_iv);
        // The red-packet banner stays hidden until handleUserInfo sees masterstate 1.
        meAdLayout.setVisibility(View.GONE);

        meAdLayout.setClickable(true);
        meAdLayout.setEnabled(true);
        meAdLayout.setOnClickListener(this);

        // Until the server replies, the balance shows as "¥***" with the same spans as a real
        // amount.
        setMoneyText("***");


        backLayout.setOnClickListener(this);
        informationIn.setOnClickListener(this);
        exchangeIv.setOnClickListener(this);

        signEnter.setOnClickListener(this);
        dailyEnter.setOnClickListener(this);
        transmitEnter.setOnClickListener(this);
        cashEnter.setOnClickListener(this);
        detailEnter.setOnClickListener(this);
        newManEnter.setOnClickListener(this);
        earnMethodEnter.setOnClickListener(this);
        awardFeedbackEnter.setOnClickListener(this);

        quitButton.setOnClickListener(this);
        businessCooperation.setOnClickListener(this);

        treasureEnter.setOnClickListener(this);

        // The treasure entry starts disabled. handleUserInfo enables it only when the menu reports
        // treasure status 1, so a tap before the reply does nothing.
        treasureEnter.setEnabled(false);
    }

    private void loadUserInfo() {

        prefs = PrefsUtils.getPreferences(this);
        // Both lookups default to "", so a missing key is treated like an empty value below.
        userName = prefs.getString("user_name", "");
        headImg = prefs.getString("user_head_img", "");

        if (!userName.equals("")) {

            /*userName 为手机号时显示处理后的名称 */
            if (StringUtils.isMobileNumber(userName)) {
                // Names that pass StringUtils.isMobileNumber are shown in the form
                // StringUtils.formatMobileNumber produces. Other names are shown as stored.
                nameTv.setText(StringUtils.formatMobileNumber(userName));
            } else {
                nameTv.setText(userName);
            }

        } else {
            nameTv.setText("");
        }

        // The literal text "null" is treated like an empty value, and either one falls back to the
        // bundled default head image.
        if (!headImg.equals("") && !headImg.equals("null")) {
            userIcon.setImageURI(Uri.parse(headImg));
        } else {
            userIcon.setImageResource(R.drawable.tool_head_ing);
        }
    }

    private void requestUserInfo() {

        SharedPreferences prefs = PrefsUtils.getPreferences(this);
        final SharedPreferences.Editor editor = prefs.edit();

        String userIdParam = "userid=";


        /*签名: 用户ID + 设备DID + 用户密钥 */
        String userId = PrefsUtils.getUserId(getApplicationContext());
        final String key = prefs.getString("user_key", "");
        String phoneDidHeader = "phonedid=" + DeviceBean.getInstance().getPhoneDid();
        // The sign is an MD5 over the query pieces followed by the user key. For userId 42, device
        // id D and key K it hashes "userid=42&phonedid=DK", and the query sent is
        // "?userid=42&phonedid=D&sign=<hash>". The key itself never appears in the URL.
        String param = "?" + userIdParam + userId + "&" + phoneDidHeader + "&sign=" + StringUtils.md5(userIdParam + userId + "&" + phoneDidHeader + key);

        String url = "https://api.app.example/api/GetMemberInfo.ashx" + param;

        okhttp3.Request request = ApiClient.getInstance().newRequestBuilder().url(url).build();

        // enqueue runs both callbacks on OkHttp's worker thread, so nothing below touches views
        // directly; every outcome is posted to messageHandler.
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //此处网络请求fail
                messageHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A body that is not valid JSON, or a missing "Result" or "Data", throws
                    // JSONException and ends in MSG_REQUEST_ERROR.
                    JSONObject json = new JSONObject(response.body().string());

                    if (json != null) {
                        int result = json.getInt("Result");

                        JsonUtils.getString(json, "Message", "信息错误");

                        Message message = new Message();
                        // Result 1 is success. 1011 and 1002 lead to the missing-permission
                        // message. Any other value posts nothing, so the screen keeps its previous
                        // figures.
                        if (result == 1) {

                            JSONArray array = json.getJSONArray("Data");

                            String nickName = "";
                            String headImg = "";
                            int score = 0;
                            Double amount = 0.00;
                            int msgCount = 0;
                            // The defaults here are what gets posted when a field is absent from
                            // the object. JsonUtils supplies the same fallback values.
                            int treasureStatus = 1;
                            String millet = "";//米粒数
                            String money = ""; //账户余额
                            int masterState = 0; //徒弟红包入口开关

                            // If Data is empty, or its first object is null, no message is sent
                            // and the UI stays as it was.
                            if (array != null && array.length() > 0) {

                                JSONObject object = array.getJSONObject(0);

                                if (object != null) {
                                    nickName = JsonUtils.getString(object, "nickname", "");
                                    headImg = JsonUtils.getString(object, "headimg", "");
                                    score = JsonUtils.getInt(object, "score", 0);
                                    amount = JsonUtils.getDouble(object, "amount", 0.00);
                                    msgCount = JsonUtils.getInt(object, "msgcount", 0);
                                    treasureStatus = JsonUtils.getInt(object, "treasurestatus", 1);
                                    millet = JsonUtils.getString(object, "millet", ""); //米粒数
                                    money = JsonUtils.getString(object, "money", "");//账户余额
                                    masterState = JsonUtils.getInt(object, "masterstate", 0);//徒弟红包入口开关

                                    // getJSONArray throws when "menu" is missing, so a reply
                                    // without a menu is handled as a parse error even when the
                                    // other fields were read.
                                    JSONArray menuArray = object.getJSONArray("menu");
                                    int status_sign = 0;

                                    /**
                                     * 默认每次签到赠送积分
                                     */
                                    int user_add_score = 20;
                                    int status_treasure = 0;
                                    if (menuArray != null && menuArray.length() > 0) {
                                        // The loop reads the whole menu. If a code appears twice,
                                        // the later entry overwrites the earlier values.
                                        for (int i = 0; i < menuArray.length(); i++) {
                                            JSONObject itemObject = menuArray.getJSONObject(i);
                                            String code = JsonUtils.getString(itemObject, "code", "");

                                            if (code.equals("sign")) {
                                                /*签到积分与状态*/
                                                user_add_score = JsonUtils.getInt(itemObject, "score", 20);
                                                status_sign = JsonUtils.getInt(itemObject, "status", 0);
                                            }
                                            if (code.equals("treasure")) {
                                                /*寻宝入口状态*/
                                                status_treasure = JsonUtils.getInt(itemObject, "status", 0);
                                            }

                                        }
                                    }

                                    // The unread count is saved to preferences as well as posted,
                                    // so other screens can read the last known value.
                                    editor.putInt("msgcount", msgCount);
                                    editor.apply();

                                    Logger.log("load_ad_code_recruit"," user_name " + nickName + "/user_icon " + headImg +
                                            "/user_amount " + amount + "/user_score " + score +
                                            "/status_sign " + status_sign + "/msg_count " + msgCount +
                                            "/user_add_score " + user_add_score + "/status_treasure " + status_treasure+
                                            "/treasure_status "+treasureStatus+"/millet "+millet+"/money "+money+"/master_state "+masterState);

                                    message.what = MSG_USER_INFO;

                                    Bundle bundle = new Bundle();
                                    bundle.putString("user_name", nickName);
                                    bundle.putString("user_icon", headImg);
                                    bundle.putInt("user_score", score);
                                    bundle.putDouble("user_amount", amount);
                                    bundle.putInt("msg_count", msgCount);
                                    bundle.putInt("user_add_score", user_add_score);
                                    bundle.putInt("status_sign", status_sign);
                                    bundle.putInt("status_treasure", status_treasure);
                                    bundle.putInt("treasure_status", treasureStatus);
                                    bundle.putString("millet",millet);
                                    bundle.putString("money",money);
                                    bundle.putInt("master_state",masterState);
                                    message.setData(bundle);

                                    // One MSG_USER_INFO message carries every field.
                                    // handleUserInfo reads only some of the keys.
                                    messageHandler.sendMessage(message);

                                }
                            }
                        } else if (result == 1011 || result == 1002) {
                            //缺少权限
                            message.what = MSG_SHOW_MESSAGE;
                            Bundle bundle = new Bundle();
                            bundle.putString("message", "缺少权限!请去设置-应用管理开放麻雀的电话、相机、读写存储3项权限。");
                            message.setData(bundle);

                            messageHandler.sendMessage(message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(MSG_REQUEST_ERROR);
                }

            }
        });

    }

    private void handleUserInfo(Message msg) {
        Bundle bundle = msg.getData();
        // Bundle getters return 0 for missing int or double keys and null for missing strings,
        // matching the defaults used when the reply was parsed.
        int score = bundle.getInt("user_score");
        Double amount = bundle.getDouble("user_amount");
        int msgCount = bundle.getInt("msg_count");
        int statusTreasure = bundle.getInt("status_treasure");
        millet = bundle.getString("millet");
        money = bundle.getString("money");
        int masterState = bundle.getInt("master_state");


        // Only 0 and 1 change the banner. Any other masterstate leaves its visibility as it was.
        if(masterState == 0){
            meAdLayout.setVisibility(View.GONE);
        }else if(masterState == 1){
            meAdLayout.setVisibility(View.VISIBLE);
        }

        riceNumberTv.setText("" + score);
        // "#0.00" always gives two decimals and at least one whole digit: 3.5 becomes "3.50", 0
        // becomes "0.00" and 12.345 rounds to "12.34" or "12.35" by DecimalFormat's half-even
        // rule.
        DecimalFormat df = new DecimalFormat("#0.00");
        setMoneyText(df.format(amount));

        if (statusTreasure == 1) {

            treasureEnter.setEnabled(true);
            treasureEnterTv1.setVisibility(View.VISIBLE);
            treasureEnterTv2.setVisibility(View.VISIBLE);
            treasureEnterIco.setVisibility(View.VISIBLE);

            // With the entry enabled, the treasure status query decides the red dot through the
            // codes it posts to messageHandler.
            ApiClient.queryTreasureStatus(this, messageHandler);

        } else {

            treasureEnter.setEnabled(false);
            treasureEnterTv1.setVisibility(View.INVISIBLE);
            treasureEnterTv2.setVisibility(View.INVISIBLE);
            treasureEnterIco.setVisibility(View.INVISIBLE);

            // With the treasure entry off, its red dot is hidden as well, so no dot shows on a
            // disabled entry.
            treasureStatusIv.setVisibility(View.INVISIBLE);
        }

        // Any non-zero count, including a negative one, turns on the unread dot. invalidate makes
        // InformationView redraw with the new flag.
        if (msgCount == 0) {
            informationView.setHasInfo(false);
            informationView.invalidate();

        } else {
            informationView.setHasInfo(true);
            informationView.invalidate();
        }

    }


    @Override
    public void onClick(View v) {

        // The back entry opens SparrowActivity and finishes this page, rather than simply popping
        // the back stack.
        if (v.getId() == R.id.user_center_back) {
            Intent intent = new Intent(this, SparrowActivity.class);
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.user_center_quit) {
            if (!isFinishing()) {
                // isFinishing guards keep the popups from being shown on a closing activity. The
                // exchange popup is also anchored on quitButton.
                quitDialog.show(quitButton);
            }

        } else if (v.getId() == R.id.user_center_exchange_iv) {
            if (!isFinishing()) {
                exchangeDialog.show(this, quitButton,millet,money);
            }
        } else if (v.getId() == R.id.user_center_recruit_enter) { //我的招募
            SharedPreferences prefs = PrefsUtils.getPreferences(this);
            boolean showRule = prefs.getBoolean("show_rule", true);
            // show_rule defaults to true, so the first tap opens the recruiting guide and sets it
            // to false. Every later tap goes straight to RecruitActivity.
            if (showRule) {
                openTaskPage(MSG_SHOW_RULE);
                prefs.edit().putBoolean("show_rule", false).apply();
            } else {
                startActivity(new Intent(this, RecruitActivity.class));
            }

        } else {
            // Only the branches reached here check connectivity first; back, quit, exchange and
            // recruit act without it.
            if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
            } else {
                openTaskPage(v.getId());
            }

        }

    }

    /**
     * Maps a view id, or the MSG_SHOW_RULE pseudo id, to a web page URL. The URL is handed to
     * MissionActivity through the Intent action, not through an extra.
     */
    private void openTaskPage(int id) {
        Intent intent = new Intent(this, MissionActivity.class);

        String url = null;

        switch (id) {
            case R.id.user_center_sign_enter: //签到入口

                url = "http://api.app.example/task/signIn/index.html";
                break;

            case R.id.user_center_daily_enter://每日任务入口
                url = "http://api.app.example/task/dailyMission.html";
                break;

            case R.id.user_center_transmit_enter://转发赚钱入口
                url = "http://api.app.example/task/plumMission.html";
                break;

            case R.id.user_center_cash_enter://我要提现入口
                url = "http://api.app.example/task/withdraw.html";
                break;

            case R.id.user_center_detail_enter://收支明细入口
                url = "http://api.app.example/task/income.html";
                break;
            case R.id.user_center_new_man_enter: //新手学校入口
                url = "http://api.app.example/task/school.html";
                break;

            case R.id.user_center_earn_method_enter://赚钱方式入口
                url = "http://m.app.example/guide/index.html";
                break;

            case R.id.user_center_award_feedback_enter://获奖反馈入口
                url = "http://api.app.example/task/feedback.html";
                break;

            case R.id.business_cooperation://商务合作入口
                url = "http://api.app.example/task/teamwork.html";
                break;

            case R.id.user_center_information_in://信息入口
                url = "http://api.app.example/task/messageCenter.html";
                break;
            case MSG_SHOW_RULE: //收徒规则显示
                url = "http://api.app.example/task/acceptRule.html";
                break;

            case R.id.user_center_treasure_enter:// 寻宝游戏入口
                // Before the treasure page opens, isHideDigFloatView is set to true in
                // preferences.
                PrefsUtils.getPreferences(this)
                        .edit().putBoolean("isHideDigFloatView",true).apply();
                url = "http://api.app.example/task/treasure.html";
                break;

            case R.id.user_center_disciple_enter: //我的徒弟
                url = "http://api.app.example/task/apprenticeManage.html";
                break;

            case R.id.user_center_me_ad_rl: //徒弟红包
                url = "http://api.app.example/task/apprenticeRedbag.html";
                break;

            default:

                break;
        }

        // An id not matched above leaves url null, which is still set as the action.
        intent.setAction(url);
        startActivity(intent);
        // The fade animations apply to this transition only and must run right after
        // startActivity.
        overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
    }

    //跳转登录页
    private void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);

        // finish removes this page so back from the login page does not return to it.
        finish();
    }

    private void setMoneyText(String money) {

        // The ¥ sign is always index 0 and the amount fills the rest. For "12.50" the text is
        // "¥12.50": signSpan covers 0..1 and amountSpan covers 1..6. The end index money.length()
        // + 1 must match the single-character prefix.
        SpannableString spannableString = new SpannableString("¥" + money);
        TextAppearanceSpan signSpan = new TextAppearanceSpan(this, R.style.change0);
        TextAppearanceSpan amountSpan = new TextAppearanceSpan(this, R.style.change1);

        spannableString.setSpan(signSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(amountSpan, 1, money.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        changeNumberTv.setText(spannableString, TextView.BufferType.SPANNABLE);
    }


    @Override
    public void onResume() {
        super.onResume();

        // The request runs on every resume, so figures refresh each time the user comes back to
        // this page, not only on first creation.
        requestUserInfo();

        resumed = true;
        MobclickAgent.onPageStart("userCenterActivity");
        MobclickAgent.onResume(this);

        // Each time this page comes to the front, it asks BrowserApp to stop the app detail
        // activity.
        BrowserApp.getInstance().stopAppDetailActivity();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("userCenterActivity");
        MobclickAgent.onPause(this);
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        // instance is cleared and EventBus unregistered before super.onDestroy, so no event or
        // static lookup reaches the page while it is being torn down.
        instance = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    @Subscribe
    public void onViewStateEvent(IntHolder state) {
        // Only events with value 0 or 2 are handled, and only while the page is in the foreground.
        if (resumed &&
                (state.value == 0 || state.value == 2)) {
            try {
                removeP4View();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}

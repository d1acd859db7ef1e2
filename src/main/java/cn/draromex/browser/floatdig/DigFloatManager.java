/*
 * Keeps one shared floating view in an Activity's window and moves it between hidden, before and
 * after states. All state changes go through one Handler. requestStatus asks the server and maps
 * its status 0, 1 and 2 to hide, show-before and show-after messages, and sendStatusMessage lets
 * callers post the same codes. showView and hideView add and remove the view through the
 * Activity's WindowManager, guarded by the hidden flag. The touch listener drags the view and
 * snaps it to a side on release. A short tap opens the login or mission page, after which later
 * show-before messages keep the view hidden.
 */
package cn.draromex.browser.floatdig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import cn.draromex.browser.R;
import cn.draromex.browser.activities.LoginActivity;
import cn.draromex.browser.activities.MissionActivity;
import cn.draromex.browser.model.bean.DeviceBean;
import cn.draromex.browser.network.ApiClient;
import cn.draromex.browser.network.ChannelUtils;
import cn.draromex.browser.network.DisplayUtils;
import cn.draromex.browser.network.JsonUtils;
import cn.draromex.browser.network.PrefsUtils;
import cn.draromex.browser.network.StringUtils;

import java.io.IOException;
import java.lang.reflect.Field;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared manager for a draggable floating view added to the window of the Activity it was
 * given. Server or caller status messages switch it between hidden, before and after states.
 */
public class DigFloatManager {
    /**
     * Status codes the handler acts on: show in the before state, show in the after state, and
     * hide.
     */
    public static final int MSG_SHOW_DIG=100;
    public static final int MSG_DIG_AFTER=102;
    public static final int MSG_HIDE_DIG=103;


    public static final int MSG_REFRESH=500;
    public static final int MSG_RESET=501;

    private WindowManager windowManager;
    private int screenWidth;
    private int screenHeight;

    private DigFloatView floatView;

    private WindowManager.LayoutParams layoutParams;

    /**
     * True while the view is not attached to the window; showView and hideView flip it so addView
     * and removeView stay paired.
     */
    private boolean hidden=true;

    private Activity activity;

    /**
     * Static, so the height is looked up once for all instances. It stays 0 if the lookup fails,
     * and getStatusBarHeight then tries again.
     */
    private static int statusBarHeight=0;
    private float lastRawX;
    private float lastRawY;

    /**
     * Touch offset inside the view at the press; subtracting it while dragging keeps the finger on
     * the same point of the view.
     */
    private float downX;
    private float downY;
    private float downRawX;
    private float downRawY;

    private String missionUrl;

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the manager. requestStatus posts here from OkHttp's callback thread so that view changes
     * happen on that Looper.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_SHOW_DIG:
                    // Once a tap has opened the login or mission page, isHideDigFloatView keeps
                    // the before state hidden; the after and hide messages ignore it.
                    if (PrefsUtils.getPreferences(activity).getBoolean("isHideDigFloatView",false)){
                        hideView();
                    }else {
                        showView();
                        floatView.setStatus(R.drawable.dig_before);
                    }
                    break;
                case MSG_DIG_AFTER:
                    showView();
                    floatView.setStatus(R.drawable.dig_after);
                    break;
                case MSG_HIDE_DIG:
                    hideView();
                    break;
            }
        }
    };

    private static DigFloatManager instance;

    private String tag="hdccc";

    /**
     * Later calls return the same instance and ignore their argument while its Activity lives;
     * once that Activity is destroyed, the next call makes a new instance on the Activity given.
     */
    public static DigFloatManager getInstance(Activity activity) {
        // Checked again inside the class lock so racing threads make only one instance.
        if (instance == null || instance.activity.isDestroyed()) {
            synchronized (DigFloatManager.class) {
                if (instance == null || instance.activity.isDestroyed()) {
                    instance = new DigFloatManager(activity);
                }
            }
        }
        return instance;
    }

    DigFloatManager(Activity activity) {
        this.activity = activity;
        init(activity);
    }

    private void init( Activity activity) {
        setupLayoutParams();
        // Created on the Activity, which DigFloatView requires as its context.
        this.floatView = new DigFloatView(activity);
        statusBarHeight = getStatusBarHeight(this.activity);
        setupTouchListener();
    }

    private void setupTouchListener(){
        floatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        downRawX = event.getRawX();
                        // Raw Y values have the status bar height removed so they match the
                        // coordinate used for layoutParams.y.
                        downRawY = event.getRawY() - statusBarHeight;
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY() - statusBarHeight;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY() - statusBarHeight;
                        // Example: pressed 20 px from the view's left edge and now at raw x 300,
                        // the view's x becomes 280.
                        layoutParams.x = (int) (lastRawX - downX);
                        layoutParams.y = (int) (lastRawY - downY);
                        updateLayout();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Release snaps to a side by where the finger last was. On a 1080 px wide
                        // screen, 500 goes to x 0 and 600 goes to x 1080, the same as the starting
                        // x.
                        if (lastRawX < screenWidth / 2) {
                            layoutParams.x = 0;
                        } else {
                            layoutParams.x = screenWidth;
                        }
                        updateLayout();
                        // A release within 10 px of the press on both axes counts as a tap, e.g.
                        // press (100, 200) and last move (105, 208). The last position is not
                        // updated on release, so it holds the last move or the press.
                        if (Math.abs(lastRawX-downRawX)<=10&&Math.abs(lastRawY-downRawY)<=10){
                            SharedPreferences sharedPreferences=PrefsUtils.getPreferences(activity);
                            // commit writes synchronously, so the flag is stored before the next
                            // page starts.
                            sharedPreferences.edit().putBoolean("isHideDigFloatView",true).commit();
                            // should_login defaults to true, so a missing value opens the login
                            // page.
                            if (sharedPreferences.getBoolean("should_login",true)){
                                //跳转登录页
                                Intent intent=new Intent(activity, LoginActivity.class);
                                intent.putExtra("fromType",1);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.umeng_socialize_fade_in,
                                        R.anim.umeng_socialize_fade_out);
                            }else {
                                //跳转任务页
                                Intent  intent=new Intent(activity, MissionActivity.class);
                                missionUrl = "http://api.app.example/task/treasure.html";
                                // The mission address travels as the Intent action, not as an
                                // extra.
                                intent.setAction(missionUrl);
                                activity.startActivity(intent);
                            }
                            hideView();
                        }
                        break;
                }
                // Returning false leaves the event unconsumed for the view's own handling.
                return false;
            }
        });
    }

    private void setupLayoutParams() {
        this.windowManager = this.activity.getWindowManager();
        this.screenWidth = this.windowManager.getDefaultDisplay().getWidth();
        this.screenHeight = this.windowManager.getDefaultDisplay().getHeight();
        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input keeps going to the Activity under the floating view.
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Top-left gravity makes x and y offsets from the window's top-left corner.
        this.layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        this.layoutParams.x = this.screenWidth;
        // Starting y is screen height minus 48 dp minus 300 px; on a 1920 px screen at density 3
        // that is 1920 - 144 - 300 = 1476.
        this.layoutParams.y =  (this.screenHeight-DisplayUtils.dpToPx(this.activity,48.0F)-300);
        this.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * The flag check matters: WindowManager throws when removing a view that isn't attached or
     * adding one twice.
     */
    public synchronized void hideView() {
        if (windowManager != null && floatView != null && !hidden) {
            hidden = true;
            windowManager.removeView(floatView);
        }
    }

    public synchronized void showView() {
        if (windowManager != null && floatView != null && hidden) {
            hidden = false;
            windowManager.addView(floatView, layoutParams);
        }
    }

    /**
     * Posts a status code to the handler, which acts only on the codes in its switch.
     */
    public void sendStatusMessage(int status){
        Message msg=handler.obtainMessage();
        msg.what=status;
        handler.sendMessage(msg);
    }

    public void requestStatus(){
        // Nothing is requested without a device id.
        if (!StringUtils.isEmpty(DeviceBean.getInstance().getPhoneDid())){
            OkHttpClient client=ApiClient.getInstance().getHttpClient();
            String url="https://api.app.example/api/Itreasure.ashx?userid="
                    +PrefsUtils.getUserId(activity)
                    +"&deviceid="+ DeviceBean.getInstance().getPhoneDid()+"&appchannel="+ChannelUtils.getChannel(activity,"UMENG_CHANNEL")+"&action=check";
            Log.i("test",url);
            Request request=ApiClient.getInstance().newRequestBuilder()
                    .url(url).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The message is obtained before parsing, with what set to 0, which the
                    // handler ignores. A Result other than 1 or an unknown status therefore sends
                    // a message that does nothing. A JSONException sends no message, and a network
                    // failure is dropped.
                    Message msg=handler.obtainMessage();
                    try {
                        String res=response.body().string();
                        Log.i("test","check:"+res);
                        JSONObject jsonObject=new JSONObject(res);
                        if(JsonUtils.getInt(jsonObject,"Result",0)==1){
                            JSONObject data=jsonObject.getJSONObject("Data");
                            switch (data.getInt("status")){
                                case 0:
                                    msg.what=DigFloatManager.MSG_HIDE_DIG;
                                    break;
                                case 1:
                                    msg.what=DigFloatManager.MSG_SHOW_DIG;
                                    break;
                                case 2:
                                    msg.what=DigFloatManager.MSG_DIG_AFTER;
                                    break;
                            }
                        }
                        handler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Behaves exactly like sendStatusMessage.
     */
    public void sendStatusMessageAlt(int status){
        Message msg=handler.obtainMessage();
        msg.what=status;
        handler.sendMessage(msg);
    }


    private void updateLayout() {
        windowManager.updateViewLayout(floatView, layoutParams);
    }


    /**
     * Reads the internal status_bar_height dimension id through reflection and converts it to
     * pixels; any failure leaves the cached 0.
     */
    private int getStatusBarHeight(Context context) {
        if (DigFloatManager.statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int resourceId = (Integer) field.get(o);
                DigFloatManager.statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return DigFloatManager.statusBarHeight;
    }

    /**
     * Lets callers post status messages directly to the same handler.
     */
    public Handler getHandler() {
        return handler;
    }
}

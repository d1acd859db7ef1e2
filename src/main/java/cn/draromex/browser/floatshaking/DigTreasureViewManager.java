/*
 * Keeps one draggable DigView overlay on an Activity's window through that Activity's
 * WindowManager. Status codes come from a server check in updateViewStatus, or are passed straight
 * to showAllWindow or changeStatus. They are sent as Handler messages, and handleMessage adds or
 * removes the overlay and sets its animated image. addFloatWindow and removeAllWindow share the
 * isAddFloatEnable flag, so the view is added at most once and is removed only while it is added.
 * Dragging moves the overlay and releasing it snaps it to the left or right edge. A tap saves a
 * preference, opens the login or mission screen, then removes the overlay.
 */
package cn.draromex.browser.floatshaking;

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
import cn.draromex.browser.network.ChannelUtils;
import cn.draromex.browser.network.DisplayUtils;
import cn.draromex.browser.network.JsonUtils;
import cn.draromex.browser.network.ApiClient;
import cn.draromex.browser.network.StringUtils;
import cn.draromex.browser.network.PrefsUtils;

import java.io.IOException;
import java.lang.reflect.Field;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DigTreasureViewManager {

    /**
     * Its window hosts the overlay; getInstance builds a new manager once this Activity is
     * destroyed.
     */
    private Activity mActivity;
    private WindowManager wManager;

    private WindowManager.LayoutParams wmParams;

    /**
     * Read once in initFloatWindowManage; used for the start position and the edge snap on
     * release.
     */
    private int screenWidth, screenHeight;
    /**
     * xInView/yInView are the finger's offset inside the view at ACTION_DOWN, xDown/yDown the
     * press point used to detect a tap, and xInScreen/yInScreen the latest point; every y value
     * has statusBarHeight subtracted.
     */
    private float xInView, yInView, xInScreen, yInScreen, xDownInScreen, yDownInScreen; // 触摸点在界面上的坐标
    /**
     * Static, so the reflective lookup in getStatusBarHeight runs only while the value is still 0.
     */
    private static int statusBarHeight = 0; // 状态栏高度

    public static final int SHOW_ADD = 501;
    public static final int HIDE_DELETE = 500;
    // 挖宝浮标显示状态
    public static final int SHOW_WABAO_BEFORE = 100;
    /**
     * SHOW_WABAO_BEFORE, SHOW_WABAO_AFTER and DELETE_WABAO are the only codes handleMessage acts
     * on.
     */
    public static final int SHOW_WABAO_AFTER = 102;
    public static final int DELETE_WABAO = 103;

    private DigView contentView;

    private static DigTreasureViewManager floatManager;

    /**
     * True means the overlay is not attached. WindowManager.addView throws for a view that is
     * already attached, and removeView throws for one that is not, so each call is guarded by this
     * flag.
     */
    private boolean isAddFloatEnable = true;

    private String TAG = "hdccc";

    private String action;

    /**
     * Package-private; code outside this package gets the manager through getInstance.
     */
    DigTreasureViewManager(Activity activity) {
        this.mActivity = activity;
        init(activity);
    }

    /**
     * Lazy singleton locked on its own class. The Activity passed is kept while it lives and later
     * arguments are ignored; once it is destroyed, the next call makes a new instance on the
     * Activity given.
     */
    public static DigTreasureViewManager getInstance(Activity activity) {
        // Double-checked: the outer test skips the lock once a live instance exists, and the inner
        // test stops two threads that both passed it from each building one.
        if (floatManager == null || floatManager.mActivity.isDestroyed()) {
            synchronized (DigTreasureViewManager.class) {
                if (floatManager == null || floatManager.mActivity.isDestroyed()) {
                    floatManager = new DigTreasureViewManager(activity);
                }
            }
        }
        return floatManager;
    }

    /**
     * Order matters: wmParams and the screen size must exist before the touch listener uses them,
     * and contentView must exist before the listener is attached to it.
     */
    private void init(Activity activity) {
        initFloatWindowManage();
        contentView = new DigView(activity);
        statusBarHeight = getStatusBarHeight(mActivity);
        initBtnEvent();
    }

    private void initBtnEvent() {
        /*** 1.0 控制浮标移动 ***/
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        xInView = event.getX();
                        yInView = event.getY();
                        xDownInScreen = event.getRawX();
                        // 获取相对屏幕的坐标，减去状态栏高度
                        yDownInScreen = event.getRawY() - statusBarHeight;
                        xInScreen = event.getRawX();
                        yInScreen = event.getRawY() - statusBarHeight;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        xInScreen = event.getRawX();
                        yInScreen = event.getRawY() - statusBarHeight;
                        // Subtracting the offset keeps the finger over the same spot of the view.
                        // Example: with a touch at (20,30) inside the view and the finger at
                        // (300,500), the window moves to (280,470).
                        wmParams.x = (int) (xInScreen - xInView);
                        wmParams.y = (int) (yInScreen - yInView);
                        updateViewPosition();
                        break;

                    case MotionEvent.ACTION_UP:
                        // Snaps to the nearer side. With screenWidth 1080, a release at x 400 is
                        // below 540 and goes to x 0; any x of 540 or more goes to x 1080.
                        if (xInScreen < screenWidth / 2) {
                            wmParams.x = 0;
                        } else {
                            wmParams.x = screenWidth;
                        }
                        updateViewPosition();

                        /*** 1.1 响应浮标事件位于 ACTION_UP ***/
                        if (Math.abs(xInScreen - xDownInScreen) <= 10 && Math.abs(yInScreen - yDownInScreen) <= 10) {

                            SharedPreferences preferences = PrefsUtils.getPreferences(mActivity);
                            // commit writes synchronously, so a SHOW_WABAO_BEFORE handled right
                            // after sees true and removes the overlay instead of showing it;
                            // nothing in this class sets the flag back to false.
                            preferences.edit().putBoolean("isHideDigFloatView", true).commit();
                            /**
                             * 点击dig浮标的时候，判断用户是否登录
                             * 如果没有则跳转到登录界面
                             * 如果登录，则跳转到任务系统界面
                             */
                            if (preferences.getBoolean("should_login", true)) {
                                Intent loginIntent = new Intent(mActivity, LoginActivity.class);
                                loginIntent.putExtra("fromType", 1);
                                mActivity.startActivity(loginIntent);
                                mActivity.overridePendingTransition(R.anim.umeng_socialize_fade_in,
                                        R.anim.umeng_socialize_fade_out);
                            } else {
                                Intent intent = new Intent(mActivity, MissionActivity.class);
                                action = "http://api.app.example/task/treasure.html";
                                intent.setAction(action);
                                mActivity.startActivity(intent);
                            }
                            // Runs on both branches, so a tap always removes the overlay after
                            // starting the next screen.
                            removeAllWindow();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 初始化挖宝浮窗
     */
    private void initFloatWindowManage() {
        // The default LayoutParams type is TYPE_APPLICATION, so the overlay is tied to this
        // Activity's window rather than being a system overlay.
        wManager = mActivity.getWindowManager();
        screenWidth = wManager.getDefaultDisplay().getWidth();
        screenHeight = wManager.getDefaultDisplay().getHeight();
        wmParams = new WindowManager.LayoutParams();
        wmParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input keeps going to the Activity window underneath.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With LEFT|TOP gravity, x and y are offsets from the top-left corner, which the drag and
        // snap code relies on.
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = screenWidth;
        // Starts at the right edge. Example: a height of 1920 at density 3 gives 1920 - 144 - 300
        // = 1476.
        wmParams.y = screenHeight - DisplayUtils.dpToPx(mActivity, 48) - 300;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * 移除浮标窗口
     */
    public synchronized void removeAllWindow(){
        // Clears the flag before removeView; when the overlay is not attached, nothing happens.
        if (wManager != null && contentView != null) {
            if (!isAddFloatEnable) {
                isAddFloatEnable = true;
                wManager.removeView(contentView);
            }
        }
    }

    /**
     * 添加新的浮标窗口
     */
    public synchronized void addFloatWindow() {
        // synchronized on this instance, like removeAllWindow, so the flag test and its update
        // cannot interleave between threads.
        if (wManager != null && contentView != null) {
            if (isAddFloatEnable) {
                isAddFloatEnable = false;
                wManager.addView(contentView, wmParams);
            }
        }
    }

    /**
     * Posts code status to the handler, like changeStatus; codes other than 100, 102 and 103 do
     * nothing.
     */
    public void showAllWindow(int status) {
        // The message is handled later on the handler's looper thread, so this can be called from
        // any thread.
        Message message = handler.obtainMessage();
        message.what = status;
        handler.sendMessage(message);
    }

    /**
     * 向服务器查询挖宝状态并更新浮标
     */
    public void updateViewStatus(){
        // Without a device id no request is made and the overlay stays as it is.
        if (!StringUtils.isEmpty(DeviceBean.getInstance().getPhoneDid())) {
            OkHttpClient client = ApiClient.getInstance().getHttpClient();
            String url = "https://api.app.example/api/Itreasure.ashx?userid=" + PrefsUtils.getUserId(mActivity) + "&deviceid="
                    + DeviceBean.getInstance().getPhoneDid() + "&appchannel=" + ChannelUtils.getChannel(mActivity, "UMENG_CHANNEL")
                    + "&action=check";
            Log.i("test", url);

            client.newCall(ApiClient.getInstance().newRequestBuilder().url(url).build())
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // onResponse runs on an OkHttp worker thread, so UI changes go through
                            // the handler. When Result is not 1 or status is not 0, 1 or 2,
                            // msg.what stays 0 and the handler ignores it.
                            Message msg = handler.obtainMessage();
                            try {
                                String str = response.body().string();
                                Log.i("test", "check:" + str);
                                JSONObject res = new JSONObject(str);
                                if (JsonUtils.getInt(res, "Result", 0) == 1) {
                                    JSONObject data = res.getJSONObject("Data");
                                    // Server status 0 removes the overlay, 1 shows the "before"
                                    // image and 2 shows the "after" image.
                                    switch (data.getInt("status")) {
                                        case 0:
                                            msg.what = DELETE_WABAO;
                                            break;
                                        case 1:
                                            msg.what = SHOW_WABAO_BEFORE;
                                            break;
                                        case 2:
                                            msg.what = SHOW_WABAO_AFTER;
                                            break;
                                        default:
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

    public void changeStatus(int status) {
        Message message = handler.obtainMessage();
        message.what = status;
        handler.sendMessage(message);
    }

    private void updateViewPosition() {
        wManager.updateViewLayout(contentView, wmParams);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the manager, so
     * getInstance must first run on a thread with a Looper, such as the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_WABAO_BEFORE:
                    boolean isHideDigView = PrefsUtils.getPreferences(mActivity).getBoolean("isHideDigFloatView", false);
                    if (isHideDigView) {
                        removeAllWindow();
                    } else {
                        addFloatWindow();
                        contentView.setStatus(R.drawable.dig_before);
                    }
                    break;
                // Unlike SHOW_WABAO_BEFORE, this ignores isHideDigFloatView and always shows the
                // overlay.
                case SHOW_WABAO_AFTER:
                    addFloatWindow();
                    contentView.setStatus(R.drawable.dig_after);
                    break;
                case DELETE_WABAO:
                    removeAllWindow();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight(Context context) {
        // Reads the platform's internal status_bar_height resource id by reflection. If that
        // fails, the height stays 0, touch y values are not shifted, and the lookup is retried on
        // the next call.
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int resourceId = (Integer) field.get(o);
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return statusBarHeight;
    }



    /**
     * Lets other classes send the status codes to the handler directly.
     */
    public Handler getHandler() {
        return handler;
    }
}

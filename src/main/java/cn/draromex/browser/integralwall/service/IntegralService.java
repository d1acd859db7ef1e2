/*
 * Runs a timed app-usage task in the background. A start request reports the start state for the
 * target package to the server; on success it launches that app and counts down the returned use
 * time while polling which package is in the foreground. Timer threads and network callbacks only
 * post message codes to MyHandler, which does the work on the thread that created it in onCreate,
 * so the handler must exist before any timer or request starts. Leaving the target app swaps the
 * countdown timer for a break timer; reaching zero reports the finish state and broadcasts the
 * result.
 */
package cn.draromex.browser.integralwall.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import cn.draromex.browser.network.ActivityNavigator;
import cn.draromex.browser.network.Logger;
import cn.draromex.browser.network.ApiClient;
import cn.draromex.browser.integralwall.interfaces.UpdateAppTaskStateCallBack;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class IntegralService extends Service {
    /**
     * Message codes handled by MyHandler; each value must stay distinct because handleMessage
     * switches on msg.what.
     */
    public static final int CHECK_PACKAGE = 0;
    public static final int UPDATE_STATE_SERVICE_SUCCESS = 1;
    public static final int UPDATE_STATE_SERVICE_FAILURE = 2;
    public static final int TASK_FINISH = 3;
    public static final int TASK_BLACKOUT = 4;
    public static final int TASK_FAILURE = 5;
    public static final int TASK_SUCCESS = 6;
    public static final int TASK_BLACKOUT_TOAST = 7;
    public static final int TASK_SUCCESS_BLACKOUT = 8;
    private String TAG = "integralWall";
    private TimerTask task;
    private Timer timer;
    /**
     * Seconds of use still required. It is set from the server's useTime at start and lowered by 3
     * on each poll while the target app is in front.
     */
    private int time = 0;
    private MyHandler handler;
    private String pkName = "";
    private String apkId = "";
    private String onlyId = "";
    private int number = 0;
    private TimerTask taskBreak;
    private Timer timerBreak;
    /**
     * State codes sent to the server when the task starts and finishes. They are chosen from
     * number in onStartCommand; for any number other than 1 or 2 they keep their previous values,
     * initially 0.
     */
    public int task_start = 0;
    public int task_finish = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Logger.log(TAG, "onBind");
        return null;
    }
    @Override
    public void onCreate() {
        Logger.log(TAG," IntegralService onCreate");
        super.onCreate();
        // The handler is created here on the main thread, so its messages run on that thread no
        // matter which thread posts them.
        handler = new MyHandler(this);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log(TAG," IntegralService onStartCommand");
        // Any running break timer is cancelled first, so starting the service again after leaving
        // the target app stops the interruption toasts.
        stopBreakTimer();
        // A start request is made only when no countdown is running; a second start during a
        // countdown keeps the current package and timer.
        if (timer == null && task == null) {
            Logger.log("integralWall"," IntegralService onStartCommand timer == null");
            // With a null intent, the previously stored package, ids and number are kept.
            if (intent != null) {
                pkName = intent.getStringExtra("pkName");
                apkId = intent.getStringExtra("apkId");
                onlyId = intent.getStringExtra("onlyId");
                number = intent.getIntExtra("number",0);
            }
            // For example, number 1 reports 5 at start and 6 at finish, and number 2 reports 8 and
            // 9.
            if(number == 1){
                task_start = 5;
                task_finish = 6;
            }else if(number == 2){
                task_start = 8;
                task_finish =9;
            }
            ApiClient.getInstance().updateAppTaskState(getApplication(),pkName,apkId,onlyId, task_start, 0, new UpdateAppTaskStateCallBack() {
                @Override
                public void updateSuccess(int appState,int useTime) {
                    // The handler is read into a local so that onDestroy cannot null the field
                    // between the check and its use.
                    MyHandler handler = IntegralService.this.handler; //null once the service is destroyed
                    if (handler == null) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("appState",appState);
                    bundle.putInt("useTime",useTime);
                    Message message = handler.obtainMessage();
                    message.what = UPDATE_STATE_SERVICE_SUCCESS;
                    message.setData(bundle);
                    handler.sendMessage(message);
                    Logger.log(TAG,"start task state 5 success");
                }

                @Override
                public void updateFailure(int type) {
                    MyHandler handler = IntegralService.this.handler; //null once the service is destroyed
                    if (handler == null) {
                        return;
                    }
                    handler.sendEmptyMessage(UPDATE_STATE_SERVICE_FAILURE);
                    Logger.log(TAG,"start task state 5 failure");
                }
            });
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, " onDestroy ");
        // Both timers are stopped and pending messages are removed before the handler is nulled.
        // No queued tick or toast runs after destruction, and late network callbacks return early.
        stopTimer();
        stopBreakTimer();
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.log(TAG, " on Unbind ");
        return super.onUnbind(intent);
    }

    /**
     * Synchronized and guarded by the null checks, so a repeated start success never schedules a
     * second countdown. The first poll fires after 3 seconds and then every 3 seconds.
     */
    public synchronized void initTimer(){
        Logger.log("integralWall"," init Timer start ");
        if(task == null && timer == null){
            task = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, so it only posts CHECK_PACKAGE for the
                    // handler's thread to process.
                    handler.sendEmptyMessage(CHECK_PACKAGE);
                }
            };
            timer = new Timer();
            timer.schedule(task,3000,3000);
        }
    }
    public void stopTimer(){
        Logger.log("integralWall"," stop timer ");
        if(timer != null){
            Logger.log("integralWall"," stop timer !=null ");
            // A cancelled Timer cannot be scheduled again, so both references are nulled to let
            // initTimer build new ones.
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if(task != null){
            task.cancel();
            task = null;
        }
    }
    public void startBreakTimer(){
        Logger.log("integralWall"," init Timer break start ");
        // Same guard as initTimer: only one break timer runs, posting TASK_BLACKOUT_TOAST after 5
        // seconds and then every 5 seconds until stopBreakTimer.
        if(taskBreak == null && timerBreak == null){
            taskBreak = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(TASK_BLACKOUT_TOAST);
                }
            };
            timerBreak = new Timer();
            timerBreak.schedule(taskBreak,5000,5000);
        }
    }
    public void stopBreakTimer(){
        Logger.log("integralWall"," stop break timer ");
        if(timerBreak != null){
            Logger.log("integralWall"," stop timer !=null ");
            timerBreak.cancel();
            timerBreak.purge();
            timerBreak = null;
        }
        if(taskBreak != null){
            taskBreak.cancel();
            taskBreak = null;
        }
    }
    public MyHandler getHandler() {
        return handler;
    }
    public String getApkId() {
        return apkId;
    }
    public String getOnlyId() {
        return onlyId;
    }
    public String getPkName() {
        return pkName;
    }


    public int getTime() {
        return time;
    }
    public void setTime(int time) {
        this.time = time;
    }

    /**
     * Runs the task state machine on the service's main thread. It keeps a direct reference to the
     * service, taken from the weak reference at construction. Its timeLeft and timeInterval fields
     * track the countdown between messages.
     */
    public static class MyHandler extends Handler {
        public String TAG = "integralWall";
        private WeakReference<Context> weakReference;
        public int timeLeft = 0;
        public int timeInterval = 0;
        private IntegralService integralService;

        public MyHandler(Context context) {
            weakReference = new WeakReference<>(context);
            // The context must be an IntegralService, or this cast throws ClassCastException.
            integralService = (IntegralService) weakReference.get();
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHECK_PACKAGE:
                    String packageName = ActivityNavigator.getTopPackageName(integralService);
                    Logger.log(TAG, "checkTopPackageName: packageName " + packageName + " time " + timeLeft);
                    // The countdown advances only while the target package is in the foreground;
                    // an empty name or any other package counts as leaving the app.
                    if (!TextUtils.isEmpty(packageName) && packageName.equals(integralService.getPkName())) {
                        // Polls are 3 seconds apart, so 3 seconds are taken off the remaining time
                        // each time; a useTime of 180 reaches 0 after 60 polls.
                        timeLeft = integralService.getTime() - 3;
                        integralService.setTime(timeLeft);
                        integralService.setTime(timeLeft);
                        timeInterval = timeInterval + 3;
                        // timeInterval counts seconds since the start succeeded, so a progress
                        // toast shows every 10 polls. For example, at 30 seconds with 150 left,
                        // min is 2 and sec is 30. Under a minute only seconds are shown, and at
                        // zero no toast appears.
                        if(timeInterval % 30 == 0){
                            int min = timeLeft/60;
                            int sec = timeLeft%60;
                            if(min >0){
                                Toast.makeText(integralService,"继续体验" + min+"分" + sec +"秒即可完成任务",Toast.LENGTH_LONG).show();
                            }else if(sec >0){
                                Toast.makeText(integralService,"继续体验" + sec+"秒即可完成任务",Toast.LENGTH_LONG).show();
                            }
                        }
                        // TASK_FINISH is queued before the next poll, which is 3 seconds away, and
                        // that case stops the timer.
                        if (timeLeft <= 0) {
                            sendEmptyMessage(TASK_FINISH);
                        }
                    }else {
                        // Leaving the app pauses the countdown rather than resetting it: time
                        // keeps its remaining value. The countdown restarts only through a new
                        // start request, whose success sets time from the server's useTime again.
                        sendEmptyMessage(TASK_BLACKOUT);
                    }
                    break;
                case UPDATE_STATE_SERVICE_FAILURE:
                    Toast.makeText(integralService.getApplicationContext(),"不能进行任务",Toast.LENGTH_LONG).show();
                    break;
                case UPDATE_STATE_SERVICE_SUCCESS:
                    // The target app is launched only after the server accepts the start state.
                    // The countdown then begins from the server's useTime, with the toast interval
                    // reset to 0.
                    ActivityNavigator.launchApp(integralService.getApplication(),integralService.getPkName());
                    int useTime = msg.getData().getInt("useTime");
                    Logger.log("integralWall"," start task success time "+ useTime);
                    Toast.makeText(integralService,"开始体验应用，3分钟内不要退出应用",Toast.LENGTH_LONG).show();
                    timeInterval = 0;
                    integralService.setTime(useTime);
                    integralService.initTimer();
                    break;
                case TASK_FINISH:
                    integralService.stopTimer();
                    // Reports the finish state code. On success, appState is carried to
                    // TASK_SUCCESS. Failure types 0 and 2 go to TASK_SUCCESS_BLACKOUT, and any
                    // other type goes to TASK_FAILURE.
                    ApiClient.getInstance().updateAppTaskState(integralService.getApplication(), integralService.getPkName(), integralService.getApkId(), integralService.getOnlyId(), integralService.task_finish, 0, new UpdateAppTaskStateCallBack() {
                        @Override
                        public void updateSuccess(int appState, int useTime) {
                            MyHandler handler = integralService.getHandler(); //null once the service is destroyed
                            if (handler == null) {
                                return;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putInt("appState",appState);
                            Message message = handler.obtainMessage();
                            message.what = TASK_SUCCESS;
                            message.setData(bundle);
                            handler.sendMessage(message);
                            Logger.log(TAG,"finish task state 6 success +" + appState);
                        }

                        @Override
                        public void updateFailure(int type) {
                            Logger.log(TAG,"finish task state 6 failure " + "type" + type);
                            MyHandler handler = integralService.getHandler(); //null once the service is destroyed
                            if (handler == null) {
                                return;
                            }
                            if(type == 0 || type == 2){
                                handler.sendEmptyMessage(TASK_SUCCESS_BLACKOUT);
                            }else{
                                handler.sendEmptyMessage(TASK_FAILURE);
                            }
                        }
                    });
                    break;
                case TASK_SUCCESS_BLACKOUT:
                    // Broadcasts a completion action with no extras, unlike TASK_SUCCESS, which
                    // adds appState.
                    Intent intent = new Intent();
                    intent.setAction("cn.draromex.browser.app.tyr.complete");
                    integralService.sendBroadcast(intent);
                    break;
                case TASK_BLACKOUT:
                    Toast toast = Toast.makeText(integralService.getApplicationContext(), "请至少体验3分钟，否则可能无法获得奖励", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                    // The countdown is stopped and replaced by the 5-second break timer, which
                    // keeps checking the foreground package.
                    integralService.stopTimer();
                    integralService.startBreakTimer();
                    break;
                case TASK_BLACKOUT_TOAST:
                    String name = ActivityNavigator.getTopPackageName(integralService);
                    // While the break timer runs, coming back to the target app only shows an
                    // interruption toast; the countdown stays stopped.
                    if (!TextUtils.isEmpty(name) && name.equals(integralService.getPkName())) {
                        Toast toastFail = Toast.makeText(integralService.getApplicationContext(), "任务已中断,请重新体验", Toast.LENGTH_LONG);
                        toastFail.setGravity(Gravity.CENTER,0,0);
                        toastFail.show();
                    }else if(!TextUtils.isEmpty(name) && name.equals("cn.draromex.browser")){
                        integralService.stopBreakTimer();
                    }
                    break;
                case TASK_FAILURE:
                    Toast.makeText(integralService.getApplicationContext(),"任务失败",Toast.LENGTH_LONG).show();
                    break;
                case TASK_SUCCESS:
                    Toast.makeText(integralService.getApplicationContext(),"任务完成，小米已到账",Toast.LENGTH_LONG).show();
                    Logger.log("integralWall"," task success send broadcast");
                    // appState defaults to 0 when the bundle lacks it and is passed on as an extra
                    // in the completion broadcast.
                    int appState = msg.getData().getInt("appState",0);
                    Intent intentSuccess = new Intent();
                    intentSuccess.setAction("cn.draromex.browser.app.install.complete");
                    intentSuccess.putExtra("appState",appState);
                    integralService.sendBroadcast(intentSuccess);
                    break;
            }

        }
    }
}

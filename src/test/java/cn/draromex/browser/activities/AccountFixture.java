package cn.draromex.browser.activities;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import cn.draromex.browser.network.ApiClient;
import cn.draromex.standin.StandInServer;

import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/** What the account screens' tests add to StandInSession: typing, the SMS a screen asked for, the requests made. */
final class AccountFixture {

    private AccountFixture() {
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The code a screen's request sent to the number, read from its inbox on the stand-in once it is there. */
    static String smsCode(String phone) throws Exception {
        for (int i = 0; i < 500; i++) {
            Response response = ApiClient.getInstance().getHttpClient()
                    .newCall(new Request.Builder().url("http://sms.example/inbox?mobile=" + phone).build()).execute();
            if (response.code() == 200) {
                return new JSONObject(response.body().string()).getString("code");
            }
            response.close();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        throw new AssertionError("no SMS to " + phone);
    }

    /** Whether the stand-in has had a request to the path. */
    static boolean called(String path) throws Exception {
        for (StandInServer.Call call : StandInServer.start().calls().toArray(new StandInServer.Call[0])) {
            if (call.path.equals(path)) {
                return true;
            }
        }
        return false;
    }
}

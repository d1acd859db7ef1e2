/*
 * Shows the installed version and asks a remote endpoint whether a newer build exists, then offers
 * an update screen if so. onCreate calls initViews, which binds the views and reads the installed
 * PackageInfo, and then sends an asynchronous OkHttp request. OkHttp runs the request callback off
 * the main thread, so the callback only stores the parsed fields and posts a code to the
 * main-thread Handler, which shows or hides the update badge or shows a toast. onClick reads the
 * same stored fields later, so the update row opens UpdateActivity only after a response has set
 * latestVersionCode above currentVersionCode.
 */
package cn.draromex.browser.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.draromex.browser.R;
import cn.draromex.browser.network.ApiClient;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class AboutActivity extends Activity implements View.OnClickListener {
    private ImageView backButton;
    private RelativeLayout updateLayout;
    private TextView versionNameText;
    private TextView introduceText;
    /**
     * currentVersionCode and latestVersionCode both stay 0 until a response is parsed, so a click
     * before then compares 0 < 0 and takes the already-latest branch.
     */
    int currentVersionCode;
    private String versionName;
    private String updateUrl;
    private String updateDescription;
    private int latestVersionCode;
    private String apkName;
    private Handler handler;
    private ImageView updateTip;

    private PackageInfo packageInfo;
    private PackageManager packageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
        // Message codes: 1 means a newer version exists, 2 means the app is current, and 3 means
        // the request or the parsing failed. The handler is built with no Looper argument, so it
        // binds to the thread running onCreate, and view changes made here are legal.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        updateTip.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        updateTip.setVisibility(View.GONE);
                        Toast.makeText(AboutActivity.this,"已经是最新版本",Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(AboutActivity.this,"请求失败请检查网络",Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        OkHttpClient client = ApiClient.getInstance().getHttpClient();
        Request request = new Request.Builder()
                .url("https://api.update-service.example/api/GetVersionsData.ashx?type=android")
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Expects a JSON object whose "Data" member holds Url, VerName, Description,
                    // an int VerCode and ApkName. A missing key or a wrong type throws, which
                    // lands in the catch below and is reported as code 3, the same as a network
                    // failure.
                    JSONObject json = new JSONObject(response.body().string());
                    JSONObject data = json.getJSONObject("Data");
                    updateUrl = data.getString("Url");
                    versionName = data.getString("VerName");
                    updateDescription = data.getString("Description");
                    latestVersionCode = data.getInt("VerCode");
                    apkName = data.getString("ApkName");
                    // Compares integer version codes, not names. For example, installed 12 against
                    // remote 13 posts 1 and shows the badge, while a remote 12 or lower posts 2.
                    currentVersionCode = packageInfo.versionCode;
                    if (currentVersionCode < latestVersionCode) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * Must run before the request is sent, because the response callback reads packageInfo to get
     * the installed versionCode.
     */
    private void initViews(){
        backButton = (ImageView) findViewById(R.id.about_back_btn);
        versionNameText = (TextView) findViewById(R.id.version_name_text);
        updateTip = (ImageView) findViewById(R.id.update_tip);
        introduceText = (TextView) findViewById(R.id.about_introduce_text2);
        updateLayout = (RelativeLayout) findViewById(R.id.update_for_btn);
        packageManager = getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionNameText.setText("麻雀浏览器"+packageInfo.versionName);
        backButton.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.about_back_btn:
                finish();
                break;
            case R.id.update_for_btn:
                // Repeats the callback's comparison on the stored fields, so the click result
                // agrees with the badge state.
                if(currentVersionCode < latestVersionCode) {
                    Intent intent = new Intent(this, UpdateActivity.class);
                    intent.putExtra("url", updateUrl);
                    intent.putExtra("version", versionName);
                    intent.putExtra("description", updateDescription);
                    intent.putExtra("verCode", latestVersionCode);
                    intent.putExtra("apkName", apkName);
                    startActivity(intent);
                    Log.i("hdc", "onClick: url update  " + updateUrl);
                }else{
                    Toast.makeText(this,"已经是最新版本",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        // The page name matches the one passed to onPageEnd in onPause, so the analytics SDK can
        // pair the start and end of this screen.
        MobclickAgent.onPageStart("aboutActivity");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("aboutActivity");
        MobclickAgent.onPause(this);
    }
}

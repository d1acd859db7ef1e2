package cn.draromex.browser.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.draromex.browser.R;
import cn.draromex.browser.network.ChannelUtils;
import cn.draromex.browser.network.ApkInstaller;

import com.umeng.analytics.MobclickAgent;

public class UpdateActivity extends Activity {
    String version, description, url;
    String apkName, downloadDirectory;

    private TextView versionText;
    private Button updateButton;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        Intent intent = getIntent();
        version = intent.getStringExtra("version");
        url = intent.getStringExtra("url");
        if (!url.contains("://")) {
            url = "https://" + url;
        }
        description = intent.getStringExtra("description");
        apkName = intent.getStringExtra("apkName");
        // Fixed folder name passed to every downloadApk call.
        downloadDirectory = "示例浏览器下载";
        initViews();
    }

    private void initViews() {
        versionText = (TextView) findViewById(R.id.textViewUpdateVersion);
        versionText.setText("已有新版本:示例浏览器" + version);

        backButton = (ImageView) findViewById(R.id.update_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateActivity.this.finish();
            }
        });

        updateButton = (Button) findViewById(R.id.updateButton);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelUtils.showConfirmDialog(UpdateActivity.this, android.R.drawable.ic_dialog_alert,
                        R.string.update_dowload, R.string.update_warning,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is dismissed on every path; if permission still has
                                // to be requested, the download starts later from
                                // onRequestPermissionsResult.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                    if (ContextCompat.checkSelfPermission(UpdateActivity.this,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                                        Log.i("fff", "onClick: --------------=-=-=-=-");
                                        ActivityCompat.requestPermissions(UpdateActivity.this, permissions, 124);
                                    } else {
                                        ApkInstaller.downloadApk(UpdateActivity.this, url, apkName, downloadDirectory);
                                    }
                                } else {
                                    ApkInstaller.downloadApk(UpdateActivity.this, url, apkName, downloadDirectory);
                                }
                                dialog.dismiss();
                            }
                        }
                );
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 124 matches the request code used in the confirm dialog.
        if (requestCode == 124) {
            // an empty result means the request was cancelled
            if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // Without the permission, only a toast is shown and no download starts.
                Toast.makeText(UpdateActivity.this, R.string.need_permission, Toast.LENGTH_LONG).show();
                return;
            } else {
                ApkInstaller.downloadApk(UpdateActivity.this, url, apkName, downloadDirectory);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each visit counts as one page view.
        MobclickAgent.onPageStart("updateActivity"); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("updateActivity");
        MobclickAgent.onPause(this);
    }

}

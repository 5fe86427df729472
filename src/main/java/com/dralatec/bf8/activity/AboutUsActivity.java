/*
 * Shows the installed version name and asks a presenter, at start-up, for the newest available
 * version. The presenter's callback stores the result in newVersion and may update the label.
 * Tapping the version row compares the two versions and offers to open the new version's URL. It
 * also registers a receiver for the system's download-complete broadcast in onCreate and removes
 * it in onDestroy; on such a broadcast the receiver queries the download with id mDownloadId.
 */
package com.dralatec.bf8.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.bf8.R;
import com.dralatec.bf8.dialog.CustomDialog;
import com.dralatec.bf8.presenter.VersionUpdatePresenter;
import com.dralatec.bf8.model.bean.NewVersionEntity;
import com.dralatec.common.utils.ToastUtils;
import com.prirotor.app.engine.log.BfLog;

public class AboutUsActivity extends BaseTitleActivity implements View.OnClickListener, VersionUpdatePresenter.VersionUpdateView {
    private String TAG = AboutUsActivity.class.getSimpleName();

    private static final String DOWNLOAD_FILE_NAME = "upgrade.apk";
    private static final String DOWNLOAD_SUB_PATH = "bf8";
    private LinearLayout mVersionLl;
    private TextView mVersionTv;
    private TextView mCurrentVersionTv;
    private PackageManager manager;
    private PackageInfo info;
    private String sver;
    private int plat;
    private VersionUpdatePresenter mPresenter;
    private NewVersionEntity newVersion;
    private DownloadManager mDownloadManager;
    private Dialog mDownloadDialog;
    private long mDownloadId;

    /**
     * Runs queryDownloadStatus each time the system broadcasts that a download has finished, while
     * the activity is registered.
     */
    private BroadcastReceiver mDownloadCompletionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            queryDownloadStatus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRootContentView(R.layout.activity_about_us);
        setTitle("关于我们");
        initView();
        initData();
        registerBroadcastReceiver();
    }

    private void initView() {
        mVersionLl = (LinearLayout) getView(R.id.ll_version_test);
        mVersionTv = (TextView) getView(R.id.tv_current_version);
        mCurrentVersionTv = (TextView) getView(R.id.tv_current_version_number);
        mVersionLl.setOnClickListener(this);
    }

    private void initData() {
        manager = this.getPackageManager();
        info = null;
        mPresenter = new VersionUpdatePresenter(this);
        // The presenter is set up before getNewVersion calls checkNewVersion on it.
        mPresenter.init();

        getNewVersion();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_version_test) {
            // newVersion stays null until getNewVersionSuccess runs, so a tap before the reply
            // arrives, or after a failed request, gets the retry message.
            if (newVersion != null) {
                Log.i(TAG, "onClick:  new version url======" + newVersion.getUrl());
                // The download prompt appears only when the URL is non-empty and the server's
                // version is newer than the installed one; otherwise the user is told they are up
                // to date.
                if (newVersion.getUrl() != null && newVersion.getUrl().toString().length() != 0 &&
                        compareVersion(sver, newVersion.getVersion())) {
                    popupDownloadDialog();
                } else {
                    Toast.makeText(this, "已经是最新版本", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "获取版本信息失败，请稍候重试", Toast.LENGTH_SHORT).show();
            }

        }
    }

    // Returns true when mversion is newer than version; unparsable parts are skipped.
    public boolean compareVersion(String version, String mversion) {
        String[] v1 = version.split("\\.");
        String[] v2 = mversion.split("\\.");

        // Stays false when all compared parts are equal, so identical versions never count as
        // newer.
        boolean flag = false;
        // Walks the installed version's parts, and the first part that differs decides the result.
        // For example, installed "1.2.3" against "1.3.0": part 0 is equal, then 3 > 2 gives true.
        // Against "1.1.9", 1 < 2 stops the loop with false. A missing server part throws, and the
        // throw is caught like a parse failure.
        for (int i = 0; i < v1.length; i++) {
            try {
                if (Integer.parseInt(v2[i]) > Integer.parseInt(v1[i])) {
                    flag = true;
                    break;
                } else if (Integer.parseInt(v2[i]) != Integer.parseInt(v1[i])) {
                    break;
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return flag;
    }

    public void getNewVersion() {
        try {
            info = manager.getPackageInfo(
                    this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // info is null only if the package lookup failed; then sver stays unset and no version
        // check is sent.
        if (info != null) {
            sver = info.versionName;
            mCurrentVersionTv.setText(sver);
            plat = 6;
            mPresenter.checkNewVersion(plat, sver);
        }

    }


    @Override
    public void getNewVersionSuccess(NewVersionEntity version) {
        newVersion = version;
        // The result is stored whatever its content, so onClick can still use it. A needupdate of
        // 0 shows a toast, and 1 updates the label only when the version is really newer. Other
        // values change nothing.
        if (version.getNeedupdate() == 0) {
            ToastUtils.showToast(this, "没有发现新版本");
        } else if (version.getNeedupdate() == 1) {
            if (compareVersion(sver, version.getVersion())) {
                mVersionTv.setText("最新版本为：" + version.getVersion());
            }
        }
    }

    @Override
    public void getNewVersionFail(String msg) {
        // Matches on the error text to tell a host-lookup failure apart from other errors; msg is
        // expected to be non-null here.
        if (msg.contains("Unable to resolve host")) {
            Toast.makeText(this, "无法连接网络，请查看网络设置", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "获取版本信息失败，请稍候重试", Toast.LENGTH_SHORT).show();
        }
    }

    private void popupDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发现新版本")
                .setMessage("是否下载")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Reads newVersion when the button is pressed, so it uses the latest
                        // stored result.
                        startDownload(newVersion.getUrl());
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        Dialog dialog = builder.create();
        // The dialog cannot be cancelled by back or an outside touch, so it closes only through
        // its buttons. The empty negative listener still closes it, because AlertDialog buttons
        // dismiss by default.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void startDownload(String url) {
        // Hands the URL to whatever app handles viewing links, such as a browser; this path does
        // not use DownloadManager.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((url)));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivity(intent);
    }

    private void showDownloadDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getString(R.string.app_upgrade_tips));

        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(new Intent(AboutUsActivity.this, SplashActivity.class));
                    }
                });
        mDownloadDialog = builder.create();
        mDownloadDialog.show();
    }

    private void queryDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(mDownloadId);
        Cursor c = mDownloadManager.query(query);
        // An empty cursor, meaning no download matches the id, skips all handling but still closes
        // the cursor.
        if (c.moveToFirst()) {
            int status = c.getInt(c
                    .getColumnIndex(DownloadManager.COLUMN_STATUS));
            String fileName = c
                    .getString(c
                            .getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
            String uri = c.getString(c
                    .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            BfLog.debug(TAG, "Download file name : " + fileName);
            BfLog.debug(TAG, "Download file uri ; " + uri);
            switch (status) {
                // On success it installs from the local URI, closes the progress dialog and then
                // leaves this screen. On failure it drops the download entry, and other states are
                // ignored.
                case DownloadManager.STATUS_SUCCESSFUL:
                    BfLog.debug(TAG, "STATUS_SUCCESSFUL");
                    installApk(uri);

                    dismissDownloadDialog();
                    finish();
                    break;
                case DownloadManager.STATUS_FAILED:
                    BfLog.debug(TAG, "STATUS_FAILED");
                    mDownloadManager.remove(mDownloadId);
                    break;
            }
        }
        c.close();
    }

    private void installApk(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type routes the file to the system package installer.
        intent.setDataAndType(Uri.parse(path),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    private void dismissDownloadDialog() {
        // mDownloadDialog is set only by showDownloadDialog, so it may still be null here.
        if (null != mDownloadDialog) {
            mDownloadDialog.dismiss();
        }
    }

    private void registerBroadcastReceiver() {
        registerReceiver(mDownloadCompletionReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void unregisterBroadcastReceiver() {
        unregisterReceiver(mDownloadCompletionReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterBroadcastReceiver();
    }
}

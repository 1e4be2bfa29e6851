/*
 * Hosts the three bottom tabs and, on first start, holds the app behind a terms dialog until the
 * user agrees. It then checks the server for a newer version. The static to_tab lets other code
 * pick the tab shown on the next onResume, and cur_tab records the tab actually shown. The update
 * path runs checkVersion → askUpdate → updateApp → downloadApk → installApk, sharing the parsed
 * UpdateVersionModel in uvm. The install-permission round trip returns through onActivityResult,
 * which calls updateApp again.
 */
package com.quabevia.gpyj.ui.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.quabevia.gpyj.R;
import com.quabevia.gpyj.common.AppRunData;
import com.quabevia.gpyj.common.Messages;
import com.quabevia.gpyj.model.UpdateVersionModel;
import com.quabevia.gpyj.sp.UserSPManager;
import com.quabevia.gpyj.ui.BaseActivity;
import com.quabevia.gpyj.ui.widget.AlertMsgDialog;
import com.quabevia.gpyj.ui.widget.ConfirmMsgDialog;
import com.quabevia.gpyj.ui.widget.ProgressDialog;
import com.quabevia.gpyj.ui.widget.WebviewActivity;
import com.quabevia.gpyj.util.HttpDownload;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.kr.http.HttpCallBack;
import com.kr.http.HttpEncryptRequestParams;
import com.kr.http.HttpRequest;
import com.kr.util.AppUtil;
import com.kr.util.SDUtil;
import com.kr.util.StringUtil;
import com.kr.util.ToastUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {



    NavController navController;
    /**
     * Requested tab: 1 home, 2 order, 3 my. It is static, so any class can set it and it outlives
     * this activity instance.
     */
    public static int to_tab = 1;
    /**
     * Tab last shown, kept in step with to_tab so onResume can see whether a switch was requested.
     */
    private static int cur_tab = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        navView.setItemIconTintList(null);
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.tab_home, R.id.tab_order, R.id.tab_my)
                .build();
       navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupWithNavController(navView, navController);

        navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
            @Override
            public void onDestinationChanged(@NonNull NavController controller,
                                             @NonNull NavDestination destination,
                                             @Nullable Bundle arguments) {
                // Tab taps update both values, so a manual switch never looks like a pending
                // request to onResume.
                switch (destination.getId()){
                    case R.id.tab_home:
                        MainActivity.to_tab = 1;
                        cur_tab = 1;
                        break;
                    case R.id.tab_order:
                        MainActivity.to_tab=2;
                        cur_tab = 2;
                        break;
                    case R.id.tab_my:
                        MainActivity.to_tab=3;
                        cur_tab = 3;
                        break;
                    default:break;
                }
            }

        });
        Log.e("onCreate mainActivity","create");
        // The TOS flag is stored only when the terms are confirmed. The version check is
        // deferred until then.
        if(!UserSPManager.getBooleanValueByKey(UserSPManager.TOSISAGREEMENT)){
            showAgreenment();
        }else{
            checkVersion();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Equal values mean no other code asked for a different tab since the last switch.
        if(MainActivity.to_tab == cur_tab){
            return;
        }
        Log.e("onResume mainActivity","resume cur_tab"+cur_tab+" to_tab"+to_tab);
        // Values outside 1–3 match no case and leave the current tab as is.
        switch (to_tab){
            case 1:
                navController.navigate(R.id.tab_home);
                cur_tab = 1;
                break;
            case 2:
                navController.navigate(R.id.tab_order);
                cur_tab = 2;
                break;
            case 3:
                navController.navigate(R.id.tab_my);
                cur_tab = 3;
                break;
        }
    }

    /**
     * Shows an uncancelable terms dialog whose text comes from the tos_content HTML string;
     * LinkMovementMethod makes links in it clickable.
     */
    private void  showAgreenment() {
        final AlertDialog mAlertDialog = new AlertDialog.Builder(MainActivity.this, R.style.alertMsgDialog).create();
        mAlertDialog.show();
        mAlertDialog.setCancelable(false);
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.agreenment_dialog);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView msg = window.findViewById(R.id.msg);
        msg.setText(Html.fromHtml(getResources().getString(R.string.tos_content)));
        msg.setMovementMethod(LinkMovementMethod.getInstance());

        window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining is handled by AppUtil.KillUnusedActivity, and no flag is saved, so the
                // dialog returns on the next start.
                AppUtil.KillUnusedActivity();
            }
        }) ;
        window.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves agreement before dismissing, then starts the version check that onCreate
                // held back.
                UserSPManager.saveVlaueByKey(UserSPManager.TOSISAGREEMENT,true);
                mAlertDialog.dismiss();
                checkVersion();
            }
        }) ;

        window.findViewById(R.id.to_tos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoAgreenment();
            }
        });

    }

    /**
     * Same page lookup as on the login screen: opens the "TOS" URL from the server's page table in
     * WebviewActivity.
     */
    private void gotoAgreenment() {
        HttpRequest.get("https://api.app.example/app-api/api/center/selectSomePages", new HttpEncryptRequestParams(), new HttpCallBack() {
            @Override
            public void onSuccess(JSONObject job) {
                try {
                    if (job.getInt("code") == 0) {
                        JSONObject data = job.getJSONObject("data");
                        String url = data.getString("TOS");
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, WebviewActivity.class);
                        intent.putExtra(WebviewActivity.EXTRA_URL, url);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intentTo(intent);
                    } else {
                        ToastUtil.shortShow(job.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.shortShow(Messages.REQUEST_TIMEOUT);
            }
        });
    }

    /**
     * Set by checkVersion and read by askUpdate, downloadApk and its callback; null until the
     * first successful version reply.
     */
    private UpdateVersionModel uvm;

    /**
     * A network failure is ignored silently, so a failed check never interrupts the user.
     */
    private void checkVersion() {
        HttpRequest.get("https://api.app.example/app-api/api/app/appVersion", new HttpEncryptRequestParams(), new HttpCallBack() {
            @Override
            public void onSuccess(JSONObject job) {
                try {
                    if (job.getInt("code") == 0) {
                        Gson gson = new Gson();

                        String data = job.getString("data");

                        uvm = gson.fromJson(data, UpdateVersionModel.class);
                        askUpdate();
                    } else {
                        ToastUtil.shortShow(job.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure() {
            }
        });
    }

    private void askUpdate(){
        final String version = uvm.androidVersion;
        List<String> msgs = uvm.updateMsg;
        String msgsString = "";
        // Joins the update notes with newlines and trims the last one. For example ["a","b"]
        // builds "a\nb\n", and the substring gives "a\nb". An empty or null list leaves "".
        if(msgs != null && uvm.updateMsg.size()>0){
            for (String msg : uvm.updateMsg) {
                msgsString+=msg+"\n";
            }
            msgsString=msgsString.substring(0,msgsString.length()-1);
        }


        String sKipVersion = UserSPManager.getVlaueByKey(UserSPManager.SKIPVERSIONNAME);
        // Prompts when the server version differs as a string from this build's VERSION_NAME and
        // from any version the user skipped. The test is equality, not ordering.
        if(!StringUtil.isEquals(AppRunData.VERSION_NAME,version)&&!StringUtil.isEquals(sKipVersion,version)){
            // A forced update offers only the upgrade button, so there is no way to skip.
            if(uvm.isForceUpdate()){
                AlertMsgDialog.showDialog(MainActivity.this, "发现新版本 " + version,msgsString, "立刻升级", false, new AlertMsgDialog.CallBack() {
                    @Override
                    public void onConfirm() {
                        updateApp();
                    }
                });
            }else{
                ConfirmMsgDialog.showDialog(MainActivity.this, "发现新版本" + version, msgsString, "跳过此版本", "立刻升级", false, new ConfirmMsgDialog.CallBack() {
                    @Override
                    public void onConfirm() {
                        updateApp();
                    }

                    @Override
                    public void onCancel() {
                        // Remembers the declined version so the check above stays quiet until the
                        // server names a different one.
                        UserSPManager.saveVlaueByKey(UserSPManager.SKIPVERSIONNAME, version);
                    }
                });

            }
        }
    }



    private void updateApp() {
        // From Android O on, installing an APK needs the per-app unknown-sources permission.
        // Without it the user is sent to settings, and onActivityResult calls this method again to
        // check once more.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!getPackageManager().canRequestPackageInstalls()) {
                AlertMsgDialog.showDialog(MainActivity.this, "请您开启权限", "为了顺利安装新版本，请允许安装应用权限。", "去授权", false, new AlertMsgDialog.CallBack() {
                    @Override
                    public void onConfirm() {
                        Uri packageURI = Uri.parse("package:" + getPackageName());
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                        startActivityForResult(intent, REQUEST_CODE_APP_INSTALL);
                    }
                });
            }else{
                downloadApk();
            }
        }else{
            downloadApk();
        }
    }

    /**
     * Request code for the unknown-sources settings screen.
     */
    private static final int REQUEST_CODE_APP_INSTALL = 110;

    private void downloadApk(){
        final ProgressDialog pd = new ProgressDialog(MainActivity.this);
        // A millisecond timestamp in the name gives each download its own file in the temp
        // directory.
        final String toFile =  SDUtil.getTempDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".apk";

        Log.e("FILE",toFile);
        HttpDownload.download(uvm.androidLink, new File(toFile), new HttpDownload.CallBack() {
            @Override
            public void onFailure() {
                Log.e("DOWNLOAD", "下载失败");
                pd.dismiss();
            }
            @Override
            public void onSuccess() {
                Log.e("DOWNLOAD", "下载完成");
                // The package is installed only if it names this app and carries the same
                // signatures. Otherwise the file is deleted.
                if (!isSignedAsThisApp(toFile)) {
                    Log.e("DOWNLOAD", "安装包签名不一致");
                    new File(toFile).delete();
                    pd.dismiss();
                    return;
                }
                // During a forced update the progress dialog stays up while the installer opens,
                // which keeps the app blocked.
                if(!uvm.isForceUpdate()) {
                    pd.dismiss();
                }
                installApk(toFile);
            }
            @Override
            public void onProgress(int percent) {
                Log.e("DOWNLOAD", "下载进度：" + percent + "%");
                pd.onProgress(percent);
            }
        });
    }

    /**
     * Returns false for an archive that cannot be parsed, has no signatures, or declares another
     * package name. Arrays.equals then compares the signature arrays element by element in order,
     * so both count and order must match.
     */
    private boolean isSignedAsThisApp(String filePath) {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the system installer for the downloaded file through an ACTION_VIEW intent with the
     * APK MIME type.
     */
    public  void installApk(String filePath) {
        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 版本在7.0以上是不能直接通过uri访问的
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.w("==", "版本大于 N ，开始使用 fileProvider 进行安装");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is the package name plus ".fileprovider", and a provider with that
            // authority has to be declared for the URI to resolve.
            Uri contentUri = FileProvider.getUriForFile(
                    this
                    , getPackageName()+".fileprovider"
                    , file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning activity result lands here, whatever its request code, and restarts the
        // permission check and download path.
        updateApp();
    }
}

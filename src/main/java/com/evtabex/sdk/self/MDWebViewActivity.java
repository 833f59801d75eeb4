/*
 * Shows a web page whose address arrives in the "URL" intent extra, inside a WebView built in code
 * and added to the fl_root container, with JavaScript, DOM storage and an MDJSInterface bridge
 * bound to this activity. When the page starts a download whose URL contains ".apk", the file is
 * fetched through the shared MDHttpHelper while a horizontal progress dialog tracks it. The file
 * is then handed to the system package installer and the activity backs out. onCreate must build
 * the WebView before loading the page or attaching the download listener, and onDestroy cancels
 * MDHttpHelper work before tearing the view down. The back key walks web history before it leaves
 * the activity.
 */
package com.evtabex.sdk.self;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.evtabex.ruiyusdk.R;
import com.evtabex.sdk.yq.JSBridge;
import com.evtabex.sdk.yq.MDJSInterface;

import java.io.File;

public class MDWebViewActivity extends AppCompatActivity implements JSBridge {

    /**
     * Null until initWebView runs; destroyWebView checks for that, while onCreate and onKeyDown
     * assume the view has already been built.
     */
    private WebView webView;
    private String url;
    private FrameLayout rootLayout;
    boolean downloadFlag = false;

    private void initWebView() {
        rootLayout = findViewById(R.id.fl_root);

        // Built from the application context and added by hand rather than inflated from the
        // layout, so destroyWebView has to remove it from its parent itself.
        webView = new WebView(getApplicationContext());

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        rootLayout.addView(webView);

        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        // setMixedContentMode exists only from API 21, so older devices keep their default
        // mixed-content handling.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setBuiltInZoomControls(true);//支持屏幕缩放
        mWebSettings.setUseWideViewPort(true);//调整到适合webView大小
        mWebSettings.setLoadWithOverviewMode(true);
        // Page scripts see the bridge as the global object MDJSInterface; it is given this
        // activity, which implements JSBridge.
        webView.addJavascriptInterface(new MDJSInterface(this),"MDJSInterface");

        // Both clients also receive this activity; they take over the WebView's default handling
        // of navigation and browser chrome events.
        webView.setWebChromeClient(new MDWebChromeClient(this));
        webView.setWebViewClient(new MDWebViewClient(this));
    }

    /**
     * Does nothing when initWebView never ran. The view is detached from its parent first, then
     * loading is stopped, scripts are switched off, and history and content are cleared before
     * destroy; any Throwable from destroy is swallowed so that onDestroy can finish.
     */
    public void destroyWebView() {
        if(webView != null) {
            ViewParent parent = webView.getParent();
            if(parent != null) {
                ((ViewGroup)parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();

            try {
                webView.destroy();
            } catch (Throwable e){

            }
        }
    }

    /**
     * Install intents are started with request code 0, but no result is acted on here; only the
     * superclass sees it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        // The launching Intent must carry the page address under the "URL" key.
        url = getIntent().getStringExtra("URL");

        initWebView();

        // initWebView must come first, since webView is only assigned there.
        webView.loadUrl(url);
        webView.setDownloadListener(new ApkDownloadListener());

    }

    /**
     * Reacts only to download URLs containing ".apk" anywhere, so "a.com/app.apk?v=2" qualifies
     * while other downloads are ignored without feedback. As an inner class it uses the enclosing
     * activity for the dialog, installApk and onBackPressed.
     */
    class ApkDownloadListener implements DownloadListener {

        private ApkDownloadListener() {
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            if (url.contains(".apk")) {

                final ProgressDialog pd = new ProgressDialog(MDWebViewActivity.this);
                //设置进度条风格，风格为长形
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                //设置ProgressDialog 是否可以取消
                pd.setCanceledOnTouchOutside(false);
                pd.setCancelable(true);
                pd.setTitle("正在下载中");
                pd.setMessage("请稍后...");

                // Progress is additive: each onDownloading call adds its count to the bar, so
                // counts act as increments toward the max of 100, e.g. four calls of 25 fill it.
                pd.setProgress(0);
                //设置ProgressDialog最大进度
                pd.setMax(100);

                pd.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                pd.setButton(DialogInterface.BUTTON_POSITIVE, "暂停", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                // getButton returns the buttons only after show(). Replacing their View click
                // listeners overrides the dialog's own handler, which would otherwise dismiss it
                // on any button press, so cancel dismisses explicitly and pause leaves the dialog
                // open.
                pd.show();
                Button btnCancel = pd.getButton(DialogInterface.BUTTON_NEGATIVE);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pd.dismiss();
                    }
                });
                Button btnPause = pd.getButton(DialogInterface.BUTTON_POSITIVE);
                btnPause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                // This is the same singleton instance that onDestroy calls cancelAll on.
                MDHttpHelper.getInstance().downloadApk(url, new MDHttpHelper.DownloadApkCallBack() {
                    @Override
                    public void onDownloadStart(int maxsize) {

                    }

                    @Override
                    public void onDownloading(File apkFilePath, int count) {
                        pd.incrementProgressBy(count);
                    }

                    @Override
                    public void onDownloadFinish(File apkFilePath, int count) {
                        // onBackPressed does not go through onKeyDown, so the activity closes even
                        // when the WebView has history; the installer was already started in a new
                        // task.
                        pd.dismiss();
                        installApk(apkFilePath);
                        // 仅仅退出这个带webView的activity
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onBackPressed();
                            }
                        });
                    }
                });

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MDHttpHelper work is cancelled before the WebView is destroyed.
        MDHttpHelper.getInstance().cancelAll();
        destroyWebView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs for every key. Only BACK with history is consumed, by stepping the WebView back;
        // with no history BACK reaches the default handler and leaves the activity, and other keys
        // always pass through.
        Log.i("MDWebView", "是否有上一个页面:" + webView.canGoBack());
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            //点击返回按钮的时候判断有没有上一页
            webView.goBack(); // goBack()表示返回webView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 安装apk
     */
    final void installApk(File apkFile) {
        try {
            // A missing file only logs and returns, and nothing is shown to the user.
            if (!apkFile.exists()) {
                Log.e("MDWebViewActivity", "installApk:aaaa ");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            // From Android N a content URI from FileProvider is used, with authority package name
            // plus ".fileprovider" (e.g. "com.example.app.fileprovider"), which the manifest must
            // declare; older versions get a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                // The grant flags let the installer activity open the content URI it receives.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                uri = FileProvider.getUriForFile(this, getPackageName()
                        + ".fileprovider", apkFile);


            } else {
                uri = Uri.fromFile(apkFile);

            }

            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivityForResult(intent, 0);
        } catch (RuntimeException e) {
            // Absorbs FileProvider's IllegalArgumentException for files outside its configured
            // paths and ActivityNotFoundException when no installer handles the intent; both only
            // print a stack trace.
            e.printStackTrace();
        }
    }


    /**
     * JSBridge callback; whatever thread calls it, the MDOpenAppTask built from the package name
     * and URL runs on the UI thread.
     */
    @Override
    public void setPackageInfo(String packname, String packurl) {
        runOnUiThread(new MDOpenAppTask(this, packname, packurl));
    }
}

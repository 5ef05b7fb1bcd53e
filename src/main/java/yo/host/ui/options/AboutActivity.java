/*
 * Shows the About page from a bundled HTML asset in a WebView with JavaScript enabled. Page
 * scripts reach Java through a bridge registered as javaApi, which supplies localized strings, the
 * version line and a debug-mode toggle. A progress dialog is shown before loading, advanced by the
 * chrome client, and dismissed at full progress or when the activity is destroyed.
 */
package yo.host.ui.options;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import i18n.AppUtils;

import i7.VersionInfo;

import app.AppContainer;

import ib.BaseActivity;

import java.io.IOException;
import java.io.InputStream;

import core.BuildFlags;

import platform.AppEnvironment;
import platform.Log;

import kotlin.Unit;

import t7.InsetsHelper;

import text.StringUtils;

import yo.app.R;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.options.DebugOptions;
import yo.lib.mp.model.options.GeneralSettings;

@SuppressLint("SetJavaScriptEnabled")
public class AboutActivity extends BaseActivity {
    private ProgressDialog progressDialog;

    private boolean destroyed;

    public AboutActivity() {
        super(AppContainer.geti().activityDependencies);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // If the layout cannot be inflated the activity finishes at once: an UnsatisfiedLinkError
        // ends it without logging, any other exception is logged first, and the return keeps the
        // setup below from running.
        try {
            setContentView(R.layout.about_activity);
        } catch (UnsatisfiedLinkError e) {
            finish();
            return;
        } catch (Exception e) {
            Log.logException(e);
            finish();
            return;
        }

        InsetsHelper.applyInsets(this, findViewById(R.id.about_layout));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(AppUtils.translate("About"));

        WebView view = findViewById(R.id.web_content);
        InputStream is = null;
        try {
            is = getAssets().open("about/about.html");
        } catch (IOException e) {
            e.printStackTrace();
        }
        String html = StringUtils.readStream(is);
        WebChromeClient client = new ProgressChromeClient();
        view.setWebChromeClient(client);
        JavascriptBridge bridge = new JavascriptBridge(getApplicationContext());
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        view.addJavascriptInterface(bridge, "javaApi");
        // setForceDarkAllowed exists only from API 29, so it is guarded by SDK_INT and used only
        // when the night-mode resource flag is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (getResources().getBoolean(R.bool.isNightMode)) {
                view.setForceDarkAllowed(true);
            }
        }
        // Shown before loading starts; ProgressChromeClient then feeds it values from 0 to 100.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(AppUtils.translate("Please wait..."));
        progressDialog.setProgress(0);
        progressDialog.show();

        // With the asset URL as base, relative links and resources in the HTML resolve against the
        // about folder, while the content itself is the string read above.
        view.loadDataWithBaseURL("file:///android_asset/about/about.html", html, "text/html", "utf-8", null);
    }

    @Override
    protected void onDestroyContent() {
        destroyed = true;
        WebView view = findViewById(R.id.web_content);
        if (view != null) {
            view.destroy();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private final class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressDialog.setProgress(newProgress);
            if (newProgress == 100) {
                progressDialog.dismiss();
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    private final class JavascriptBridge {
        public JavascriptBridge(Context context) {
        }

        @JavascriptInterface
        public String getMessageFromRussia() {
            if (AppUtils.isRussian()) {
                return "Сделано в России, с любовью.";
            }
            return "Made in Russia with Love.";
        }

        @JavascriptInterface
        public String getForPdaString() {
            if (AppUtils.isRussian()) {
                return "Задайте нам вопрос или сообщите о проблеме.\n" + "<a href=\"http://4pda.to/forum/index.php?showtopic=566120\" target=\"_blank\">Погода YoWindow на 4PDA</a><br/>\n<br/>\n";
            } else {
                return "";
            }
        }

        @JavascriptInterface
        public String getBuildVersion() {
            String result = VersionInfo.Companion.getVersionString();
            // When BuildFlags.showClientId is set the page gets the version, an HTML line break
            // and a cid= line; otherwise only the version string.
            if (BuildFlags.showClientId) {
                String cid = GeneralSettings.getClientId();
                result += "\n<br/>cid=" + cid;
            }
            return result;
        }

        private static Unit toggleDebugMode() {
            DebugOptions options = YoModel.mpOptions.debug;
            options.setDebugMode(!options.isDebugMode());
            // Returns null because the dispatcher posts a function whose Unit result is
            // ignored.
            return null;
        }

        @JavascriptInterface
        public void enableDebug() {
            // The toggle is posted to the UI dispatcher rather than run on the bridge thread, and
            // the activity closes right after posting without waiting for it.
            AppEnvironment.getInstance().getUi().post(() -> toggleDebugMode());
            AboutActivity.this.finish();
        }
    }
}

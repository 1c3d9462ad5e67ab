/*
 * Shows a renewal web page for the stored login inside a WebView, with a toolbar whose back arrow
 * closes the screen. The page address is built from the "locale" preference (default "pl") and the
 * login passed in the intent's nested "bundle". A progress bar is shown while a page loads and
 * hidden when it finishes. After every finished load, a script is injected that reports each click
 * on the page to the Java object registered under the name "my".
 */
package tv.calsabex;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import tv.calsabex.models.BaseActivity;
import tv.calsabex.presenter.IpTvPlayer;
import tv.calsabex.presenter.Presenter;

public class RenewalActivity extends BaseActivity {
    private Presenter presenter;
    /**
     * Reached by the anonymous WebViewClient; it is set before the first page load starts.
     */
    private ProgressBar progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renewal);

        //Получаем Bundle с настройками activity и разбираем его
        Bundle bundle = this.getIntent().getExtras();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

        //Устанавливаем заголовок
        getSupportActionBar().setTitle(bundle.getBundle("bundle").getString("title"));

        PreferencesFragment preferencesFragment = new PreferencesFragment();
        preferencesFragment.setArguments(bundle);
        preferencesFragment.setPresenter(presenter);


        String locale;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(IpTvPlayer.getAppContext());
        locale = prefs.getString("locale", "pl");

        String url = "https://tvservice.example/" + locale + "/mobile/renewal/" + bundle.getBundle("bundle").getString("login") + "/";

        WebView webview = (WebView) findViewById(R.id.extend_webview);

        progress = (ProgressBar) findViewById(R.id.progress_indicator);

        // Registered before the first load, so the injected script can call my.myClick on every
        // page.
        webview.addJavascriptInterface(new MyJsToAndroid(), "my");
        WebSettings settings = webview.getSettings();

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
                progress.setVisibility(View.VISIBLE);
                super.onPageStarted(webView, str, bitmap);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);

                // Runs on every finished load, so each new page gets its own click listener.
                view.evaluateJavascript(addMyClickCallBackJs(), null);
            }

        });
        // Turned on before loadUrl, so both the page and the injected script run.
        settings.setJavaScriptEnabled(true);
        webview.loadUrl(url);

    }

    /**
     * Returns a script that defines myClick and registers it on the document in the capture phase,
     * so every click reports the target's className, or its id when className is null, before the
     * page's own handlers run.
     */
    public static String addMyClickCallBackJs() {
        StringBuilder se = new StringBuilder();
        se.append("javascript:");
        se.append("function myClick(event){");
        /// 目标元素的className为空返回标示id,否则返回标示className
        se.append("if(event.target.className == null){my.myClick(event.target.id)}else{my.myClick(event.target.className)}");
        se.append("}");
        se.append("document.addEventListener(\"click\",myClick,true);");
        return se.toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: //Обработка нажатия кнопки назад в Action Bar'е
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void getPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    class MyJsToAndroid {
        @JavascriptInterface
        public void myClick(String name) {
            // 这里就获得了click的className或者Id。
        }
    }
}

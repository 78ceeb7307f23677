/*
 * Shows an HTML text from a raw resource in a WebView, choosing the English or Albanian file by
 * the APP_LOCALE value that SetupActivity stores. The accept menu item records TC_ACCEPTED and
 * restarts from LoaderActivity in a new task.
 */
package com.vellatro.kugotv.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;

import com.google.common.io.Closeables;
import com.vellatro.kugotv.R;
import com.vellatro.kugotv.utils.Utils;

import java.io.InputStream;

public class TermsActivity extends AppBaseActivity {

    public static final String INTENT_FILTER_ACTION = TermsActivity.class.getCanonicalName() + ".DISPLAY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.title_activity_terms);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        appBarLayout.setBackgroundColor(Color.parseColor("#c8212b"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only takes effect with translucent status cleared and system bar
            // backgrounds drawn.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Utils.makeStatusBarColor(Color.parseColor("#c8212b")));
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.gss_media.iptv.preferences", Context.MODE_PRIVATE);
        // A missing key defaults to "en_US".
        String currentLocale = sharedPreferences.getString("APP_LOCALE", "en_US");

        // Any stored locale whose lower-cased text contains "en" picks English, and anything else
        // picks Albanian. For example, "sq_AL" gives terms_sq and the default "en_US" gives
        // terms_en; a failed read gives an empty page.
        String rawHtml = currentLocale.toLowerCase().contains("en") ? loadResourceAsString(R.raw.terms_en) : loadResourceAsString(R.raw.terms_sq);
        WebView termsWebView = (WebView) this.findViewById(R.id.termsText);
        // With a null base URL and history URL, the HTML comes straight from the string, decoded
        // as UTF-8.
        termsWebView.loadDataWithBaseURL(null, rawHtml, "text/html", "UTF-8", null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_terms, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.acceptMenuItem) {
            // Acceptance is saved with apply; then the task is cleared and LoaderActivity is
            // started fresh.
            SharedPreferences sharedPreferences = getSharedPreferences("com.gss_media.iptv.preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("TC_ACCEPTED", true);
            editor.apply();
            Intent intent = new Intent(LoaderActivity.INTENT_FILTER_ACTION);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    private String loadResourceAsString(int resourceId) {
        InputStream is = null;
        try {
            is = getResources().openRawResource(resourceId);

            // Sizes the buffer from available() and fills it with a single read, then decodes it
            // as UTF-8.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            return new String(buffer, "UTF-8");
        } catch (Exception e) {
            // Any failure, including a missing resource, returns an empty string instead of
            // throwing.
            return "";
        } finally {
            // Runs on every exit; closeQuietly accepts a null stream when opening failed and
            // swallows close errors.
            Closeables.closeQuietly(is);
        }
    }
}

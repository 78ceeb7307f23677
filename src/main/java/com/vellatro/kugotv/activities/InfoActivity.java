/*
 * Builds the tab strip and pager, then asks the server for the account info with the session name
 * and id held by the application. The load task reports back through the four callbacks below,
 * which show the progress bar before the request and hide it on every outcome. On success the
 * response is stored and the adapter is told to rebuild its pages, so the tabs read the new data.
 * Failures leave the pages as they were and show an error notification instead.
 */
package com.vellatro.kugotv.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.vellatro.kugotv.R;
import com.vellatro.kugotv.VellatroApplication;
import com.vellatro.kugotv.data.cache.CachedData;
import com.vellatro.kugotv.data.client.AccountInfoResponse;
import com.vellatro.kugotv.data.client.ErrorResponse;
import com.vellatro.kugotv.data.tasks.LoadInfoTask;
import com.vellatro.kugotv.fragments.info.InfoPagerAdapter;
import com.vellatro.kugotv.utils.Utils;

/**
 * Account information in three tabs: account, packages and payment. The info is loaded once per
 * screen and kept in CachedData, from which the tabs read it.
 */
public class InfoActivity extends AppBaseActivity implements LoadInfoTask.LoadInfoTaskListener {

    /**
     * Action string that other screens put in an Intent to open this one, built as the class's
     * canonical name plus ".DISPLAY".
     */
    public static final String INTENT_FILTER_ACTION = InfoActivity.class.getCanonicalName() + ".DISPLAY";

    /**
     * Kept as a field so onLoadInfoSuccess can make the pages refresh once the data has arrived.
     */
    private InfoPagerAdapter pagerAdapter;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.title_activity_info);

        progressBar = findViewById(R.id.infoProgressBar);

        // InfoPagerAdapter has no page titles, so the tabs get theirs here and follow the pager.
        TabLayout tabLayout = (TabLayout) findViewById(R.id.infoTabLayout);
        // The tabs are added in the adapter's page order, so tab position N stands for page N; a
        // new page needs a tab added at the same position.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_info_account));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_info_packages));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_info_payment));

        ViewPager viewPager = (ViewPager) findViewById(R.id.infoViewPager);
        pagerAdapter = new InfoPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The two listeners link pager and tabs both ways: a swipe selects the matching tab, and a
        // tap on a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        VellatroApplication app = (VellatroApplication) getApplication();
        // The task takes the session name first and the session id second, and calls this activity
        // back as its listener.
        new LoadInfoTask(this).execute(app.getSidName(), app.getSid());
    }

    @Override
    public void onLoadInfoPreExecute() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadInfoFailed(ErrorResponse error) {
        progressBar.setVisibility(View.GONE);
        // The text shown is the message of the RequestError inside the error response.
        Utils.showErrorNotification(this, error.getError().getMessage());
    }

    @Override
    public void onLoadInfoBadResponse(int responseCode) {
        // Hiding the bar is posted to the main thread, so this path also works when the callback
        // comes from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
        Utils.showErrorNotification(this, getString(R.string.error_an_unknown_error));
    }

    @Override
    public void onLoadInfoSuccess(AccountInfoResponse result) {
        progressBar.setVisibility(View.GONE);
        // The info is stored before the pages are rebuilt, so the new pages find it when they read
        // CachedData.
        CachedData.getInstance().setInfo(result);
        // The adapter answers POSITION_NONE, so every page is made anew and shows the info.
        pagerAdapter.notifyDataSetChanged();
    }
}

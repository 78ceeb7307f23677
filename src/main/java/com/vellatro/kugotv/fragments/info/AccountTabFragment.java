/*
 * Shows the signed-in account and device details on the first info tab. updateFragmentView fills
 * text views from the cached account response, the remember-me username in the app's preferences
 * file and the platform build values, and onResume calls it so the tab is refreshed each time it
 * returns to the foreground.
 */
package com.vellatro.kugotv.fragments.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellatro.kugotv.R;
import com.vellatro.kugotv.data.cache.CachedData;
import com.vellatro.kugotv.data.client.AccountInfoResponse;

public final class AccountTabFragment extends BaseInfoPageFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info_account, container, false);
    }

    @Override
    protected void updateFragmentView() {
        // May be null when no account data has been cached; then the account fields keep their
        // layout text, but the device fields below are still filled.
        AccountInfoResponse info = CachedData.getInstance().getInfo();
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("com.gss_media.iptv.preferences", Context.MODE_PRIVATE);

        // Account text is written only when cached data exists; the username comes from the
        // remember-me preference, not from the response, and is empty if that entry is missing.
        if (info != null) {
            ((TextView)getView().findViewById(R.id.accountInfoUserText)).setText(sharedPreferences.getString("REMEMBER_ME_USERNAME", ""));

            if (info.getRegion() != null)
                ((TextView)getView().findViewById(R.id.accountInfoRegionText)).setText(info.getRegion().getRegion());
        }

        // If the app's own package cannot be found, the exception is swallowed and none of the
        // three device fields are set; otherwise the model field reads brand and model joined by "
        // / ".
        try {
            PackageInfo pinfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            ((TextView)getView().findViewById(R.id.applicationVersionText)).setText(pinfo.versionName);
            ((TextView)getView().findViewById(R.id.androidVersionText)).setText(Build.VERSION.RELEASE);
            ((TextView)getView().findViewById(R.id.phoneModelText)).setText(String.format("%s / %s", Build.BRAND, Build.MODEL));
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    @Override
    public void onResume() {
    	super.onResume();
    	updateFragmentView();
    }
}

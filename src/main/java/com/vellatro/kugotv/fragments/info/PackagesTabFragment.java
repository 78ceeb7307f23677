/*
 * Lists the account's packages on the second info tab. onCreateView creates the list adapter and
 * attaches it, and onResume then pushes the cached package list into that adapter, so a refresh
 * relies on onCreateView having run first.
 */
package com.vellatro.kugotv.fragments.info;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.vellatro.kugotv.R;
import com.vellatro.kugotv.adapters.AdapterFactory;
import com.vellatro.kugotv.adapters.PackageInfoAdapter;
import com.vellatro.kugotv.data.cache.CachedData;
import com.vellatro.kugotv.data.client.AccountInfoResponse;
import com.vellatro.kugotv.data.models.Package;

public final class PackagesTabFragment extends BaseInfoPageFragment
 	implements AdapterFactory<Package> {
	/**
	 * Built once per view in onCreateView; updateFragmentView uses it without a null check.
	 */
	private AdapterFactory.UiArrayAdapter<Package> mAdapter;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_info_packages, container, false);
		ListView listView = v.findViewById(R.id.packagesListView);
		mAdapter = makeAdapter(getContext());
		listView.setAdapter(mAdapter);
		return v;
	}

	@Override
	protected void updateFragmentView() {
		AccountInfoResponse info = CachedData.getInstance().getInfo();

		// Without cached data or packages, the adapter keeps whatever list it showed before.
		if (info != null && info.getPackages() != null) {
			mAdapter.updateDataSet(info.getPackages());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateFragmentView();
	}

	@Override
	public AdapterFactory.UiArrayAdapter<Package> makeAdapter(Context context) {
		// Called from onCreateView with the fragment's context.
		return new PackageInfoAdapter(context);
	}
}

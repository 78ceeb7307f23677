/*
 * Supplies the three info tabs to a view pager: account, packages and payment, in that order.
 */
package com.vellatro.kugotv.fragments.info;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public final class InfoPagerAdapter extends FragmentStatePagerAdapter {
    public InfoPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new AccountTabFragment();

            case 1:
                return new PackagesTabFragment();

            case 2:
                return new PaymentTabFragment();
        }
        // Positions outside 0 to 2 yield null; getCount keeps the pager within that range.
        return null;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public int getItemPosition(Object object) {
    	// Reporting every fragment as gone makes notifyDataSetChanged rebuild all tabs instead of
    	// keeping the old ones.
    	return POSITION_NONE;
    }


}

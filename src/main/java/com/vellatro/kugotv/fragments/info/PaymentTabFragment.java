/*
 * Shows the payment details of the account on the third info tab, filled from the cached account
 * response by updateFragmentView each time the fragment resumes.
 */
package com.vellatro.kugotv.fragments.info;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellatro.kugotv.R;
import com.vellatro.kugotv.data.cache.CachedData;
import com.vellatro.kugotv.data.client.AccountInfoResponse;

public final class PaymentTabFragment extends BaseInfoPageFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info_payment, container, false);
    }

    @Override
    protected void updateFragmentView() {
        AccountInfoResponse info = CachedData.getInstance().getInfo();

        // Each of the five fields is written only when its value is non-null; a missing value
        // leaves the text the view had before, which is the layout text on first display or an
        // older value after a refresh.
        if (info != null && info.getPayment() != null) {
            if (info.getPayment().getOwner() != null)
                ((TextView)getView().findViewById(R.id.paymentInfoAccountOwnerText)).setText(info.getPayment().getOwner());

            if (info.getPayment().getCompany() != null)
                ((TextView)getView().findViewById(R.id.paymentInfoCompanyText)).setText(info.getPayment().getCompany());

            if (info.getPayment().getIban() != null)
                ((TextView)getView().findViewById(R.id.paymentInfoIBANText)).setText(info.getPayment().getIban());

            if (info.getPayment().getBic() != null)
                ((TextView)getView().findViewById(R.id.paymentInfoBICText)).setText(info.getPayment().getBic());

            if (info.getPayment().getBank() != null)
                ((TextView)getView().findViewById(R.id.paymentInfoBankText)).setText(info.getPayment().getBank());
        }
    }

    @Override
    public void onResume() {
    	super.onResume();
    	// Runs after onCreateView, so getView is non-null when the text views are looked up.
    	updateFragmentView();
    }
}

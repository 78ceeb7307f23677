/*
 * Shows a list of packages, each row with name, price and expiry date, fed through updateDataSet.
 * getView inflates list_item_info_package once per row view and keeps its three text views in a
 * ViewHolder stored as the view's tag, so reused rows skip the findViewById lookups. updateDataSet
 * replaces the whole content and notifies the list.
 */
package com.vellatro.kugotv.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellatro.kugotv.R;
import com.vellatro.kugotv.data.models.Package;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public final class PackageInfoAdapter extends AdapterFactory.UiArrayAdapter<Package> {

    private final LayoutInflater inflater;
    private final DateFormat dateFormat;

    public PackageInfoAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1, new Package.List());
        // Expiry dates appear as two-digit day, two-digit month and four-digit year, separated by
        // dots. The one formatter is reused for every row.
        this.dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final ViewHolder holder;
        if (convertView != null) {
            // A recycled row already carries the holder set below, so its text views are reused as
            // they are.
            holder = (ViewHolder) convertView.getTag();
        } else {
            View view = inflater.inflate(R.layout.list_item_info_package, parent, false);

            holder = new ViewHolder();
            holder.packageInfoNameText = (TextView) view.findViewById(R.id.packageInfoNameText);
            holder.packageInfoPriceText = (TextView) view.findViewById(R.id.packageInfoPriceText);
            holder.packageInfoExpireText = (TextView) view.findViewById(R.id.packageInfoExpireText);

            view.setTag(holder);
            convertView = view;
        }

        holder.packageInfoNameText.setText(getItem(position).getName());
        holder.packageInfoPriceText.setText(getItem(position).getPrice());
        holder.packageInfoExpireText.setText(dateFormat.format(getItem(position).getExpire()));

        return convertView;
    }

    @Override
    public void updateDataSet(List<Package> packages) {
        clear();
        // Null empties the list and marks the data invalid; a non-null list, even an empty one,
        // becomes the content and the list redraws.
        if (packages == null) {
            notifyDataSetInvalidated();
        } else {
            addAll(packages);
            notifyDataSetChanged();
        }
    }

    private static class ViewHolder {
        TextView packageInfoNameText;
        TextView packageInfoPriceText;
        TextView packageInfoExpireText;
    }
}

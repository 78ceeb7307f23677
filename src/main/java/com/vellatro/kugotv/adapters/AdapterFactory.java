package com.vellatro.kugotv.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Implemented by the screens and fragments that build the list adapter they show.
 */
public interface AdapterFactory<T> {

    UiArrayAdapter<T> makeAdapter(Context context);

    /**
     * An ArrayAdapter whose whole content is replaced at once.
     */
    abstract class UiArrayAdapter<T> extends ArrayAdapter<T> {

        public UiArrayAdapter(Context context, int resource, List<T> objects) {
            super(context, resource, objects);
        }

        public abstract void updateDataSet(List<T> updatedData);
    }
}

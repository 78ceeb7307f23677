package com.vellatro.kugotv.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellatro.kugotv.R;

/**
 * One row of the video club: a title, a "view all" button and a horizontal list of movies. A row
 * declared in a layout takes its title from the title attribute; a row built in code gets it
 * through setTitle.
 */
public class MovieCompactListView extends LinearLayout {

    private final TextView titleText;
    private final Button viewAllButton;
    private final RecyclerView recyclerView;

    public MovieCompactListView(Context context) {
        this(context, null);
    }

    public MovieCompactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_movie_compact_list, this, true);

        titleText = (TextView) findViewById(R.id.compactListTitle);
        viewAllButton = (Button) findViewById(R.id.viewAllButton);
        recyclerView = (RecyclerView) findViewById(R.id.compactListRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MovieCompactListView);
        titleText.setText(attributes.getString(R.styleable.MovieCompactListView_title));
        attributes.recycle();
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setViewAllButtonOnClickListener(View.OnClickListener listener) {
        viewAllButton.setOnClickListener(listener);
    }

    public void setRecyclerViewAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }
}

/*
 * Binds a list of episodes to RecyclerView rows. The list is kept by reference, so changes to it
 * show only after the caller notifies the adapter, and a null list yields zero rows. Each
 * ViewHolder installs its click listener once, when created, and reads the episode set by the
 * latest onBindViewHolder, passing it with its current adapter position to the
 * OnItemClickListener.
 */
package com.vellatro.kugotv.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellatro.kugotv.R;
import com.vellatro.kugotv.data.models.vod.Episode;

import java.util.List;

/**
 * Lists the episodes of one series, each row showing its season and episode number and its title.
 * A tapped row is handed to the listener with its position.
 */
public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.ViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    private final List<Episode> episodes;
    private final OnItemClickListener listener;

    public EpisodeAdapter(Context context, List<Episode> episodes, OnItemClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.episodes = episodes;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_episode, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.episodeNumberText = (TextView) view.findViewById(R.id.episodeNumberText);
        holder.titleText = (TextView) view.findViewById(R.id.titleText);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Episode episode = episodes.get(position);
        // The episode_number string is formatted with the season number first and the episode
        // number second.
        holder.episodeNumberText.setText(context.getString(R.string.episode_number,
                episode.getSeasonNumber(), episode.getEpisodeNumber()));
        holder.titleText.setText(episode.getTitle());
        holder.episode = episode;
    }

    @Override
    public int getItemCount() {
        return episodes != null ? episodes.size() : 0;
    }

    final class ViewHolder extends RecyclerView.ViewHolder {

        TextView episodeNumberText;
        TextView titleText;
        Episode episode;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // episode is null until the holder is first bound, so an earlier click is
                    // ignored. getAdapterPosition gives the position at click time, which can
                    // differ from the bound position after the list changes and is NO_POSITION
                    // (-1) while a data change is still pending.
                    if (listener != null && episode != null) {
                        listener.onItemClick(episode, getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Episode item, int position);
    }
}

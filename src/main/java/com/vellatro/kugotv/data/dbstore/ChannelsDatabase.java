/*
 * Declares the Room database that holds the channel, group, radio and video-on-demand tables at
 * schema version 7, exposes one repository accessor per table family, and hands out a single
 * shared instance through getInstance.
 */
package com.vellatro.kugotv.data.dbstore;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.vellatro.kugotv.data.models.Channel;
import com.vellatro.kugotv.data.models.ChannelGroup;
import com.vellatro.kugotv.data.models.Group;
import com.vellatro.kugotv.data.models.Radio;
import com.vellatro.kugotv.data.models.RadioGroup;
import com.vellatro.kugotv.data.models.vod.Episode;
import com.vellatro.kugotv.data.models.vod.Movie;
import com.vellatro.kugotv.data.models.vod.VodGroup;

@Database(entities = {Group.class, Channel.class, ChannelGroup.class, Radio.class, RadioGroup.class, VodGroup.class,
        Movie.class, Episode.class}, version = 7, exportSchema = false)
public abstract class ChannelsDatabase extends RoomDatabase {
    private static volatile ChannelsDatabase INSTANCE;

    public abstract GroupRepo getGroupRepo();

    public abstract ChannelRepo getChannelRepo();

    public abstract ChannelGroupRepo getChannelGroupRepo();

    public abstract RadioChannelRepo getRadioChannelRepo();

    public abstract RadioGroupRepo getRadioGroupRepo();

    public abstract VodGroupRepo getVodGroupRepo();

    public abstract MovieRepo getMovieRepo();

    public abstract EpisodeRepo getEpisodeRepo();

    // Double-checked locking: the volatile INSTANCE lets later calls skip the lock, and the second
    // null check inside it stops two threads that both saw null from building two databases.
    public static ChannelsDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (ChannelsDatabase.class) {
                if (INSTANCE == null) {
                    // With no migrations added, fallbackToDestructiveMigration drops and recreates
                    // the tables, losing stored data, whenever the stored schema version differs
                    // from 7; allowMainThreadQueries lets repository calls run on the UI thread.
                    INSTANCE = Room.databaseBuilder(context, ChannelsDatabase.class, "channels-db")
                            .allowMainThreadQueries().fallbackToDestructiveMigration().build();

                }
            }
        }
        return INSTANCE;
    }
}

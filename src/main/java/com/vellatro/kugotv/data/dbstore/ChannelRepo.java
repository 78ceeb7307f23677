/*
 * Room data access interface for tb_channels. Besides single-row insert and varargs delete and
 * update, it looks channels up by id, by favourite flag or by group, and every list query sorts by
 * channel_name ascending.
 */
package com.vellatro.kugotv.data.dbstore;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.vellatro.kugotv.data.models.Channel;

import java.util.List;

@Dao
public interface ChannelRepo {

    @Insert
    void insert(Channel channel);

    @Delete
    void delete(Channel... channels);

    @Update
    void update(Channel... channels);

    @Query("SELECT * FROM tb_channels WHERE id = :channelId")
    Channel findOne(int channelId);

    /**
     * is_favorite is tested as a truth value, so any non-zero value counts as a favourite; an id
     * whose channel is not a favourite matches no row.
     */
    @Query("SELECT * FROM tb_channels WHERE id = :channelId AND is_favorite")
    Channel findOneFavorite(int channelId);

    @Query("SELECT * FROM tb_channels ORDER BY channel_name ASC")
    List<Channel> getAllChannels();

    /**
     * Walks from the group through tb_channel_groups to its channels. Because both joins are
     * inner, a channel with two link rows for the same group appears twice, and nothing comes back
     * if the tb_groups row is missing.
     */
    @Query("SELECT tb_channels.* FROM tb_channels " +
            "INNER JOIN tb_channel_groups ON tb_channels.id = tb_channel_groups.channel_id " +
            "INNER JOIN tb_groups ON tb_groups.id = tb_channel_groups.group_id " +
            "WHERE tb_groups.id = :groupId " +
            "ORDER BY channel_name ASC")
    List<Channel> findChannelsForGroup(int groupId);

    @Query("SELECT * FROM tb_channels WHERE is_favorite ORDER BY channel_name ASC")
    List<Channel> getAllFavoriteChannels();

}

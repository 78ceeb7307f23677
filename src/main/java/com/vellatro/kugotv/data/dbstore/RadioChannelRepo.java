/*
 * Declares the Room operations on tb_radio_channels: a plain insert, batch delete and update
 * matched on the entity key, and lookups of one channel by id, of all channels, or of the channels
 * in one group.
 */
package com.vellatro.kugotv.data.dbstore;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.vellatro.kugotv.data.models.Radio;

import java.util.List;

@Dao
public interface RadioChannelRepo {

    @Insert
    void insert(Radio channel);

    @Delete
    void delete(Radio... channels);
    @Update
    void update(Radio... channels);

    @Query("SELECT * FROM tb_radio_channels WHERE id = :channelId")
    Radio findOne(int channelId);

    @Query("SELECT * FROM tb_radio_channels")
    List<Radio> getAllChannels();

    @Query("SELECT * FROM tb_radio_channels WHERE group_id = :groupId")
    List<Radio> findChannelsForGroup(int groupId);
}

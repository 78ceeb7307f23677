/*
 * Room data access interface for tb_channel_groups, the link table that pairs a channel_id with a
 * group_id so a channel can sit in several groups. Writes take a single entity or varargs. The
 * lookups filter by channel, by group or by both, and findOne returns null when no link row
 * matches.
 */
package com.vellatro.kugotv.data.dbstore;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.vellatro.kugotv.data.models.ChannelGroup;

import java.util.List;

@Dao
public interface ChannelGroupRepo {

    @Insert
    void insert(ChannelGroup channelGroup);

    @Delete
    void delete(ChannelGroup... channelGroups);

    @Update
    void update(ChannelGroup... channelGroups);

    @Query("SELECT * FROM tb_channel_groups WHERE channel_id = :channelId AND group_id = :groupId")
    ChannelGroup findOne(int channelId, int groupId);

    @Query("SELECT * FROM tb_channel_groups")
    List<ChannelGroup> getAllChannelGroups();

    @Query("SELECT * FROM tb_channel_groups WHERE channel_id = :channelId")
    List<ChannelGroup> getAllChannelGroupsByChannel(int channelId);

    @Query("SELECT * FROM tb_channel_groups WHERE group_id = :groupId")
    List<ChannelGroup> getAllChannelGroupsByGroup(int groupId);

}

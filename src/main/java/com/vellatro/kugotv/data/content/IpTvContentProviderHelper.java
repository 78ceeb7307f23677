/*
 * Moves IPTV catalogue data between the model objects and a content provider reached through a
 * ContentProviderClient. deleteAllData empties the channel, group, radio and radio group tables.
 * insertNewData and insertNewRadioData then write each group followed by its members, tagging
 * every member row with the enclosing group's id in group_id. The makeXFromCursor methods go the
 * other way, building one model from the cursor's current row; they never move the cursor, so the
 * caller must position it first.
 */
package com.vellatro.kugotv.data.content;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.vellatro.kugotv.data.models.Channel;
import com.vellatro.kugotv.data.models.Group;
import com.vellatro.kugotv.data.models.Radio;
import com.vellatro.kugotv.data.models.RadioGroup;

import java.io.IOException;

/**
 * Holds only static methods; the private constructor blocks instances.
 */
public final class IpTvContentProviderHelper {

    private IpTvContentProviderHelper() {
    }

    /**
     * Issues four separate deletes in the order channels, groups, radios, radio groups, each with
     * the selection "_id IS NOT NULL", which matches every row that has an id. The calls are not
     * batched, so if a later delete throws RemoteException, the tables before it are already
     * empty.
     */
    public static void deleteAllData(@NonNull final ContentProviderClient contentProviderClient) throws RemoteException {
        // remove all entries from channel table
        Log.d("KuGO", "Delete all channels!");
        contentProviderClient.delete(Channel.Meta.CONTENT_URI,
            "_id IS NOT NULL",
            null
        );
        // remove all entries from group table
        Log.d("KuGO", "Delete all groups!");
        contentProviderClient.delete(Group.Meta.CONTENT_URI,
            "_id IS NOT NULL",
            null
        );

        // remove all entries from radio table
        Log.d("KuGO", "Delete all radios!");
        contentProviderClient.delete(Radio.Meta.CONTENT_URI,
            "_id IS NOT NULL",
            null
        );
        // remove all entries from radio group table

        Log.d("KuGO", "Delete all radio groups!");
        contentProviderClient.delete(RadioGroup.Meta.CONTENT_URI,
            "_id IS NOT NULL",
            null
        );
    }

    /**
     * A null list does nothing. Each group row is inserted before its channels, so a group with
     * three channels costs four insert calls. An exception part way through leaves the rows
     * already inserted in place.
     */
    public static void insertNewData(@NonNull final ContentProviderClient contentProviderClient,
                                     @Nullable Group.List groupList) throws RemoteException, IOException {

        if (groupList == null) {
            return;
        }
        for (Group group : groupList) {
            ContentValues groupValues = new ContentValues();

            groupValues.put("_id", group.getId());
            groupValues.put("name", group.getName());
            // The group type is stored in its int form; makeGroupFromCursor maps it back with
            // Group.GroupType.valueOf.
            groupValues.put("type", group.getType().toInt());

            Log.d("KuGO", "Add group " + group);
            contentProviderClient.insert(
                Group.Meta.CONTENT_URI,
                groupValues
            );

            for (Channel channel : group.getChannels()) {
                ContentValues channelValues = new ContentValues();

                channelValues.put("_id", channel.getId());
                channelValues.put("name", channel.getName());
                channelValues.put("icon_url", channel.getIconUrl());
                channelValues.put("channel_url", channel.getChannelUrl());
                channelValues.put("xmltv_id", channel.getXmlTvId());
                // The three flags go in as ContentValues booleans, which makeChannelFromCursor
                // reads back as ints compared with 0.
                channelValues.put("has_epg", channel.isEpgProvided());
                channelValues.put("is_video", channel.isVideoChannel());
                channelValues.put("has_hls", channel.isHlsProvided());
                channelValues.put("max_delay", channel.getMaxDelay());
                // group_id comes from the enclosing group, not from the channel object.
                channelValues.put("group_id", group.getId());

                Log.d("KuGO", "Add channel " + channel.toString());
                contentProviderClient.insert(
                    Channel.Meta.CONTENT_URI,
                    channelValues
                );
            }
        }
    }

    /**
     * Follows the same shape as insertNewData for radios. A null list returns at once, each radio
     * group is inserted before its radios, and each radio row carries the group's id in group_id.
     * Only id, name and channel_url are written for a radio.
     */
    public static void insertNewRadioData(@NonNull final ContentProviderClient contentProviderClient,
                                          @Nullable RadioGroup.List radioGroupList) throws RemoteException, IOException {
        if (radioGroupList == null) {
            return;
        }
        for (RadioGroup group : radioGroupList) {
            ContentValues groupValues = new ContentValues();
            groupValues.put("_id", group.getId());
            groupValues.put("name", group.getName());

            Log.d("KuGO", "Add radio group " + group);
            contentProviderClient.insert(RadioGroup.Meta.CONTENT_URI, groupValues);

            for (Radio radio : group.getRadios()) {
                ContentValues channelValues = new ContentValues();

                channelValues.put("_id", radio.getId());
                channelValues.put("name", radio.getName());
                channelValues.put("channel_url", radio.getChannelUrl());
                channelValues.put("group_id", group.getId());

                Log.d("KuGO", "Add channel " + radio.toString());
                contentProviderClient.insert(Radio.Meta.CONTENT_URI, channelValues);
            }
        }
    }

    /**
     * Reads the row the cursor currently points at, looking each column up by name on every call.
     * group_id is not read, so the returned channel carries no group link.
     */
    @Nullable
    public static Channel makeChannelFromCursor(@Nullable final Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        Channel channel = new Channel();
        channel.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        channel.setName(cursor.getString(cursor.getColumnIndex("name")));
        channel.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
        channel.setChannelUrl(cursor.getString(cursor.getColumnIndex("channel_url")));
        channel.setXmlTvId(cursor.getString(cursor.getColumnIndex("xmltv_id")));
        // The three flags are stored as 1 or 0; a null column reads as 0, so false.
        channel.setEpgProvided(cursor.getInt(cursor.getColumnIndex("has_epg")) != 0);
        channel.setVideoChannel(cursor.getInt(cursor.getColumnIndex("is_video")) != 0);
        channel.setHlsProvided(cursor.getInt(cursor.getColumnIndex("has_hls")) != 0);
        channel.setMaxDelay(cursor.getInt(cursor.getColumnIndex("max_delay")));
        return channel;
    }

    /**
     * Rebuilds a group from the current row and turns the stored int type back into a GroupType.
     */
    @Nullable
    public static Group makeGroupFromCursor(@Nullable final Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        Group group = new Group();
        group.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        group.setName(cursor.getString(cursor.getColumnIndex("name")));
        group.setType(Group.GroupType.valueOf(cursor.getInt(cursor.getColumnIndex("type"))));
        return group;
    }

    public static Radio makeRadioFromCursor(@Nullable final Cursor cursor) {
        if (cursor == null) return null;

        Radio radio = new Radio();
        radio.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        radio.setName(cursor.getString(cursor.getColumnIndex("name")));
        radio.setChannelUrl(cursor.getString(cursor.getColumnIndex("channel_url")));

        return radio;
    }

    /**
     * Builds a radio group from the current row's id and name; a null cursor gives null.
     */
    public static RadioGroup makeRadioGroupFromCursor(@Nullable final Cursor cursor) {
        if (cursor == null) return null;

        RadioGroup group = new RadioGroup();
        group.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        group.setName(cursor.getString(cursor.getColumnIndex("name")));

        return group;
    }
}

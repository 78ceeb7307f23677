package com.vellatro.kugotv.data.models;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.ForeignKey;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

import com.google.common.base.Objects;

/**
 * Link row between a group and a channel; deleting either side deletes the link through the
 * cascade.
 */
@Entity(
        tableName = "tb_channel_groups",
        foreignKeys = {
                @ForeignKey(entity = Group.class, parentColumns = "id", childColumns = "group_id",
                        onDelete = ForeignKey.CASCADE),
                @ForeignKey(entity = Channel.class, parentColumns = "id", childColumns = "channel_id",
                        onDelete = ForeignKey.CASCADE)
        },
        indices = {
                @Index({"group_id", "channel_id"}),
                @Index("group_id"),
                @Index("channel_id")
        }
)
public class ChannelGroup {

    @PrimaryKey(autoGenerate = true)
    public long id;

    @ColumnInfo(name = "group_id")
    private int groupId;

    @ColumnInfo(name = "channel_id")
    private int channelId;

    public ChannelGroup() {
    }

    // @Ignore keeps Room on the empty constructor when it reads rows; this constructor is for
    // creating links in code.
    @Ignore
    public ChannelGroup(int groupId, int channelId) {
        this.groupId = groupId;
        this.channelId = channelId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    /**
     * The generated id is left out, so a new link equals the stored row for the same pair.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ChannelGroup that = (ChannelGroup) o;
        return groupId == that.groupId && channelId == that.channelId;
    }

    @Override
    public int hashCode() {
        // This hashes the same two fields that equals compares, so equal links give equal hash
        // codes.
        return Objects.hashCode(groupId, channelId);
    }
}

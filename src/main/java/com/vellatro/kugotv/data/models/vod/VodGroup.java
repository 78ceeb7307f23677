/*
 * Room entity for a VOD category, stored as an id, a name and a type. The type is written through
 * GroupTypeRoomConverter, the same converter GroupRepo_Impl uses for Group rows. The movie and
 * episode lists are @Ignore fields that start as null and are filled only in memory by callers.
 */
package com.vellatro.kugotv.data.models.vod;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;
import android.support.annotation.NonNull;

import com.google.common.base.Objects;
import com.vellatro.kugotv.data.dbstore.converters.GroupTypeRoomConverter;
import com.vellatro.kugotv.data.models.Group;

import java.io.Serializable;
import java.util.List;

/**
 * A VOD category. Its movies and episodes are not stored in this table; they point at it through
 * their group and parent ids.
 */
@Entity(tableName = "tb_vod_groups")
public class VodGroup implements Serializable {

    @PrimaryKey
    private int id;

    @NonNull
    private String name;

    /**
     * GroupTypeRoomConverter turns this value into the integer stored in group_type, and turns the
     * integer back into a type when a row is read.
     */
    @ColumnInfo(name = "group_type")
    @TypeConverters(GroupTypeRoomConverter.class)
    private Group.GroupType type;

    @Ignore
    private List<Movie> movies;

    @Ignore
    private List<Episode> episodes;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public void setName(@NonNull String name) {
        this.name = name;
    }

    public Group.GroupType getType() {
        return type;
    }

    public void setType(Group.GroupType type) {
        this.type = type;
    }

    public List<Movie> getMovies() {
        return movies;
    }

    public void setMovies(List<Movie> movies) {
        this.movies = movies;
    }

    public List<Episode> getEpisodes() {
        return episodes;
    }

    public void setEpisodes(List<Episode> episodes) {
        this.episodes = episodes;
    }

    /**
     * Movies and episodes are not compared, so a server group equals its stored row.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        VodGroup that = (VodGroup) o;
        return id == that.id &&
               Objects.equal(name, that.name) &&
               type == that.type;
    }

    @Override
    public int hashCode() {
        // This hashes the same three fields that equals compares, so a loaded list of movies or
        // episodes does not change the hash.
        return Objects.hashCode(id, name, type);
    }
}

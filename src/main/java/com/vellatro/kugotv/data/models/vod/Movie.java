/*
 * Plain Room entity of getters and setters for one movie row, filled through its setters, as
 * convertToMovie does. Column indexes on group_id and is_favorite back lookups by group and by
 * favourite flag. equals and hashCode decide whether a stored movie matches a fresh copy of the
 * same movie.
 */
package com.vellatro.kugotv.data.models.vod;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.ForeignKey;
import android.arch.persistence.room.PrimaryKey;

import com.google.common.base.Objects;

import java.io.Serializable;

/**
 * A movie or series of a VOD group; deleting the group deletes its movies through the cascade.
 * lastPlayTime and favorite are kept on the device only.
 */
@Entity(
        tableName = "tb_movies",
        foreignKeys = @ForeignKey(
                entity = VodGroup.class,
                parentColumns = "id",
                childColumns = "group_id",
                onDelete = ForeignKey.CASCADE
        )
)
public class Movie implements Serializable {

    @PrimaryKey
    private int id;

    private String title;

    @ColumnInfo(name = "original_title")
    private String originalTitle;

    @ColumnInfo(name = "movie_url")
    private String playUrl;

    private String description;

    private String director;

    @ColumnInfo(name = "cast")
    private String castMembers;

    private Integer year;

    private Integer length;

    private String rating;

    @ColumnInfo(name = "trailer_url")
    private String trailerUrl;

    @ColumnInfo(name = "poster_url")
    private String posterUrl;

    @ColumnInfo(name = "sm_poster_url")
    private String smallPosterUrl;

    /**
     * The foreign key means this value must be an existing tb_vod_groups id when the row is
     * written. The index keeps loading a group's movies from scanning the table.
     */
    @ColumnInfo(name = "group_id", index = true)
    private int groupId;

    /**
     * A new Movie starts at 0 here and at false for favorite, and convertToMovie leaves both at
     * those values.
     */
    @ColumnInfo(name = "last_play_time")
    private long lastPlayTime;

    /**
     * Room stores the boolean as an integer column, and the index lets favourites be queried
     * directly.
     */
    @ColumnInfo(name = "is_favorite", index = true)
    private boolean favorite;

    private String genre;

    @ColumnInfo(name = "vod_type")
    private int vodType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOriginalTitle() {
        return originalTitle;
    }

    public void setOriginalTitle(String originalTitle) {
        this.originalTitle = originalTitle;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getCastMembers() {
        return castMembers;
    }

    public void setCastMembers(String castMembers) {
        this.castMembers = castMembers;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getTrailerUrl() {
        return trailerUrl;
    }

    public void setTrailerUrl(String trailerUrl) {
        this.trailerUrl = trailerUrl;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public String getSmallPosterUrl() {
        return smallPosterUrl;
    }

    public void setSmallPosterUrl(String smallPosterUrl) {
        this.smallPosterUrl = smallPosterUrl;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public long getLastPlayTime() {
        return lastPlayTime;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public int getVodType() {
        return vodType;
    }

    public void setVodType(int vodType) {
        this.vodType = vodType;
    }

    /**
     * Compares the fields the server sends, so the local lastPlayTime and favorite flag do not
     * make a stored movie differ from the server copy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Movie movie = (Movie) o;
        // genre and vodType are compared along with the other server fields. For example, a stored
        // movie with favorite true and a server copy with favorite false are equal if every
        // compared field matches.
        return id == movie.id &&
               groupId == movie.groupId &&
               vodType == movie.vodType &&
               Objects.equal(title, movie.title) &&
               Objects.equal(originalTitle, movie.originalTitle) &&
               Objects.equal(playUrl, movie.playUrl) &&
               Objects.equal(description, movie.description) &&
               Objects.equal(director, movie.director) &&
               Objects.equal(castMembers, movie.castMembers) &&
               Objects.equal(year, movie.year) &&
               Objects.equal(length, movie.length) &&
               Objects.equal(rating, movie.rating) &&
               Objects.equal(trailerUrl, movie.trailerUrl) &&
               Objects.equal(posterUrl, movie.posterUrl) &&
               Objects.equal(smallPosterUrl, movie.smallPosterUrl) &&
               Objects.equal(genre, movie.genre);
    }

    @Override
    public int hashCode() {
        // This hashes four of the fields that equals compares. Equal movies hash alike, and the
        // local play time and favourite flag never change the hash.
        return Objects.hashCode(id, title, playUrl, groupId);
    }
}

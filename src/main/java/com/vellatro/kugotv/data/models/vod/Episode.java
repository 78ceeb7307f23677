/*
 * Room entity for one episode row. Beside the descriptive fields it shares with Movie, it carries
 * season and episode numbers and counts and a parent id, which is indexed. convertToMovie copies
 * the shared fields into a new Movie, so an episode can go wherever a Movie is expected. equals
 * covers every stored field, while hashCode uses only four of them.
 */
package com.vellatro.kugotv.data.models.vod;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.google.common.base.Objects;

import java.io.Serializable;

/**
 * One episode of a series; episodes of a series share the series title.
 */
@Entity(tableName = "tb_episodes")
public class Episode implements Serializable {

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

    /**
     * Year and length are boxed, so a missing value stays null instead of becoming 0, unlike the
     * int counts and numbers below.
     */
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
     * The index on parent_id lets the episodes that share a parent be queried without scanning the
     * whole table.
     */
    @ColumnInfo(name = "parent_id", index = true)
    private int parentId;

    @ColumnInfo(name = "vod_type")
    private int vodType;

    @ColumnInfo(name = "seasons_count")
    private int seasonsCount;

    @ColumnInfo(name = "episodes_count")
    private int episodesCount;

    @ColumnInfo(name = "season_number")
    private int seasonNumber;

    @ColumnInfo(name = "episode_number")
    private int episodeNumber;

    private String genre;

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

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getVodType() {
        return vodType;
    }

    public void setVodType(int vodType) {
        this.vodType = vodType;
    }

    public int getSeasonsCount() {
        return seasonsCount;
    }

    public void setSeasonsCount(int seasonsCount) {
        this.seasonsCount = seasonsCount;
    }

    public int getEpisodesCount() {
        return episodesCount;
    }

    public void setEpisodesCount(int episodesCount) {
        this.episodesCount = episodesCount;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(int seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(int episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    /**
     * A Movie that plays this episode; its group is the episode's parent id.
     */
    public Movie convertToMovie() {
        // Season and episode numbers and counts are not copied because Movie has no such fields.
        // lastPlayTime and favorite keep their defaults of 0 and false.
        Movie movie = new Movie();
        movie.setId(id);
        movie.setTitle(title);
        movie.setOriginalTitle(originalTitle);
        movie.setPlayUrl(playUrl);
        movie.setDescription(description);
        movie.setDirector(director);
        movie.setCastMembers(castMembers);
        movie.setYear(year);
        movie.setLength(length);
        movie.setRating(rating);
        movie.setTrailerUrl(trailerUrl);
        movie.setPosterUrl(posterUrl);
        movie.setSmallPosterUrl(smallPosterUrl);
        movie.setGenre(genre);
        movie.setVodType(vodType);
        // The parent id becomes the movie's group_id, which Movie's foreign key checks against
        // VodGroup. The result can be stored only if a VodGroup with that id exists.
        movie.setGroupId(parentId);
        return movie;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Episode episode = (Episode) o;
        // Every persisted field is compared. A change in a single field, such as the season number
        // going from 1 to 2, makes two copies unequal.
        return id == episode.id &&
               parentId == episode.parentId &&
               vodType == episode.vodType &&
               seasonsCount == episode.seasonsCount &&
               episodesCount == episode.episodesCount &&
               seasonNumber == episode.seasonNumber &&
               episodeNumber == episode.episodeNumber &&
               Objects.equal(title, episode.title) &&
               Objects.equal(originalTitle, episode.originalTitle) &&
               Objects.equal(playUrl, episode.playUrl) &&
               Objects.equal(description, episode.description) &&
               Objects.equal(director, episode.director) &&
               Objects.equal(castMembers, episode.castMembers) &&
               Objects.equal(year, episode.year) &&
               Objects.equal(length, episode.length) &&
               Objects.equal(rating, episode.rating) &&
               Objects.equal(trailerUrl, episode.trailerUrl) &&
               Objects.equal(posterUrl, episode.posterUrl) &&
               Objects.equal(smallPosterUrl, episode.smallPosterUrl) &&
               Objects.equal(genre, episode.genre);
    }

    @Override
    public int hashCode() {
        // This hashes a subset of the fields that equals uses. Equal episodes still hash alike,
        // and episodes that differ only in other fields share a hash code.
        return Objects.hashCode(id, title, playUrl, parentId);
    }
}

/*
 * Jackson-bound EPG entry holding a title, description, image link and start and stop times; JSON
 * properties without a matching field are skipped. Equality and hashing use only start, stop and
 * title. Two entries for the same slot and title therefore match even if their description or
 * image differ. The nested List subclass names a non-generic list type of entries.
 */
package com.vellatro.kugotv.data.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * One EPG entry, read by Jackson; start and stop are epoch milliseconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EpgProgramme implements Serializable {

    @JsonProperty("title")
    private String title;

    @JsonProperty("description")
    private String description;

    @JsonProperty("image")
    private String imageUrl;

    @JsonProperty("start")
    private Date startTime;

    @JsonProperty("stop")
    private Date endTime;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EpgProgramme that = (EpgProgramme) o;
        // Objects.equal treats two null values as equal, so entries that both lack a start time
        // can still match.
        return Objects.equal(startTime, that.startTime) &&
               Objects.equal(endTime, that.endTime) &&
               Objects.equal(title, that.title);
    }

    @Override
    public int hashCode() {
        // This hashes exactly the three fields that equals compares.
        return Objects.hashCode(startTime, endTime, title);
    }

    public static final class List extends ArrayList<EpgProgramme> {}
}

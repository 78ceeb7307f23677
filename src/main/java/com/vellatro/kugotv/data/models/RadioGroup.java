/*
 * Describes a group of radio stations that serves three roles. Simple XML reads it from a group
 * element with an id, a name and a nested channels list. Room stores only its id and name as a
 * table row. The nested Meta class holds the content-provider path, URI, MIME types and column
 * projection. Equality and hashing use only id and name, so two groups with the same id and name
 * but different radio lists compare equal.
 */
package com.vellatro.kugotv.data.models;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.vellatro.kugotv.data.content.ProviderAuthority;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * With strict set to false, XML elements that match no field are skipped instead of failing the
 * parse.
 */
@Entity(tableName = "tb_radio_groups")
@Root(name = "group", strict = false)
public class RadioGroup implements Serializable {

    @Element(name = "id")
    @PrimaryKey
    private int id;

    @Element(name = "name")
    @ColumnInfo(name = "group_name")
    private String name;

    @Ignore
    @ElementList(entry = "item", name = "channels", type = Radio.class)
    private Radio.List radios;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Radio.List getRadios() {
        return radios;
    }

    public void setRadios(Radio.List radios) {
        this.radios = radios;
    }

    /**
     * The radio list is left out, so a database-loaded group with a null list can equal a parsed
     * group with the same id and name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RadioGroup that = (RadioGroup) o;
        return id == that.id &&
                Objects.equal(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id, name);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("name", name)
                .add("radios", radios)
                .toString();
    }

    public static final class List extends ArrayList<RadioGroup> {

    }

    /**
     * Holds only constants and cannot be instantiated. Implementing BaseColumns gives it the _ID
     * column name used in PROJECTION.
     */
    public static final class Meta implements BaseColumns {

        public static final String PATH_RADIO_GROUPS = "radio-groups";
        /**
         * The # segment matches a numeric id in UriMatcher patterns, as in radio-groups/7.
         */
        public static final String PATH_RADIO_GROUP_ID = "radio-groups/#";
        public static final String TABLE_NAME = "radio_groups";
        private static final String MIME_TYPE_VND = "/vnd.com.gss_media.iptv.radio-groups";

        public static final Uri CONTENT_URI = Uri.parse("content://" + ProviderAuthority.getAuthority() + "/" + PATH_RADIO_GROUPS);
        /**
         * Both MIME types share one vendor suffix. The directory form for many rows uses the
         * cursor dir base type, and the item form for one row uses the cursor item base type.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + MIME_TYPE_VND;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + MIME_TYPE_VND;

        public static final String COLUMN_NAME = "name";
        public static final String DEFAULT_SORT_ORDER = "name";

        public static final String[] PROJECTION = {_ID, COLUMN_NAME};
        public static final Map<String, String> PROJECTION_MAP;

        static {
            // A LinkedHashMap keeps PROJECTION's order, and every column maps to itself, for
            // example _id to _id.
            PROJECTION_MAP = new LinkedHashMap<>();

            for (String projection : PROJECTION) {
                PROJECTION_MAP.put(projection, projection);
            }
        }

        private Meta() {
        }
    }
}

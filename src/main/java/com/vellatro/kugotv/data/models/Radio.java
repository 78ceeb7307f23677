/*
 * A radio station parsed from an XML channel element and stored by Room in tb_radio_channels, plus
 * provider contract constants. Each row must point at a RadioGroup by group_id. The group id does
 * not come from XML, so it has to be set before the row is inserted. A copy constructor duplicates
 * every field.
 */
package com.vellatro.kugotv.data.models;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.ForeignKey;
import android.arch.persistence.room.PrimaryKey;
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
import org.simpleframework.xml.Root;

/**
 * Deleting a RadioGroup row cascades to its radios, and a radio whose group_id has no matching
 * group row breaks the foreign key.
 */
@Root(name = "channel", strict = false)
@Entity(
		tableName = "tb_radio_channels",
		foreignKeys = @ForeignKey(
				entity = RadioGroup.class,
				parentColumns = "id",
				childColumns = "group_id",
				onDelete = ForeignKey.CASCADE
		)
)
public class Radio implements Serializable {

	@Element(name = "id")
	@PrimaryKey
	private int id;

	@Element(name = "name")
	@ColumnInfo(name = "channel_name")
	private String name;

	@Element(name = "url")
	@ColumnInfo(name = "channel_url")
	private String channelUrl;

	/**
	 * Not parsed from XML, so it is 0 after parsing until setGroupId is called. It is indexed so
	 * that group lookups and the cascade delete can find child rows.
	 */
	@ColumnInfo(name = "group_id", index = true)
	private int groupId;

	@Element(name = "icon")
	@ColumnInfo(name = "icon_url")
	private String iconUrl;

	public Radio() {}

	/**
	 * A field-by-field copy; every field is an int or an immutable String, so changes to the copy
	 * never affect the source.
	 */
	public Radio(Radio radio) {
		this.id = radio.id;
		this.name = radio.name;
		this.channelUrl = radio.channelUrl;
		this.groupId = radio.groupId;
		this.iconUrl = radio.iconUrl;
	}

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

	public String getChannelUrl() {
		return channelUrl;
	}

	public void setChannelUrl(String channelUrl) {
		this.channelUrl = channelUrl;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * Compares all five fields, including iconUrl.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		Radio radio = (Radio) o;
		return id == radio.id &&
		    groupId == radio.groupId &&
		    Objects.equal(name, radio.name) &&
		    Objects.equal(channelUrl, radio.channelUrl) &&
		    Objects.equal(iconUrl, radio.iconUrl);
	}

	/**
	 * Leaves out iconUrl but covers the other fields equals compares, so equal radios still
	 * produce the same hash.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(id, name, channelUrl, groupId);
	}

	@Override
	public String toString() {
		// iconUrl is not printed.
		return MoreObjects.toStringHelper(this)
		    .add("id", id)
		    .add("name", name)
		    .add("channelUrl", channelUrl)
		    .add("groupId", groupId)
		    .toString();
	}

	/**
	 * A named, non-generic list of radios.
	 */
	public static final class List extends ArrayList<Radio> {}

	/**
	 * Provider contract constants for radios; the constructor is private because only the
	 * constants are used.
	 */
	public static final class Meta implements BaseColumns {

		private Meta() {}

		public static final Uri CONTENT_URI = Uri.parse("content://" + ProviderAuthority.getAuthority() + "/radios");

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.gss_media.iptv.radios";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.gss_media.iptv.radios";

		private static final String MIME_TYPE_VND = "/vnd.com.gss_media.iptv.radios";

		public static final String TABLE_NAME = "radios";
		public static final String PATH_RADIOS = "radios";
		/**
		 * '#' matches a numeric id in a UriMatcher pattern. This path starts with "radio" while
		 * PATH_RADIOS is "radios".
		 */
		public static final String PATH_RADIO_ID = "radio/#";
		public static final String COLUMN_NAME = "name";
		public static final String COLUMN_URL = "channel_url";
		public static final String COLUMN_GROUP_ID = "group_id";

		public static final String DEFAULT_SORT_ORDER = COLUMN_NAME;

		public static final String[] PROJECTION = new String[] {
		    _ID,
		    COLUMN_NAME,
		    COLUMN_URL,
		    COLUMN_GROUP_ID
		};

		/**
		 * Maps each projection column to itself, in PROJECTION order.
		 */
		public static Map<String, String> PROJECTION_MAP = new LinkedHashMap<>();

		static {
			for (String column : PROJECTION) {
				PROJECTION_MAP.put(column, column);
			}
		}
	}
}

/*
 * A channel group parsed from an XML item element and stored by Room in tb_groups, plus provider
 * contract constants. The group's channels are parsed from XML but marked @Ignore, so Room does
 * not store them. The group type travels as an integer code in both XML and the database.
 * GroupType maps codes to constants and back.
 */
package com.vellatro.kugotv.data.models;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;
import android.net.Uri;
import android.provider.BaseColumns;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.vellatro.kugotv.data.client.xml.GroupTypeConverter;
import com.vellatro.kugotv.data.content.ProviderAuthority;
import com.vellatro.kugotv.data.dbstore.converters.GroupTypeRoomConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * No strict flag is given, so the parser's default strict mode applies to this element.
 */
@Root(name = "item")
@Entity(tableName = "tb_groups")
public class Group implements Serializable {

	@Element(name = "id")
	@PrimaryKey
	private int id;

	@Element(name = "name")
	@ColumnInfo(name = "group_name")
	private String name;

	/**
	 * Only filled from the XML channels list; a group loaded from Room has null channels until
	 * setChannels is called.
	 */
	@Ignore
	@ElementList(name = "channels", entry = "item", type = Channel.class)
	private Channel.List channels;

	/**
	 * Converted by GroupTypeConverter when parsing XML and by GroupTypeRoomConverter when stored.
	 * The Room converter maps an unknown or NULL code to a null type.
	 */
	@Element(name = "group_type")
	@Convert(GroupTypeConverter.class)
	@TypeConverters(GroupTypeRoomConverter.class)
	@ColumnInfo(name = "group_type")
	private GroupType type;

	@Element(name = "color")
	@ColumnInfo(name = "color_hex")
	private String colorHex;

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

	public Channel.List getChannels() {
		return channels;
	}

	public void setChannels(Channel.List channels) {
		this.channels = channels;
	}

	public GroupType getType() {
		return type;
	}

	public void setType(GroupType type) {
		this.type = type;
	}

	public String getColorHex() {
		return colorHex;
	}

	public void setColorHex(String colorHex) {
		this.colorHex = colorHex;
	}

	/**
	 * Channels are left out, so a group compares equal with or without its channel list loaded.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) return false;
		Group group = (Group) o;
		return id == group.id &&
				Objects.equal(name, group.name) &&
				type == group.type &&
				Objects.equal(colorHex, group.colorHex);
	}

	/**
	 * Hashes only id, name and type; these are a subset of what equals compares, so equal groups
	 * still hash alike.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(id, name, type);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
		    .add("id", id)
		    .add("name", name)
		    .add("channels", channels)
		    .add("type", type)
		    .add("colorHex", colorHex)
		    .toString();
	}

	/**
	 * Each constant carries an integer code, and that code is what gets stored and parsed.
	 * FAVORITES uses Integer.MAX_VALUE, a code far above the 0 to 2 range of the others.
	 */
	public enum GroupType {

		NORMAL(0),
		ADULT(1),
		HIDDEN(2),
		FAVORITES(Integer.MAX_VALUE);

		private int type;

		GroupType(int type) {
			this.type = type;
		}

		/**
		 * Overloads the built-in valueOf(String) with a lookup by code. It scans the constants in
		 * order and returns null for a code with no match, such as 3.
		 */
		public static GroupType valueOf(int val) {
			for (GroupType value : GroupType.values()) {
				if (value.type == val) {
					return value;
				}
			}

			return null;
		}

		/**
		 * Only ADULT and HIDDEN count as protected; NORMAL and FAVORITES do not.
		 */
		public boolean isProtected() {
			return this == ADULT || this == HIDDEN;
		}

		public int toInt() {
			return type;
		}
	}

	/**
	 * A named, non-generic list of groups.
	 */
	public static final class List extends ArrayList<Group> {}

	/**
	 * Provider contract constants for groups; the constructor is private because only the
	 * constants are used.
	 */
	public static final class Meta implements BaseColumns {

		private Meta() {}

		public static final Uri CONTENT_URI = Uri.parse("content://" + ProviderAuthority.getAuthority() + "/groups");

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.gss_media.iptv.groups";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.gss_media.iptv.groups";

		private static final String MIME_TYPE_VND = "/vnd.com.gss_media.iptv.groups";

		public static final String TABLE_NAME = "groups";
		public static final String PATH_GROUPS = "groups";
		public static final String PATH_GROUP_ID = "groups/#";
		public static final String COLUMN_NAME = "name";
		public static final String COLUMN_TYPE = "type";
		public static final String DEFAULT_SORT_ORDER = "name";

		/**
		 * The default provider projection, with _ID first. PROJECTION_MAP below maps each column
		 * to itself in the same order.
		 */
		public static final String[] PROJECTION = new String[] { _ID, COLUMN_NAME, COLUMN_TYPE };

		public static final Map<String, String> PROJECTION_MAP = new LinkedHashMap<>();

		static {
			for (String column : PROJECTION) {
				PROJECTION_MAP.put(column, column);
			}
		}
	}
}

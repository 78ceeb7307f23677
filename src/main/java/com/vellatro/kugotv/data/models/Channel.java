/*
 * A TV channel that is read from XML and stored by Room in tb_channels, plus the constants a
 * content provider uses to expose channels. Most fields carry both an XML element name and a Room
 * column name, so one instance can go from a parsed response straight into the database. The
 * favorite flag has no XML element and lives only in local storage. The nested Meta class holds
 * URIs, MIME types, paths and column names that are separate from the Room column names.
 */
package com.vellatro.kugotv.data.models;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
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
 * strict = false means child elements not declared here are skipped during parsing rather than
 * rejected.
 */
@Root(name = "channel", strict = false)
@Entity(tableName = "tb_channels")
public class Channel implements Serializable {

	@Element(name = "id")
	@PrimaryKey
	private int id;

	@Element(name = "name")
	@ColumnInfo(name = "channel_name")
	private String name;

	@Element(name = "icon")
	@ColumnInfo(name = "icon_url")
	private String iconUrl;

	@Element(name = "url")
	@ColumnInfo(name = "channel_url")
	private String channelUrl;

	/**
	 * Optional in XML; stays null when the channel has no such id.
	 */
	@Element(name = "xmltv_id", required = false)
	@ColumnInfo(name = "xml_tv_id")
	private String xmlTvId;

	@Element(name = "has_epg")
	@ColumnInfo(name = "has_epg")
	private boolean epgProvided;

	@Element(name = "is_video")
	@ColumnInfo(name = "is_video")
	private boolean videoChannel;

	@Element(name = "has_hls")
	@ColumnInfo(name = "has_hls")
	private boolean hlsProvided;

	@Element(name = "max_delay")
	@ColumnInfo(name = "max_delay")
	private int maxDelay;

	@ColumnInfo(name = "is_favorite", index = true)
	private boolean favorite;

	@Element(name = "position")
	@ColumnInfo(name = "position")
	private int position;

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

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getChannelUrl() {
		return channelUrl;
	}

	public void setChannelUrl(String channelUrl) {
		this.channelUrl = channelUrl;
	}

	public String getXmlTvId() {
		return xmlTvId;
	}

	public void setXmlTvId(String xmlTvId) {
		this.xmlTvId = xmlTvId;
	}

	public boolean isEpgProvided() {
		return epgProvided;
	}

	public void setEpgProvided(boolean epgProvided) {
		this.epgProvided = epgProvided;
	}

	public boolean isVideoChannel() {
		return videoChannel;
	}

	public void setVideoChannel(boolean videoChannel) {
		this.videoChannel = videoChannel;
	}

	public boolean isHlsProvided() {
		return hlsProvided;
	}

	public void setHlsProvided(boolean hlsProvided) {
		this.hlsProvided = hlsProvided;
	}

	public int getMaxDelay() {
		return maxDelay;
	}

	public void setMaxDelay(int maxDelay) {
		this.maxDelay = maxDelay;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public String getChannelCastUrl() {
		return channelUrl != null ? channelUrl + "&chromecast=1" : null;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Compares every persisted and parsed field except favorite, so a stored favorite and a
	 * freshly parsed copy of the same channel are still equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		Channel channel = (Channel) o;
		return id == channel.id &&
		       epgProvided == channel.epgProvided &&
		       videoChannel == channel.videoChannel &&
		       hlsProvided == channel.hlsProvided &&
		       maxDelay == channel.maxDelay &&
		       position == channel.position &&
		       Objects.equal(name, channel.name) &&
		       Objects.equal(iconUrl, channel.iconUrl) &&
		       Objects.equal(channelUrl, channel.channelUrl) &&
		       Objects.equal(xmlTvId, channel.xmlTvId);
	}

	/**
	 * Hashes the same fields equals compares, leaving out favorite, so equal channels always hash
	 * alike.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(id, name, iconUrl, channelUrl, xmlTvId, epgProvided, videoChannel, hlsProvided,
		    maxDelay, position);
	}

	@Override
	public String toString() {
		// Unlike equals, this includes favorite, so two equal channels can print differently.
		return MoreObjects.toStringHelper(this)
		    .add("id", id)
		    .add("name", name)
		    .add("iconUrl", iconUrl)
		    .add("channelUrl", channelUrl)
		    .add("xmlTvId", xmlTvId)
		    .add("epgProvided", epgProvided)
		    .add("videoChannel", videoChannel)
		    .add("hlsProvided", hlsProvided)
		    .add("maxDelay", maxDelay)
		    .add("favorite", favorite)
		    .add("position", position)
		    .toString();
	}

	/**
	 * A named, non-generic list type, so the element type is fixed in the class itself and can be
	 * declared as a field type, as Group does.
	 */
	public static final class List extends ArrayList<Channel> {}

	/**
	 * Contract for content provider access to channels; the constructor is private because only
	 * the constants are used.
	 */
	public static final class Meta implements BaseColumns {

		private Meta() {}

		/**
		 * Built when Meta is first loaded, using whatever authority ProviderAuthority returns at
		 * that moment.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + ProviderAuthority.getAuthority() + "/channels");

		/**
		 * Directory type for a set of rows; CONTENT_ITEM_TYPE below is the type for a single row.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.gss_media.iptv.channels";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.gss_media.iptv.channels";

		private static final String MIME_TYPE_VND = "/vnd.com.gss_media.iptv.channels";

		/**
		 * These names belong to the provider layer. They do not have to match the Room table
		 * tb_channels or its column names, for example xml_tv_id.
		 */
		public static final String TABLE_NAME = "channels";
		public static final String PATH_CHANNELS = "channels";
		/**
		 * In a UriMatcher pattern, '#' matches a run of digits, so this path matches a single
		 * channel by numeric id.
		 */
		public static final String PATH_CHANNEL_ID = "channels/#";
		public static final String COLUMN_NAME = "name";
		public static final String COLUMN_ICON = "icon_url";
		public static final String COLUMN_URL = "channel_url";
		public static final String COLUMN_XML_TV_ID = "xmltv_id";
		public static final String COLUMN_HAS_EPG = "has_epg";
		public static final String COLUMN_IS_VIDEO = "is_video";
		public static final String COLUMN_GROUP_ID = "group_id";
		public static final String COLUMN_HAS_HLS = "has_hls";
		public static final String COLUMN_MAX_DELAY = "max_delay";
		public static final String COLUMN_DATA = "_data";

		public static final String DEFAULT_SORT_ORDER = "name";

		/**
		 * Default column set for provider queries, starting with the BaseColumns _ID.
		 */
		public static final String[] PROJECTION = new String[] {
		    _ID,
		    COLUMN_NAME,
		    COLUMN_ICON,
		    COLUMN_URL,
		    COLUMN_XML_TV_ID,
		    COLUMN_HAS_EPG,
		    COLUMN_IS_VIDEO,
		    COLUMN_GROUP_ID,
		    COLUMN_HAS_HLS,
		    COLUMN_MAX_DELAY
		};

		/**
		 * Maps each column to itself, in the same order as PROJECTION, because a LinkedHashMap
		 * keeps insertion order. A projection map like this passes known columns through
		 * unchanged.
		 */
		public static Map<String, String> PROJECTION_MAP = new LinkedHashMap<>();

		static {
			for (String column : PROJECTION) {
				PROJECTION_MAP.put(column, column);
			}
		}
	}
}

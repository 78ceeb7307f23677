/*
 * Holds one process-wide cache of TV, radio and VOD groups, EPG entries per channel, account info
 * and the last notification load time. Each group getter fills its list lazily from the
 * ChannelsDatabase repositories when the list is null or empty, keeping only groups that have
 * items. Later calls return that same list until clearAllData empties it and forces a reload.
 * EpgCacheEntry splits a channel's programmes into day buckets and looks up the one on air at a
 * given moment.
 */
package com.vellatro.kugotv.data.cache;

import android.content.Context;

import com.vellatro.kugotv.R;
import com.vellatro.kugotv.data.client.AccountInfoResponse;
import com.vellatro.kugotv.data.dbstore.ChannelRepo;
import com.vellatro.kugotv.data.dbstore.ChannelsDatabase;
import com.vellatro.kugotv.data.dbstore.GroupRepo;
import com.vellatro.kugotv.data.dbstore.MovieRepo;
import com.vellatro.kugotv.data.dbstore.RadioChannelRepo;
import com.vellatro.kugotv.data.dbstore.RadioGroupRepo;
import com.vellatro.kugotv.data.dbstore.VodGroupRepo;
import com.vellatro.kugotv.data.models.Channel;
import com.vellatro.kugotv.data.models.EpgProgramme;
import com.vellatro.kugotv.data.models.Group;
import com.vellatro.kugotv.data.models.Radio;
import com.vellatro.kugotv.data.models.RadioGroup;
import com.vellatro.kugotv.data.models.vod.VodGroup;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public final class CachedData {

	private AccountInfoResponse info;
	/**
	 * A null value means no time has been recorded yet; clearAllData resets it to null.
	 */
	private Long lastNotificationLoad;

	private Group.List tvGroups;

	private RadioGroup.List radioGroups;

	/**
	 * Returned directly by getEpgProgramme, so callers add and read entries on this map itself.
	 */
	private Map<Channel, EpgCacheEntry> epgProgramme;

	private List<VodGroup> vodGroups;

	/**
	 * Lists are reset to empty rather than null, which the getters also treat as "reload", so the
	 * next getter call queries the database again.
	 */
	public void clearAllData() {
		this.tvGroups = new Group.List();
		this.radioGroups = new RadioGroup.List();
		this.epgProgramme = new HashMap<>();
		this.vodGroups = new ArrayList<>();
		this.info = null;
		this.lastNotificationLoad = null;
	}

	/**
	 * Class-initialisation holder: INSTANCE is built on the first getInstance call, and the JVM
	 * runs this initialisation only once.
	 */
	private static class LazyHolder {
		private static final CachedData INSTANCE = new CachedData();
	}

	private CachedData() {
		this.tvGroups = new Group.List();
		this.radioGroups = new RadioGroup.List();
		this.epgProgramme = new HashMap<>();
		this.vodGroups = new ArrayList<>();
		lastNotificationLoad = null;
	}

	public static CachedData getInstance() {
		return LazyHolder.INSTANCE;
	}

	public Group.List getTvGroups(Context context) {

		// Because an empty list triggers a reload, a database with no non-empty groups is queried
		// again on every call.
		if (this.tvGroups == null || this.tvGroups.isEmpty()) {
			GroupRepo groupRepo = ChannelsDatabase.getInstance(context).getGroupRepo();
			ChannelRepo channelRepo = ChannelsDatabase.getInstance(context).getChannelRepo();

			this.tvGroups = new Group.List();
			Group.List groups = new Group.List();
			groups.addAll(groupRepo.getAllGroups());

			for (Group g : groups) {
				Channel.List channels = new Channel.List();
				channels.addAll(channelRepo.findChannelsForGroup(g.getId()));

				g.setChannels(channels);
				// Groups with no channels are dropped, so they never appear in the cached list.
				if (g.getChannels() != null && !g.getChannels().isEmpty())
					this.tvGroups.add(g);
			}

			// The favourites group is synthetic, with id Integer.MAX_VALUE, and is placed at index
			// 0. Its channels are sorted with String.compareTo, which is case-sensitive, so "Zed"
			// comes before "alpha".
			List<Channel> allFavoriteChannels = channelRepo.getAllFavoriteChannels();
			if (allFavoriteChannels != null && !allFavoriteChannels.isEmpty()) {
				Group favoritesGroup = new Group();
				favoritesGroup.setId(Integer.MAX_VALUE);
				favoritesGroup.setType(Group.GroupType.FAVORITES);
				favoritesGroup.setName(context.getString(R.string.label_favorite_channels));
				favoritesGroup.setColorHex("c8212b");
				Channel.List channelList = new Channel.List();
				channelList.addAll(allFavoriteChannels);
				Collections.sort(channelList, new Comparator<Channel>() {
					@Override
					public int compare(Channel channel, Channel channel2) {
						return channel.getName().compareTo(channel2.getName());
					}
				});
				favoritesGroup.setChannels(channelList);
				this.tvGroups.add(0, favoritesGroup);
			}
		}

		return this.tvGroups;
	}

	public RadioGroup.List getRadioGroups(Context context) {
		if (this.radioGroups == null || this.radioGroups.isEmpty()) {
			RadioGroupRepo groupRepo = ChannelsDatabase.getInstance(context).getRadioGroupRepo();
			RadioChannelRepo channelRepo = ChannelsDatabase.getInstance(context).getRadioChannelRepo();

			this.radioGroups = new RadioGroup.List();
			RadioGroup.List groups = new RadioGroup.List();
			groups.addAll(groupRepo.getAllGroups());
			for (RadioGroup g : groups) {
				Radio.List channels = new Radio.List();
				channels.addAll(channelRepo.findChannelsForGroup(g.getId()));

				g.setRadios(channels);
				if (g.getRadios() != null && !g.getRadios().isEmpty())
					this.radioGroups.add(g);
			}
			// The sort key is (id + 1) % 1000. Ids 999, 0 and 5 give keys 0, 1 and 6 and sort in
			// that order. Ids 5 and 1005 share key 6, and since Collections.sort is stable they
			// keep their repository order.
			Collections.sort(this.radioGroups, new Comparator<RadioGroup>() {
				@Override
				public int compare(RadioGroup lhs, RadioGroup rhs) {
					return Integer.compare((lhs.getId() + 1) % 1000, (rhs.getId() + 1) % 1000);
				}
			});
		}
		return this.radioGroups;
	}


	public AccountInfoResponse getInfo() {
		return info;
	}

	public void setInfo(AccountInfoResponse info) {
		this.info = info;
	}

	public Map<Channel, EpgCacheEntry> getEpgProgramme() {
		return epgProgramme;
	}

	public Long getLastNotificationLoad() {
		return lastNotificationLoad;
	}

	public void setLastNotificationLoad(Long lastNotificationLoad) {
		this.lastNotificationLoad = lastNotificationLoad;
	}

	public List<VodGroup> getVodGroups(Context context) {
		if (this.vodGroups == null || this.vodGroups.isEmpty()) {
			VodGroupRepo groupRepo = ChannelsDatabase.getInstance(context).getVodGroupRepo();
			MovieRepo movieRepo = ChannelsDatabase.getInstance(context).getMovieRepo();

			this.vodGroups = new ArrayList<>();
			// Same filtering as the TV groups, but no sorting, so the groups keep the repository's
			// order.
			for (VodGroup g: groupRepo.getAllGroups()) {
				g.setMovies(movieRepo.findMoviesForGroup(g.getId()));
				if (g.getMovies() != null && !g.getMovies().isEmpty())
					this.vodGroups.add(g);
			}
		}
		return this.vodGroups;
	}

	/**
	 * The keys are "dd.MM.yyyy" strings, and TreeMap orders them as text. Because the day comes
	 * first, iterating over the keys does not follow calendar order across months.
	 */
	public static class EpgCacheEntry extends TreeMap<String, EpgProgramme.List> {
		/**
		 * SimpleDateFormat formats in the JVM's default time zone, not in the CET zone used by
		 * getCurrentProgramme.
		 */
		private final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);

		public EpgCacheEntry(EpgProgramme.List list) {
			if (list != null) {
				String day = null;
				for (EpgProgramme p : list) {
					// Each programme goes only into the bucket of its start day, so one that runs
					// past midnight is found through the previous day's bucket.
					if (day == null || !dateFormat.format(p.getStartTime()).equals(day)) {
						day = dateFormat.format(p.getStartTime());
					}

					EpgProgramme.List dayList = get(day);
					if (dayList == null) {
						dayList = new EpgProgramme.List();
						put(day, dayList);
					}
					dayList.add(p);
				}
			}
		}

		public EpgProgramme getCurrentProgramme() {
			return getCurrentProgramme(0);
		}

		/**
		 * Calendar is lenient by default, so a negative minute rolls back: minute 10 with
		 * minutesAgo 30 becomes minute -20, which is minute 40 of the previous hour. Both bounds
		 * are inclusive, so at a boundary instant the first matching programme in bucket order
		 * wins. If no bucket holds a match, the result is null.
		 */
		public EpgProgramme getCurrentProgramme(long minutesAgo) {
			final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("CET"));
			calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - (int) minutesAgo);

			Date now = calendar.getTime();
			String nowDay = dateFormat.format(now);
			// now and nowDay have already been captured, so moving the calendar back only changes
			// the second bucket key.
			calendar.add(Calendar.DATE, -1);

			// The bucket for that day is searched, then the day before's, where a programme still on
			// air just after midnight began.
			for (String day : new String[]{nowDay, dateFormat.format(calendar.getTime())}) {
				// A missing bucket is treated as an empty list.
				for (EpgProgramme p : get(day) != null ? get(day) : new EpgProgramme.List()) {
					if (p.getStartTime().compareTo(now) <= 0 &&
							p.getEndTime().compareTo(now) >= 0) {
						return p;
					}
				}
			}

			return null;
		}
	}
}

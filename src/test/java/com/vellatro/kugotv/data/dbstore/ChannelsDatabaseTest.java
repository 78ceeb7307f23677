/*
 * Opens the app's channel database singleton on the Robolectric application and checks each family
 * of repositories. The families are TV groups, channels and the links between them; radio groups
 * with radios; and VOD groups with movies and episodes. Each test stores models, reads them back,
 * updates and deletes them, and asserts on equality, ordering and what each delete takes with it.
 * The After step closes the database and then clears its singleton field by reflection, so the
 * next test's getInstance builds a new one.
 */
package com.vellatro.kugotv.data.dbstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.vellatro.kugotv.data.models.Channel;
import com.vellatro.kugotv.data.models.ChannelGroup;
import com.vellatro.kugotv.data.models.Group;
import com.vellatro.kugotv.data.models.Radio;
import com.vellatro.kugotv.data.models.RadioGroup;
import com.vellatro.kugotv.data.models.vod.Episode;
import com.vellatro.kugotv.data.models.vod.Movie;
import com.vellatro.kugotv.data.models.vod.VodGroup;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The database opens the app's way and each repo family stores and returns what the app stores. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelsDatabaseTest {

    /**
     * Set before each test; every repository in a test is fetched from this one instance.
     */
    private ChannelsDatabase db;

    @Before
    public void open() {
        db = ChannelsDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() throws Exception {
        // getInstance keeps one database per process; each test starts from a fresh file.
        db.close();
        // The static field must be named INSTANCE; getDeclaredField throws NoSuchFieldException if
        // it is renamed.
        Field instance = ChannelsDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // The first null is the target object, ignored because the field is static; the second
        // clears the stored instance.
        instance.set(null, null);
    }

    @Test
    public void groupsChannelsAndLinks() {
        GroupRepo groupRepo = db.getGroupRepo();
        ChannelRepo channelRepo = db.getChannelRepo();
        ChannelGroupRepo linkRepo = db.getChannelGroupRepo();

        // Group 10 carries a type and a colour, so contains(group) below compares against a fully
        // populated row.
        Group group = group(10, "Sport", Group.GroupType.ADULT, "c8212b");
        groupRepo.insert(group);
        groupRepo.insert(group(11, "News", Group.GroupType.NORMAL, "00ff00"));
        Channel one = channel(101, "B one");
        Channel two = channel(102, "A two");
        channelRepo.insert(one);
        channelRepo.insert(two);
        // Links take the group id first and the channel id second. Group 10 gets both channels and
        // group 11 only 101, which gives three links.
        linkRepo.insert(new ChannelGroup(10, 101));
        linkRepo.insert(new ChannelGroup(10, 102));
        linkRepo.insert(new ChannelGroup(11, 101));

        List<Group> groups = groupRepo.getAllGroups();
        assertEquals(2, groups.size());
        assertTrue(groups.contains(group));
        assertEquals(2, channelRepo.findChannelsForGroup(10).size());
        // Channel 102, "A two", is expected first although it was inserted second and has the
        // higher position (102 against 101). So findChannelsForGroup is expected to order by name.
        assertEquals("A two", channelRepo.findChannelsForGroup(10).get(0).getName());
        // A fresh link equals the stored row, so the sync does not insert it again.
        assertTrue(linkRepo.getAllChannelGroups().contains(new ChannelGroup(11, 101)));

        group.setName("Sports");
        // A null type must be storable, and the update must overwrite ADULT rather than keep it.
        group.setType(null);
        groupRepo.update(group);
        // Group 10 is expected first even though News sorts before Sports, so getAllGroups is not
        // expected to order by name.
        Group stored = groupRepo.getAllGroups().get(0);
        assertEquals("Sports", stored.getName());
        assertNull(stored.getType());

        one.setFavorite(true);
        channelRepo.update(one);
        // Only channel 101 was marked favourite, so the list must hold exactly that updated
        // channel.
        assertEquals(Collections.singletonList(one), channelRepo.getAllFavoriteChannels());

        // Deleting a group deletes its links, not the channels.
        groupRepo.delete(group);
        // Only News, id 11, remains.
        assertEquals(1, groupRepo.getAllGroups().size());
        assertTrue(channelRepo.findChannelsForGroup(10).isEmpty());
        // Of the three links, the two of group 10 go, leaving 11 with 101; both channels stay, as
        // getAllChannels still counts 2.
        assertEquals(1, linkRepo.getAllChannelGroups().size());
        assertEquals(2, channelRepo.getAllChannels().size());
    }

    @Test
    public void radioGroupsAndRadios() {
        RadioGroupRepo groupRepo = db.getRadioGroupRepo();
        RadioChannelRepo radioRepo = db.getRadioChannelRepo();

        RadioGroup pop = new RadioGroup();
        pop.setId(5);
        pop.setName("Pop");
        groupRepo.insert(pop);
        Radio radio = new Radio();
        radio.setId(7);
        radio.setName("Radio 7");
        radio.setChannelUrl("http://ott.provider.example/radio/7");
        radio.setIconUrl("http://ott.provider.example/radio/7.png");
        // The radio refers to group 5 through its own group id, and that group was inserted first.
        radio.setGroupId(5);
        radioRepo.insert(radio);

        assertEquals(Collections.singletonList(pop), groupRepo.getAllGroups());
        assertEquals(Collections.singletonList(radio), radioRepo.findChannelsForGroup(5));

        groupRepo.delete(pop);
        // Deleting the group removes its radio too, unlike TV channels, which outlive their group
        // above.
        assertTrue(radioRepo.getAllChannels().isEmpty());
    }

    @Test
    public void vodGroupsMoviesAndEpisodes() {
        VodGroupRepo groupRepo = db.getVodGroupRepo();
        MovieRepo movieRepo = db.getMovieRepo();
        EpisodeRepo episodeRepo = db.getEpisodeRepo();

        VodGroup films = new VodGroup();
        films.setId(3);
        films.setName("Films");
        films.setType(Group.GroupType.NORMAL);
        groupRepo.insert(films);
        Movie movie = new Movie();
        movie.setId(500);
        movie.setTitle("Movie");
        movie.setPlayUrl("http://ott.provider.example/vods/get_url?vid=500");
        movie.setYear(2001);
        movie.setGroupId(3);
        movieRepo.insert(movie);
        Episode episode = new Episode();
        episode.setId(900);
        // findEpisodesForSeries below is queried by this title, "Series", not by any id.
        episode.setTitle("Series");
        episode.setPlayUrl("http://ott.provider.example/vods/get_url?vid=900");
        episode.setParentId(3);
        episode.setVodType(3);
        episode.setSeasonNumber(1);
        episode.setEpisodeNumber(2);
        episodeRepo.insert(episode);

        assertEquals(Collections.singletonList(films), groupRepo.getAllGroups());
        // Movies are looked up by play URL, and the stored copy must equal the one inserted.
        Movie stored = movieRepo.findOne(movie.getPlayUrl());
        assertEquals(movie, stored);
        // Length was never set and reads back null, not zero, so getLength returns a boxed type.
        assertNull(stored.getLength());
        assertEquals(Collections.singletonList(movie), movieRepo.findMoviesForGroup(3));

        // Favourite and last play time are stored, but do not make the movie differ from the server copy.
        stored.setFavorite(true);
        // The value is larger than an int can hold, so any truncation on the way through would
        // make the assert below fail.
        stored.setLastPlayTime(1700000000000L);
        movieRepo.update(stored);
        assertTrue(movieRepo.findOneFavorite(500).isFavorite());
        assertEquals(1, movieRepo.findAllFavoriteMovies().size());
        assertEquals(1700000000000L, movieRepo.findMoviesInWatch().get(0).getLastPlayTime());
        assertEquals(movie, movieRepo.getAllMovies().get(0));

        assertEquals(Collections.singletonList(episode), episodeRepo.findEpisodesForSeries("Series"));
        episode.setEpisodeNumber(3);
        // The update keeps id 900, so the single row is overwritten rather than joined by a second
        // one.
        episodeRepo.update(episode);
        Episode storedEpisode = episodeRepo.getAllEpisodes().get(0);
        assertEquals(3, storedEpisode.getEpisodeNumber());
        // convertToMovie must carry the episode's play URL over unchanged.
        assertEquals(episode.getPlayUrl(), storedEpisode.convertToMovie().getPlayUrl());
        episodeRepo.delete(episode);
        assertTrue(episodeRepo.getAllEpisodes().isEmpty());

        // As with radios, deleting the VOD group also removes movie 500.
        groupRepo.delete(films);
        assertTrue(movieRepo.getAllMovies().isEmpty());
        assertFalse(groupRepo.getAllGroups().contains(films));
    }

    @Test
    public void vodGroupWithoutTypeReadsBack() {
        VodGroup other = new VodGroup();
        other.setId(4);
        other.setName("Other");
        db.getVodGroupRepo().insert(other);
        assertNull(db.getVodGroupRepo().getAllGroups().get(0).getType());
        assertNull(db.getVodGroupRepo().findOne("Other").getType());
    }

    /**
     * Builds a TV group with every field that the group equality checks above may compare.
     */
    private static Group group(int id, String name, Group.GroupType type, String colorHex) {
        Group group = new Group();
        group.setId(id);
        group.setName(name);
        group.setType(type);
        group.setColorHex(colorHex);
        return group;
    }

    private static Channel channel(int id, String name) {
        Channel channel = new Channel();
        channel.setId(id);
        channel.setName(name);
        channel.setIconUrl("http://ott.provider.example/" + id + ".png");
        channel.setChannelUrl("http://ott.provider.example/channels/get_url?cid=" + id);
        channel.setEpgProvided(true);
        // Position equals the id, so ordering by position would put 101 first; the name-order
        // assert above relies on that difference.
        channel.setPosition(id);
        return channel;
    }
}

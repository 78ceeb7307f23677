/*
 * Registers the content provider under Robolectric and writes one group holding one channel
 * through the helper. It then reads the first channel row back through a provider client. It
 * checks that the id and the three boolean flags come back as written, including the video flag,
 * which is left unset and expected false.
 */
package com.vellatro.kugotv.data.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProviderClient;
import android.database.Cursor;

import com.vellatro.kugotv.data.models.Channel;
import com.vellatro.kugotv.data.models.Group;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Channel flags written through the provider read back as written. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IpTvContentProviderHelperTest {

    @Test
    public void channelFlagsSurviveTheProvider() throws Exception {
        // Registering the provider explicitly makes the authority resolvable before the client is
        // acquired on the next line.
        Robolectric.setupContentProvider(IpTvContentProvider.class, ProviderAuthority.getAuthority());
        ContentProviderClient client = RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(ProviderAuthority.getAuthority());

        Channel channel = new Channel();
        channel.setId(101);
        channel.setName("Channel 1");
        channel.setIconUrl("http://ott.provider.example/101.png");
        channel.setChannelUrl("http://ott.provider.example/channels/get_url?cid=101");
        channel.setEpgProvided(true);
        channel.setHlsProvided(true);
        Group group = new Group();
        group.setId(10);
        group.setName("Sport");
        group.setType(Group.GroupType.NORMAL);
        // setChannels must come before getChannels().add, so the channel sits in the list that
        // insertNewData is given.
        group.setChannels(new Channel.List());
        group.getChannels().add(channel);
        Group.List groups = new Group.List();
        groups.add(group);
        IpTvContentProviderHelper.insertNewData(client, groups);

        // With no selection or sort order, moveToFirst lands on the only channel inserted, 101.
        // The model's own projection is passed so the cursor has the columns that
        // makeChannelFromCursor expects.
        Cursor cursor = client.query(Channel.Meta.CONTENT_URI, Channel.Meta.PROJECTION, null, null, null);
        assertTrue(cursor.moveToFirst());
        Channel read = IpTvContentProviderHelper.makeChannelFromCursor(cursor);
        // The cursor and client are closed before the asserts, so a failing assert leaves nothing
        // open.
        cursor.close();
        client.release();
        assertEquals(101, read.getId());
        assertTrue(read.isEpgProvided());
        // setVideoChannel was never called, so this flag must read false while the two flags that
        // were set read true. A reader that mixed up flag columns would fail here.
        assertFalse(read.isVideoChannel());
        assertTrue(read.isHlsProvided());
    }
}

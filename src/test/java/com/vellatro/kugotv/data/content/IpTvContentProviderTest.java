/*
 * Drives the provider that the app's manifest registers, reached through AppDriver's application
 * rather than an explicit setup. The first test writes an ADULT group with one channel through the
 * helper and releases the client. It then reads the groups and channels paths through the
 * resolver, rebuilding models with the helper's cursor readers. The second test opens the same
 * file path for writing twice, longer text first, and expects the cached file to hold only the
 * second text, so opening with mode "w" must truncate.
 */
package com.vellatro.kugotv.data.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.vellatro.kugotv.AppDriver;
import com.vellatro.kugotv.data.models.Channel;
import com.vellatro.kugotv.data.models.Group;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Channels and groups written through the helper are served by the manifest's provider. */
@RunWith(RobolectricTestRunner.class)
public class IpTvContentProviderTest {

    @Test
    public void channelAndGroupComeBackThroughTheResolver() throws Exception {
        ContentResolver resolver = AppDriver.app().getContentResolver();
        // The client is acquired by authority string, and the same authority appears in the
        // content URIs queried below.
        ContentProviderClient client = resolver.acquireContentProviderClient("com.gss_media.iptv.provider");
        Channel channel = new Channel();
        channel.setId(106);
        channel.setName("Late Club");
        channel.setIconUrl("http://ott.provider.example/img/ch106.png");
        channel.setChannelUrl("http://ott.provider.example/channels/get_url?cid=106");
        // EPG is off and video is on, so a reader that swapped those two columns would fail the
        // asserts below.
        channel.setEpgProvided(false);
        channel.setVideoChannel(true);
        channel.setHlsProvided(true);
        Group group = new Group();
        group.setId(12);
        group.setName("Late Night");
        group.setType(Group.GroupType.ADULT);
        group.setChannels(new Channel.List());
        group.getChannels().add(channel);
        Group.List groups = new Group.List();
        groups.add(group);
        IpTvContentProviderHelper.insertNewData(client, groups);
        // The client is released before the queries, so the rows must still be there once the
        // writing client is gone. The reads go through the resolver instead.
        client.release();

        // The groups path is queried with the model's projection and no selection, so the first
        // row is expected to be the group just written.
        Cursor cursor = resolver.query(Uri.parse("content://com.gss_media.iptv.provider/groups"), Group.Meta.PROJECTION, null, null, null);
        assertTrue(cursor.moveToFirst());
        Group readGroup = IpTvContentProviderHelper.makeGroupFromCursor(cursor);
        cursor.close();
        assertEquals("Late Night", readGroup.getName());
        // The ADULT type must survive the round trip rather than fall back to some other value.
        assertEquals(Group.GroupType.ADULT, readGroup.getType());

        cursor = resolver.query(Uri.parse("content://com.gss_media.iptv.provider/channels"), Channel.Meta.PROJECTION, null, null, null);
        assertTrue(cursor.moveToFirst());
        Channel read = IpTvContentProviderHelper.makeChannelFromCursor(cursor);
        cursor.close();
        assertEquals("Late Club", read.getName());
        assertFalse(read.isEpgProvided());
        assertTrue(read.isVideoChannel());
        assertTrue(read.isHlsProvided());
    }

    @Test
    public void fileWrittenAgainHoldsOnlyTheNewText() throws Exception {
        ContentProviderClient client = AppDriver.app().getContentResolver().acquireContentProviderClient("com.gss_media.iptv.provider");
        Uri uri = Uri.parse("content://com.gss_media.iptv.provider/img/note.txt");
        // The longer text goes first: if "w" kept old bytes past the new length, the file would
        // read "shortger text" rather than "short".
        for (String text : new String[]{"a longer text", "short"}) {
            // Each pass opens a new descriptor, and try-with-resources closes the stream before
            // the next open.
            try (FileOutputStream out = new FileOutputStream(client.openFile(uri, "w").getFileDescriptor())) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
        }
        client.release();
        // The test expects the provider to map the img/ path under the app's cache directory, so
        // the file is read straight from disk.
        File stored = new File(AppDriver.app().getCacheDir(), "img/note.txt");
        assertEquals("short", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
    }
}

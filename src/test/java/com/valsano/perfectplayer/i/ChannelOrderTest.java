/*
 * Tests ChannelOrder against channelsOrder.txt in the app files directory: sortChannels reorders a
 * list by the saved entries and rewrites the file, and saveOrder writes a list out. Version 2
 * files hold a header, then name, URL and stream-URL lines per channel; version 1 files hold name
 * and URL pairs with no header. Each test first starts MainActivity, because the file helpers and
 * the preference test need its static context and preferences.
 */
package com.valsano.perfectplayer.i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valsano.perfectplayer.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChannelOrderTest {
    /**
     * Saved order C, D, A as triples; D is stored with URL d, while the list built by
     * exampleChannels gives D the URL d2.
     */
    static final String EXAMPLE = "#version:2\nC\nc\nsc\nD\nd\nsd\nA\na\nsa\n";

    @Before
    public void startApp() {
        // Running the activity's lifecycle fills MainActivity.context and
        // MainActivity.preferences.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Builds a channel whose source carries only a stream URL; group and pageUrl stay null.
     */
    static Channel channel(String name, String url, String streamUrl) {
        Channel channel = new Channel();
        channel.name = name;
        channel.url = url;
        channel.source = new ChannelSource();
        channel.source.streamUrl = streamUrl;
        return channel;
    }

    static ArrayList<Channel> exampleChannels() {
        return new ArrayList<Channel>(Arrays.asList(channel("A", "a", "sa"), channel("B", "b", "sb"),
                channel("C", "c", "sc"), channel("D", "d2", "sd")));
    }

    static void write(String file, String text) throws IOException {
        // openFileOutput writes into the same files directory that read looks in.
        try (OutputStream out = MainActivity.context.openFileOutput(file, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    static String read(String file) throws IOException {
        File path = new File(MainActivity.context.getFilesDir(), file);
        // Returns null for a missing file, so tests can assert that nothing was written.
        return path.exists() ? new String(Files.readAllBytes(path.toPath()), StandardCharsets.UTF_8) : null;
    }

    static String names(ArrayList<Channel> channels) {
        StringBuilder names = new StringBuilder();
        for (Channel channel : channels) {
            names.append(channel.name);
        }
        return names.toString();
    }

    @Test
    public void sortsBySavedVersion2OrderAndRewritesTheFile() throws IOException {
        write("channelsOrder.txt", EXAMPLE);

        // C and A match exactly; D has URL d2 but still takes its saved place by name and stream
        // sd; the unlisted B goes last; the rewrite stores D's current URL and appends B.
        assertEquals("CDAB", names(ChannelOrder.sortChannels(exampleChannels(), false, null)));
        assertEquals("#version:2\nC\nc\nsc\nD\nd2\nsd\nA\na\nsa\nB\nb\nsb\n", read("channelsOrder.txt"));
    }

    @Test
    public void readsVersion1FileAndRewritesItInVersion2() throws IOException {
        write("channelsOrder.txt", "D\nd2\nA\na\n");

        // Version 1 entries D/d2 and A/a match exactly, then B and C follow in the given order;
        // the rewrite adds the header and each channel's stream URL.
        assertEquals("DABC", names(ChannelOrder.sortChannels(exampleChannels(), false, null)));
        assertTrue(read("channelsOrder.txt").startsWith("#version:2\nD\nd2\nsd\nA\na\nsa\n"));
    }

    @Test
    public void exactMatchWinsOverNameAndStreamMatch() throws IOException {
        // Both channels named X share the stream; the saved entry names the second by its url, so
        // level 2 would have placed the first.
        write("channelsOrder.txt", "#version:2\nX\nx2\ns\n");
        ArrayList<Channel> channels = new ArrayList<Channel>(Arrays.asList(channel("X", "x1", "s"), channel("X", "x2", "s")));

        assertEquals("x2", ChannelOrder.sortChannels(channels, false, null).get(0).url);
    }

    @Test
    public void unknownVersionOrMissingFileLeavesTheListAsGiven() throws IOException {
        ArrayList<Channel> channels = exampleChannels();
        // With no file the same list object comes back unchanged and no file is created.
        assertSame(channels, ChannelOrder.sortChannels(channels, false, null));
        assertEquals("ABCD", names(channels));
        assertEquals(null, read("channelsOrder.txt"));

        write("channelsOrder.txt", "#version:7\nC\nc\nsc\n");
        // An unknown version header leaves both the order and the file as they were.
        assertEquals("ABCD", names(ChannelOrder.sortChannels(channels, false, null)));
        assertEquals("#version:7\nC\nc\nsc\n", read("channelsOrder.txt"));
    }

    @Test
    public void sortsByNameWhenPreferredUnlessCustomOrderIsForced() throws IOException {
        MainActivity.preferences.edit().putBoolean("pref_key_channels_list_sort_by_name", true).commit();
        write("channelsOrder.txt", EXAMPLE);
        ArrayList<Channel> channels = new ArrayList<Channel>(Arrays.asList(channel("b", "1", null), channel("C", "2", null), channel("a", "3", null)));

        // The name sort ignores case, turning b, C, a into a, b, C, and leaves the saved file
        // untouched; passing true as the second argument applies the saved order even so.
        assertEquals("abC", names(ChannelOrder.sortChannels(channels, false, null)));
        assertEquals(EXAMPLE, read("channelsOrder.txt"));

        assertEquals("CDAB", names(ChannelOrder.sortChannels(exampleChannels(), true, null)));
    }

    @Test
    public void saveOrderWritesStreamElsePageElseEmptyUrl() throws IOException {
        // An empty list returns false and creates no file.
        assertFalse(ChannelOrder.saveOrder(new ArrayList<Channel>()));
        assertEquals(null, read("channelsOrder.txt"));

        Channel page = channel("P", "p", "");
        page.source.pageUrl = "pp";
        Channel none = new Channel();
        none.name = "N";
        none.url = "n";
        assertTrue(ChannelOrder.saveOrder(new ArrayList<Channel>(Arrays.asList(channel("S", "s", "ss"), page, none))));
        // The third line is the stream URL, else the page URL when the stream URL is empty, else
        // an empty line when there is no source.
        assertEquals("#version:2\nS\ns\nss\nP\np\npp\nN\nn\n\n", read("channelsOrder.txt"));
    }

    @Test
    public void reportsProgressFromZeroToHundredThroughThePatching() throws IOException {
        write("channelsOrder.txt", EXAMPLE);
        final ArrayList<Float> reported = new ArrayList<Float>();

        ChannelOrder.sortChannels(exampleChannels(), false, percent -> reported.add(percent));

        // Progress must start at exactly 0, end at exactly 100, pass through 62.5 and never fall
        // between reports.
        assertEquals(0f, reported.get(0), 0f);
        assertEquals(100f, reported.get(reported.size() - 1), 0f);
        assertTrue(reported.contains(62.5f));
        for (int i = 1; i < reported.size(); i++) {
            assertTrue(reported.toString(), reported.get(i) >= reported.get(i - 1));
        }
    }
}

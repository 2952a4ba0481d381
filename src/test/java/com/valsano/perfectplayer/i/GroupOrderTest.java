/*
 * Tests GroupOrder, which keeps one loaded group order in static state and stores it in
 * groupsOrder.txt as a version 1 header followed by one group name per line. loadOrder merges the
 * file with the groups found in the channels and rewrites the file, sortGroups follows the loaded
 * order, and addGroup, moveGroup and saveOrder change or write that order.
 */
package com.valsano.perfectplayer.i;

import static com.valsano.perfectplayer.i.ChannelOrderTest.read;
import static com.valsano.perfectplayer.i.ChannelOrderTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valsano.perfectplayer.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GroupOrderTest {

    @Before
    public void startApp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Passing null clears any order left by an earlier test.
        GroupOrder.loadOrder(null); // no order loaded
    }

    static ArrayList<Channel> channels(String... groups) {
        ArrayList<Channel> channels = new ArrayList<Channel>();
        for (String group : groups) {
            Channel channel = new Channel();
            channel.group = group;
            channels.add(channel);
        }
        return channels;
    }

    static ArrayList<String> list(String... names) {
        return new ArrayList<String>(Arrays.asList(names));
    }

    @Test
    public void loadOrderMergesTheFileWithTheChannelsGroupsAndSortGroupsFollowsIt() throws IOException {
        write("groupsOrder.txt", "#version:1\nB\nX\n\nA\nB\n");

        GroupOrder.loadOrder(channels("A", "", "B", "C", "A"));

        // From the file B, X, empty, A, B only B and A remain: X is absent from the channels, and
        // empty and repeated names are dropped; the empty group is ignored and C is appended from
        // the channels.
        assertEquals("#version:1\nB\nA\nC\n", read("groupsOrder.txt"));
        // Z is in no order, so it goes after the known groups.
        assertEquals(list("B", "A", "C", "Z"), GroupOrder.sortGroups(list("Z", "C", "A", "B")));
    }

    @Test
    public void loadOrderWithoutFileOrGroupsLoadsNoOrder() throws IOException {
        GroupOrder.loadOrder(channels("A", "B"));
        assertEquals(null, read("groupsOrder.txt"));
        // With no order loaded, sortGroups returns the groups as given.
        assertEquals(list("B", "A"), GroupOrder.sortGroups(list("B", "A")));

        write("groupsOrder.txt", "#version:1\nB\nA\n");
        GroupOrder.loadOrder(channels("", null));
        assertEquals("#version:1\nB\nA\n", read("groupsOrder.txt"));
        // Channels with only empty or null groups load no order and leave the file alone, so there
        // is nothing to save.
        assertFalse(GroupOrder.saveOrder());
    }

    @Test
    public void addGroupAppendsOnlyNewNamesAndSaveOrderWritesThem() throws IOException {
        assertFalse(GroupOrder.addGroup("A")); // no order loaded
        write("groupsOrder.txt", "#version:1\nB\nA\n");
        GroupOrder.loadOrder(channels("A", "B"));

        assertTrue(GroupOrder.addGroup("C"));
        assertFalse(GroupOrder.addGroup("A"));
        // Only new, non-empty names are appended, so both calls return false.
        assertFalse(GroupOrder.addGroup(""));
        assertTrue(GroupOrder.saveOrder());
        assertEquals("#version:1\nB\nA\nC\n", read("groupsOrder.txt"));
    }

    @Test
    public void moveGroupBuildsTheOrderFromTheChannelsAndMovesOneGroup() {
        // Builds the order A, B, C, D from the channels, then A takes C's slot and B and C move up
        // by one.
        assertTrue(GroupOrder.moveGroup(channels("A", "B", "C", "D"), "A", "C"));
        assertEquals(list("B", "C", "A", "D"), GroupOrder.sortGroups(list("A", "B", "C", "D")));

        // Null channels reuse the current order B, C, A, D, and D moves into B's slot at the
        // front.
        assertTrue(GroupOrder.moveGroup(null, "D", "B"));
        assertEquals(list("D", "B", "C", "A"), GroupOrder.sortGroups(list("A", "B", "C", "D")));
        // Moving a group onto itself, or onto a group not in the order, changes nothing and
        // returns false.
        assertFalse(GroupOrder.moveGroup(null, "A", "A"));
        assertFalse(GroupOrder.moveGroup(null, "A", "X"));
    }
}

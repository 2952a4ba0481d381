/*
 * Keeps a user-defined order of channel group names in the static orderedGroups list, saved to the
 * private file groupsOrder.txt as a version header line followed by one group per line. loadOrder
 * must run first with the channel list: it merges the saved order with the groups the channels
 * actually use, then rewrites the file. addGroup and moveGroup change only the in-memory list, so
 * saveOrder must be called afterwards to keep the change. sortGroups applies the stored order to
 * any list of group names.
 */
package com.valsano.perfectplayer.i;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valsano.perfectplayer.MainActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

public class GroupOrder {
    /**
     * Null or empty means no order is known; addGroup and sortGroups then do nothing.
     */
    private static ArrayList<String> orderedGroups;
    private final static String logTag = ChannelOrder.class.getSimpleName();

    public static void loadOrder(ArrayList<Channel> channels) {
        // Cleared first so a missing file leaves no stale order: with no file, the open throws
        // before the list is created, so it stays null.
        orderedGroups = null;
        if (channels == null || channels.size() == 0) {
            return;
        }

        BufferedReader buffReader = null;
        try {
            buffReader = new BufferedReader(new InputStreamReader(
                    MainActivity.context.openFileInput("groupsOrder.txt"), "UTF-8"));
            ArrayList<String> existingGroups = collectGroupNames(channels);
            // When no channel has a named group, nothing is loaded and the file is not rewritten.
            if (existingGroups.size() == 0) {
                return;
            }
            orderedGroups = new ArrayList<String>(existingGroups.size());
            int entryCtr = 0; //Position of the entry from index ordered txt
            int groupIndexInExisting;

            String groupName;
            while ((groupName = buffReader.readLine()) != null) {
                // The first line is the version header and is skipped
                if (entryCtr <= 0) {
                    entryCtr = 1;
                    continue;
                }

                if (TextUtils.isEmpty(groupName)) {
                    continue;
                }
                groupIndexInExisting = existingGroups.indexOf(groupName);

                // Names in the file that no channel uses are dropped. Because each match is
                // removed from existingGroups, a name repeated in the file is taken only once.
                if (groupIndexInExisting >= 0) {
                    orderedGroups.add(groupName);
                    existingGroups.remove(groupIndexInExisting);
                }
            }
            // Groups missing from the file follow at the end, in the order the channels first show
            // them. Example: channel groups News, Sports, Kids with file lines header, Kids,
            // Movies, News give Kids, News, Sports.
            orderedGroups.addAll(existingGroups);
        } catch (FileNotFoundException e) {
            Log.w(logTag, "File 'groupsOrder.txt' not found");
            return;
        } catch (IOException e) {
            Log.e(logTag, "Error reading 'groupsOrder.txt'");
            return;
        } finally {
            if (buffReader != null) {
                try {
                    buffReader.close();
                } catch (IOException ignored) {
                }
            }
        }
        // persist the merged group order
        saveOrder();
    }

    public static boolean saveOrder() {
        // Returns false without touching the file when no order is loaded, so an empty list never
        // overwrites the saved one.
        if (orderedGroups == null || orderedGroups.size() == 0) {
            return false;
        }

        PrintWriter pWriter = null;
        try {
            pWriter = new PrintWriter(new OutputStreamWriter(
                    MainActivity.context.openFileOutput("groupsOrder.txt", Context.MODE_PRIVATE), "UTF8"));
            pWriter.println("#version:1");
            for (String group : orderedGroups) {
                pWriter.println(group);
            }
        } catch (IOException e) {
            Log.e(logTag, "Error saving 'groupsOrder.txt'");
            return false;
        } finally {
            if (pWriter != null) {
                pWriter.close();
            }
        }

        return true;
    }

    /*
     * For added group - append to the end
     * Does not save order automatically
     */
    public static boolean addGroup(String group) {
        if (TextUtils.isEmpty(group)) {
            return false;
        }

        // Only extends an order that is already loaded, and refuses a name already present, so the
        // list holds no duplicates.
        if (orderedGroups == null || orderedGroups.size() == 0 || orderedGroups.contains(group)) {
            return false;
        }

        orderedGroups.add(group);
        return true;
    }

     /*
     * If orderedGroups are not already loaded, then 'channels' list must be passed to load order
      * Does not save order automatically
     */
    public static boolean moveGroup(ArrayList<Channel> channels, String fromGroup, String toGroup) {

        if (orderedGroups == null || orderedGroups.size() == 0) {
            // Built from the channels' groups without reading the file. A null channel list gives
            // an empty order, and the move then fails.
            orderedGroups = collectGroupNames(channels);
        }

        int fromPosition = orderedGroups.indexOf(fromGroup);
        int toPosition = orderedGroups.indexOf(toGroup);

        if (fromPosition >= 0 && toPosition >= 0 && fromPosition != toPosition) {
            // Removing first shifts the later indices, so a group moved down lands after its
            // target and one moved up lands before it. In A, B, C, D, moving A to C gives B, C, A,
            // D, while moving D to B gives A, D, B, C.
            orderedGroups.add(toPosition, orderedGroups.remove(fromPosition));
            return true;
        }
        return false;
    }

    public static ArrayList<String> sortGroups(ArrayList<String> groups) {
        if (orderedGroups == null || orderedGroups.size() == 0 || groups == null) {
            return groups;
        } else if (groups.size() == 0) {
            return groups;
        }

        // Matched names are removed from the caller's list, which ends up holding only the names
        // the order did not know. These are appended after the ordered names in their original
        // sequence.
        ArrayList<String> tempList = new ArrayList<String>(groups.size());
        int groupPosition;
        for (String group : orderedGroups) {
            groupPosition = groups.indexOf(group);
            if (groupPosition >= 0) {
                tempList.add(group);
                groups.remove(groupPosition);
            }
        }
        tempList.addAll(groups);

        return tempList;
    }

    /**
     * Distinct non-empty group names, in the order the channels first show them.
     */
    private static ArrayList<String> collectGroupNames(ArrayList<Channel> channels) {
        ArrayList<String> allGroups = new ArrayList<String>();
        if (channels != null) {
            for (Channel channel : channels) {
                String channelGroup = channel.group;
                if (!TextUtils.isEmpty(channelGroup)) {
                    if (!allGroups.contains(channelGroup)) {
                        allGroups.add(channelGroup);
                    }
                }
            }
        }
        return allGroups;
    }

}

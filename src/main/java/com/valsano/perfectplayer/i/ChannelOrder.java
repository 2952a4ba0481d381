package com.valsano.perfectplayer.i;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valsano.perfectplayer.MainActivity;
import com.valsano.perfectplayer.ProgressCallback;
import com.valsano.perfectplayer.util.ProgressReporter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Keeps the user's channel order in channelsOrder.txt: an optional "#version:N" line, then one
 * entry per channel with a name line and a URL line, plus a source URL line in version 2.
 */
public class ChannelOrder {
    private final static String logTag = "c";

    /**
     * Sort channels by user specified order
     *
     * @param channels         Channel list to sort. If null or empty then null or empty is returned
     * @param forceCustomOrder If true then the saved order is applied even when sorting by name is enabled
     * @param progressCallback Progress callback. Can be null
     * @return sorted list of channels If valid channel list is passed. Returns null if channels param is null
     */
    public static ArrayList<Channel> sortChannels(ArrayList<Channel> channels, boolean forceCustomOrder, ProgressCallback progressCallback) {
        if (channels == null) {
            return null;
        } else if (channels.size() == 0) {
            return channels;
        }

        // Sorting by name works in place on the passed list and neither reads nor rewrites the
        // order file.
        if (!forceCustomOrder && MainActivity.preferences.getBoolean("pref_key_channels_list_sort_by_name", false)) {
            // Just sort channels by name
            Collections.sort(channels, new Comparator<Channel>() {
                @Override
                public int compare(Channel a, Channel b) {
                    // A null channel or name compares equal to any other channel.
                    if (a != null && b != null && a.name != null && b.name != null) {
                        return a.name.compareToIgnoreCase(b.name);
                    }
                    return 0;
                }
            });
            return channels;
        }

        FileInputStream inputStream = null;
        BufferedReader buffReader = null;
        ArrayList<Channel> tempList;

        try {
            inputStream = MainActivity.context.openFileInput("channelsOrder.txt");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            buffReader = new BufferedReader(inputStreamReader);
            // tempList starts as a copy in the original order, and each placed channel is moved to
            // its end in file order. Unplaced channels therefore always form a block at the front.
            // tempLevels runs in parallel: 0 means unplaced, 1 placed by a level 1 match, 2 by
            // a level 2 match, and 3 moved down afterwards.
            tempList = new ArrayList<Channel>(channels.size());
            ArrayList<Integer> tempLevels = new ArrayList<Integer>(channels.size());

            int version = 0; // file format version, 0 until the first line is read

            for (int i = 0; i < channels.size(); i++) {
                tempList.add(channels.get(i));
                tempLevels.add(0); // '0' means 'not placed'
            }

            String line;
            Channel channel = null;
            boolean placedBySource = false;

            float progressPercentsFirstPart = 50.0f;
            long streamSize = 0;
            try {
                // If the size cannot be read, 0 is passed to the progress reporter.
                streamSize = inputStream.getChannel().size();
            } catch (Exception e) {
                streamSize = 0;
            }
            ProgressReporter.reportProgress(0f, true, progressCallback);

            while ((line = buffReader.readLine()) != null) {
                // The first line may hold the format version; without it version 1 is assumed
                if (version <= 0) {
                    // A first line that is not a header is read as the first channel name of a
                    // version 1 file.
                    if (line.startsWith("#version:")) {
                        version = -1; // by default no recognized version
                        try {
                            version = Integer.parseInt(line.replace("#version:", ""));
                        } catch (NumberFormatException ignored) {
                        }
                        // An unknown or unparsable version leaves the list untouched and nothing
                        // is saved. The finally block still closes the file and reports 100%.
                        if (version < 1 || version > 2) {
                            return channels; // make no changes to 'channels' list
                        }
                        continue;
                    }
                    version = 1;
                }

                if (channel == null) {
                    channel = new Channel();
                    channel.name = line;
                } else if (version > 1 && channel.url == null) {
                    channel.url = line;
                } else {
                    if (version == 1) {
                        channel.url = line;
                    } else {
                        channel.source = new ChannelSource();
                        channel.source.streamUrl = line;
                    }
                    // Move the matching channel to the end of tempList;
                    // version 2 entries may also match by name and stream URL
                    if (!placeChannel(tempList, tempLevels, channel, 1, placedBySource)) {
                        if (version > 1) {
                            // Level 2 is tried only after level 1 fails. Once a level 2 match
                            // succeeds, later level 1 searches scan the whole list, so an exact
                            // match can take a channel over from a level 2 placement.
                            if (placeChannel(tempList, tempLevels, channel, 2, placedBySource)) {
                                placedBySource = true;
                            }
                        }
                    }
                    channel = null;
                }
                ProgressReporter.reportStreamProgress(inputStream, streamSize, progressPercentsFirstPart, progressCallback);
            }

            ProgressReporter.reportProgress(progressPercentsFirstPart, true, progressCallback);

            // Placed channels sit at the end, so an unplaced last item means nothing was placed
            // and the original order stays. Otherwise the loop below stops at the first placed
            // item.
            if (tempLevels.get(tempLevels.size() - 1) > 0) {
                // The last item has a saved position, so channels that were not placed
                // are moved from the top to the bottom
                int patchCounter = 0;
                while (tempLevels.get(0) == 0) {
                    tempList.add(tempList.remove(0));
                    tempLevels.remove(0);
                    tempLevels.add(3);
                    patchCounter++;
                    // Patching fills the second half of the progress: 10 channels with 4 moved
                    // give 4*50/10+50 = 70%.
                    ProgressReporter.reportProgress((patchCounter*progressPercentsFirstPart)/tempLevels.size() + progressPercentsFirstPart, false, progressCallback);
                }
            }
        } catch (FileNotFoundException e) {
            Log.w(logTag, "File 'channelsOrder.txt' not found");
            return channels;
        } catch (IOException e) {
            Log.e(logTag, "Error reading 'channelsOrder.txt'");
            return channels;
        } finally {
            try {
                // Closing the reader also closes the stream it wraps. The stream is closed
                // directly only when the reader was never created.
                if (buffReader != null) {
                    buffReader.close();
                } else if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignored) {
            }
            ProgressReporter.reportProgress(100.0f, true, progressCallback);
        }

        // Reached only after a full read. The file is rewritten in version 2 format, including
        // channels that were not in it.
        saveOrder(tempList);
        return tempList;
    }


    /**
     * Moves the first eligible channel matching 'channel' at the given level to the end and
     * records that level for it. A channel is eligible if it is unplaced or was placed by a weaker
     * level (larger number) than 'level'.
     */
    private static boolean placeChannel(ArrayList<Channel> channelsList, ArrayList<Integer> levels, Channel channel, int level, boolean placedBySource) {
        // Level 1 matches the channel itself, level 2 matches by name and stream URL.
        // Unless a level 1 search runs after a level 2 match, the search stops at the first placed channel
        boolean stopAtPlaced = (level == 2 || !placedBySource);

        for (int i = 0; i < channelsList.size(); i++) {
            int currentLevel = levels.get(i);
            if (currentLevel == 0 || currentLevel > level) {
                if (matchesOrder(channel, channelsList.get(i), level)) {
                    channelsList.add(channelsList.remove(i));
                    levels.remove(i);
                    levels.add(level);
                    return true;
                }
            }
            // The unplaced block is at the front, so the first placed channel ends the search.
            // Only a level 1 search after a level 2 match goes on, to reach channels at level
            // 2.
            if (stopAtPlaced && currentLevel > 0) {
                return false;
            }
        }
        return false;
    }

    private static boolean matchesOrder(Channel channel, Channel channelToMatch, int level) {
        // Channels excluded from the order never match, on either side.
        if (channel == null || channelToMatch == null || channel.excludedFromOrder || channelToMatch.excludedFromOrder) {
            return false;
        }
        switch (level) {
            case 1: {
                return channel.matches(channelToMatch);
            }
            case 2: {
                // The saved URL is checked against both stream and page URL because saveOrder
                // writes the page URL when the stream URL is empty.
                return channel.name != null && channel.name.equals(channelToMatch.name) //check if ch name is equal
                        && channel.source != null && channelToMatch.source != null // both channel sources are set
                        && channel.source.streamUrl != null // channel has set stream url
                        && (channel.source.streamUrl.equals(channelToMatch.source.streamUrl) // check if stream url matches with URL or Page address
                        || channel.source.streamUrl.equals(channelToMatch.source.pageUrl));
            }
        }
        return false;
    }

    public static boolean saveOrder(ArrayList<Channel> channels) {
        if (channels == null || channels.size() == 0) {
            return false;
        }

        PrintWriter pWriter = null;
        try {
            // MODE_PRIVATE replaces the whole file each time.
            pWriter = new PrintWriter(new OutputStreamWriter(
                    MainActivity.context.openFileOutput("channelsOrder.txt", Context.MODE_PRIVATE), "UTF8"));
            pWriter.println("#version:2"); // version 2 adds the source URL line to each entry
            for (Channel ch : channels) {
                pWriter.println(ch.name);
                pWriter.println(ch.url);
                // The third line holds the stream URL, else the page URL, else stays empty.
                String url = "";
                if (ch.source != null) {
                    if (!TextUtils.isEmpty(ch.source.streamUrl)) {
                        url = ch.source.streamUrl;
                    } else if (ch.source.pageUrl != null) {
                        url = ch.source.pageUrl;
                    }
                }
                pWriter.println(url);
            }
        } catch (IOException e) {
            // PrintWriter does not throw on write errors. Only failures opening the file or
            // creating the writer reach here, so true does not confirm the data was written.
            Log.e(logTag, "Error saving 'channelsOrder.txt'");
            return false;
        } finally {
            if (pWriter != null) {
                pWriter.close();
            }
        }

        return true;
    }
}

/*
 * Holds a channel's name, URL, group and stream source as public fields; matches compares only
 * name and URL, and two nulls count as equal.
 */
package com.valsano.perfectplayer.i;

import android.text.TextUtils;

/**
 * A channel of the list.
 */
public class Channel {
    public String name;
    public String url;
    public String group;
    public ChannelSource source;
    public boolean excludedFromOrder;

    /**
     * True when the other channel has this channel's name and URL.
     */
    public boolean matches(Channel other) {
        return TextUtils.equals(name, other.name) && TextUtils.equals(url, other.url);
    }
}

/*
 * Plain holder of a channel's stream URL and page URL.
 */
package com.valsano.perfectplayer.i;

/**
 * Where a channel's stream comes from.
 */
public class ChannelSource {
    public String streamUrl;
    public String pageUrl;
}

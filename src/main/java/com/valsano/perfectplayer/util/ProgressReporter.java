/*
 * Throttles progress reports to a callback through one static last value shared by every caller,
 * and turns a file stream's read position into a share of a percent range.
 */
package com.valsano.perfectplayer.util;

import com.valsano.perfectplayer.ProgressCallback;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Passes progress to a callback, skipping unforced reports that moved by less than 1 percent.
 */
public class ProgressReporter {
    /**
     * Starts at -1 so that a first report of 0 percent passes the 1-point test.
     */
    private static float lastPercent = -1f;

    public static void reportProgress(float percent, boolean force, ProgressCallback callback) {
        if (callback == null) {
            return;
        }
        if (force || Math.abs(percent - lastPercent) >= 1f) {
            lastPercent = percent;
            callback.onProgress(percent);
        }
    }

    /**
     * Reports the part of the stream read so far as a share of percentsPart.
     */
    public static void reportStreamProgress(FileInputStream stream, long streamSize, float percentsPart, ProgressCallback callback) {
        if (streamSize == 0) {
            return;
        }
        try {
            // Position 250 of 1000 bytes with percentsPart 50 reports 12.5; a position read error
            // skips the report.
            reportProgress((stream.getChannel().position() * percentsPart) / streamSize, false, callback);
        } catch (IOException ignored) {
        }
    }
}

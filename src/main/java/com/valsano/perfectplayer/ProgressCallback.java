/*
 * Declares the one callback through which long jobs report percent progress.
 */
package com.valsano.perfectplayer;

/**
 * Receives the progress of a long job, in percent.
 */
public interface ProgressCallback {
    void onProgress(float percent);
}

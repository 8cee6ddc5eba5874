/*
 * Single callback that reports a transfer's total, its current amount, and whether it has
 * finished.
 */
package com.solmera.nuoya.inter;

/**
 * description：进度监听回调
 */

public interface ProgressListener {


    void onProgress(long total, long current, boolean done);
}

/*
 * Stand-in for TickSeekBar's seek parameters (com.github.warkiz.tickseekbar:tickseekbar), not
 * served here: the bar's progress, rounded to a whole number.
 */
package com.warkiz.tickseekbar;

public class SeekParams {
    public int progress;

    SeekParams(int progress) {
        this.progress = progress;
    }
}

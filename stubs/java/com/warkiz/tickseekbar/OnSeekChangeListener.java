/*
 * Stand-in for TickSeekBar's listener (com.github.warkiz.tickseekbar:tickseekbar), not served here.
 */
package com.warkiz.tickseekbar;

public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(TickSeekBar seekBar);

    void onStopTrackingTouch(TickSeekBar seekBar);
}

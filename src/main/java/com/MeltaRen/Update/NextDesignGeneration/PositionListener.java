/*
 * One-method callback that receives a chosen position as an int.
 */
package com.MeltaRen.Update.NextDesignGeneration;

/**
 * Told which position of a list was chosen.
 */
public interface PositionListener {
    void onPositionChanged(int position);
}

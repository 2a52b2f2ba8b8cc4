/*
 * Stand-in for FitChart's value (com.txusballesteros:FitChart), not served here: one arc of the
 * ring, its size and its colour.
 */
package com.txusballesteros.widgets;

public class FitChartValue {
    final float value;
    final int color;

    public FitChartValue(float value, int color) {
        this.value = value;
        this.color = color;
    }
}

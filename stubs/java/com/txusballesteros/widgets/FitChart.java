/*
 * Stand-in for FitChart (com.txusballesteros:FitChart), not served here: a ring chart that draws a
 * grey track and, from the top clockwise, one arc per value, each the share of the min..max range
 * that its value takes.
 */
package com.txusballesteros.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class FitChart extends View {
    private static final int DEFAULT_VALUE_COLOR = 0xFF65AC1E;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private float minValue = 0f;
    private float maxValue = 100f;
    private List<FitChartValue> values = new ArrayList<>();

    public FitChart(Context context) {
        this(context, null);
    }

    public FitChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.BUTT);
    }

    public void setMinValue(float value) {
        minValue = value;
        invalidate();
    }

    public void setMaxValue(float value) {
        maxValue = value;
        invalidate();
    }

    public void setValue(float value) {
        setValues(Collections.singletonList(new FitChartValue(value, DEFAULT_VALUE_COLOR)));
    }

    public void setValues(Collection<FitChartValue> chartValues) {
        values = new ArrayList<>(chartValues);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a tenth of the smaller side, with a minimum of 4 px (a 200×120 view gives
        // 12). The library's FitChart instead takes its stroke size and colours from XML
        // attributes, which this stub never reads.
        float stroke = Math.max(4f, Math.min(getWidth(), getHeight()) / 10f);
        float inset = stroke / 2f;
        ring.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.rgb(224, 224, 224));
        canvas.drawArc(ring, 0f, 360f, false, paint);

        float range = maxValue - minValue;
        if (range <= 0f) {
            return;
        }
        float start = -90f;
        for (FitChartValue value : values) {
            float sweep = 360f * Math.max(0f, Math.min(value.value - minValue, range)) / range;
            sweep = Math.min(sweep, 270f - start);
            paint.setColor(value.color);
            canvas.drawArc(ring, start, sweep, false, paint);
            start += sweep;
        }
    }
}

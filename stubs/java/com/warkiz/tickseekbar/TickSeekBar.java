/*
 * Stand-in for TickSeekBar (com.github.warkiz.tickseekbar:tickseekbar), not served here: a seek bar
 * from min to max with tickCount evenly spaced ticks, each labelled below with its value. Touching
 * or dragging moves the thumb (with onlyThumbDraggable, only a drag that starts on the thumb);
 * with more than two ticks the value snaps to the nearest tick. Sizes are in dp, text size in sp.
 * The listener hears each change of the progress, set by hand or by setProgress.
 */
package com.warkiz.tickseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tick marks are always round dots, and each tick's text is always its rounded value. The
 * library's builder can also choose other mark shapes and take custom tick texts, which this class
 * does not take.
 */
public class TickSeekBar extends View {
    private final float min;
    private final float max;
    private final int tickCount;
    private final boolean onlyThumbDraggable;
    private final boolean showTickTexts;
    private final float thumbRadius;
    private final float tickRadius;
    private final float trackBackgroundSize;
    private final float trackProgressSize;
    private final int thumbColor;
    private final int trackBackgroundColor;
    private final int trackProgressColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;
    private boolean tracking;
    private OnSeekChangeListener listener;

    private TickSeekBar(Builder builder) {
        super(builder.context);
        float density = getResources().getDisplayMetrics().density;
        min = builder.min;
        max = Math.max(builder.min, builder.max);
        tickCount = builder.tickCount;
        onlyThumbDraggable = builder.onlyThumbDraggable;
        showTickTexts = builder.showTickTextsPosition != 0;
        thumbRadius = builder.thumbSize * density / 2f;
        tickRadius = builder.tickMarksSize * density / 2f;
        trackBackgroundSize = builder.trackBackgroundSize * density;
        trackProgressSize = builder.trackProgressSize * density;
        thumbColor = builder.thumbColor;
        trackBackgroundColor = builder.trackBackgroundColor;
        trackProgressColor = builder.trackProgressColor;
        textPaint.setColor(builder.tickTextsColor);
        textPaint.setTextSize(builder.tickTextsSize * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        progress = min;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(float value) {
        progress = Math.max(min, Math.min(max, value));
        invalidate();
        if (listener != null) {
            // Listeners get only the progress, rounded to a whole number. The library's SeekParams
            // also carries the float progress, whether the user made the change, the thumb's tick
            // position and the tick's text.
            listener.onSeeking(new SeekParams(Math.round(progress)));
        }
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackRight() {
        return Math.max(trackLeft() + 1, getWidth() - getPaddingRight() - thumbRadius);
    }

    private float positionOf(float value) {
        float fraction = max > min ? (value - min) / (max - min) : 0f;
        return trackLeft() + fraction * (trackRight() - trackLeft());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (200 * getResources().getDisplayMetrics().density), widthMeasureSpec);
        float text = showTickTexts ? textPaint.getTextSize() * 1.5f : 0f;
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * thumbRadius + text);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getPaddingTop() + thumbRadius;
        float thumbX = positionOf(progress);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(trackBackgroundColor);
        paint.setStrokeWidth(trackBackgroundSize);
        canvas.drawLine(thumbX, y, trackRight(), y, paint);
        paint.setColor(trackProgressColor);
        paint.setStrokeWidth(trackProgressSize);
        canvas.drawLine(trackLeft(), y, thumbX, y, paint);
        for (int i = 0; i < tickCount; i++) {
            float value = tickCount > 1 ? min + i * (max - min) / (tickCount - 1) : min;
            float x = positionOf(value);
            paint.setColor(value <= progress ? trackProgressColor : trackBackgroundColor);
            canvas.drawCircle(x, y, tickRadius, paint);
            if (showTickTexts) {
                canvas.drawText(String.valueOf(Math.round(value)), x, y + thumbRadius + textPaint.getTextSize(), textPaint);
            }
        }
        paint.setColor(thumbColor);
        canvas.drawCircle(thumbX, y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean onThumb = Math.abs(event.getX() - positionOf(progress)) <= 2 * thumbRadius;
                if (onlyThumbDraggable && !onThumb) {
                    return false;
                }
                tracking = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                if (!onlyThumbDraggable) {
                    seekTo(event.getX());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    seekTo(event.getX());
                }
                return tracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    tracking = false;
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }
                }
                return true;
            default:
                return tracking;
        }
    }

    private void seekTo(float x) {
        float fraction = Math.max(0f, Math.min(1f, (x - trackLeft()) / (trackRight() - trackLeft())));
        float value = min + fraction * (max - min);
        if (tickCount > 2) {
            float step = (max - min) / (tickCount - 1);
            value = min + Math.round((value - min) / step) * step;
        }
        if (value != progress) {
            setProgress(value);
        }
    }

    public static class Builder {
        private final Context context;
        private float min = 0f;
        private float max = 100f;
        private int tickCount = 0;
        private boolean onlyThumbDraggable;
        private int thumbColor = 0xFF009688;
        private int thumbSize = 14;
        private int tickMarksSize = 10;
        private int showTickTextsPosition = 0;
        private int tickTextsColor = 0xFF808080;
        private int tickTextsSize = 13;
        private int trackBackgroundColor = 0xFFD7D7D7;
        private int trackBackgroundSize = 2;
        private int trackProgressColor = 0xFF009688;
        private int trackProgressSize = 2;

        Builder(Context context) {
            this.context = context;
        }

        public Builder min(float value) {
            min = value;
            return this;
        }

        public Builder max(float value) {
            max = value;
            return this;
        }

        public Builder tickCount(int count) {
            tickCount = count;
            return this;
        }

        public Builder onlyThumbDraggable(boolean onlyThumb) {
            onlyThumbDraggable = onlyThumb;
            return this;
        }

        public Builder thumbColor(int color) {
            thumbColor = color;
            return this;
        }

        public Builder thumbSize(int dp) {
            thumbSize = dp;
            return this;
        }

        public Builder tickMarksSize(int dp) {
            tickMarksSize = dp;
            return this;
        }

        public Builder showTickTextsPosition(int position) {
            showTickTextsPosition = position;
            return this;
        }

        public Builder tickTextsColor(int color) {
            tickTextsColor = color;
            return this;
        }

        public Builder tickTextsSize(int sp) {
            tickTextsSize = sp;
            return this;
        }

        public Builder trackBackgroundColor(int color) {
            trackBackgroundColor = color;
            return this;
        }

        public Builder trackBackgroundSize(int dp) {
            trackBackgroundSize = dp;
            return this;
        }

        public Builder trackProgressColor(int color) {
            trackProgressColor = color;
            return this;
        }

        public Builder trackProgressSize(int dp) {
            trackProgressSize = dp;
            return this;
        }

        public TickSeekBar build() {
            return new TickSeekBar(this);
        }
    }
}

// Stand-in for the player UI library: the time bar, drawn with its played/unplayed/buffered/scrubber colours.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Only draws: unlike ExoPlayer's DefaultTimeBar, it handles no touch or key input and has no scrub
 * listeners, so the user can never seek with it.
 */
public class DefaultTimeBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int playedColor = 0xFFFFFFFF;
    private int unplayedColor = 0x33FFFFFF;
    private int bufferedColor = 0xCCFFFFFF;
    private int scrubberColor = 0xFFFFFFFF;
    private int adMarkerColor = 0xB2FFFF00;
    private int playedAdMarkerColor = 0x33FFFF00;
    private long positionMs;
    private long bufferedPositionMs;
    private long durationMs;

    public DefaultTimeBar(Context context) {
        super(context);
    }

    public void setPlayedColor(int color) {
        playedColor = color;
        invalidate();
    }

    public void setUnplayedColor(int color) {
        unplayedColor = color;
        invalidate();
    }

    public void setBufferedColor(int color) {
        bufferedColor = color;
        invalidate();
    }

    public void setScrubberColor(int color) {
        scrubberColor = color;
        invalidate();
    }

    /** Colour of ad markers; the bar has no ad markers to draw, so it is only kept. */
    public void setAdMarkerColor(int color) {
        adMarkerColor = color;
        invalidate();
    }

    public void setPlayedAdMarkerColor(int color) {
        playedAdMarkerColor = color;
        invalidate();
    }

    public void setPosition(long positionMs) {
        this.positionMs = positionMs;
        invalidate();
    }

    public void setBufferedPosition(long bufferedPositionMs) {
        this.bufferedPositionMs = bufferedPositionMs;
        invalidate();
    }

    public void setDuration(long durationMs) {
        this.durationMs = durationMs;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float centerY = getHeight() / 2.0f;
        // Bar and scrubber sizes follow the view height here, whereas ExoPlayer's DefaultTimeBar
        // takes them from its bar height and scrubber size attributes.
        float barHeight = Math.max(2.0f, getHeight() / 8.0f);
        float top = centerY - barHeight / 2;
        float bottom = centerY + barHeight / 2;
        float playedX = left + width * fraction(positionMs);
        float bufferedX = left + width * fraction(bufferedPositionMs);
        paint.setColor(unplayedColor);
        canvas.drawRect(left, top, left + width, bottom, paint);
        paint.setColor(bufferedColor);
        canvas.drawRect(left, top, Math.max(playedX, bufferedX), bottom, paint);
        paint.setColor(playedColor);
        canvas.drawRect(left, top, playedX, bottom, paint);
        paint.setColor(scrubberColor);
        canvas.drawCircle(playedX, centerY, barHeight * 2, paint);
    }

    private float fraction(long valueMs) {
        if (durationMs <= 0) {
            return 0.0f;
        }
        return Math.max(0.0f, Math.min(1.0f, valueMs / (float) durationMs));
    }
}

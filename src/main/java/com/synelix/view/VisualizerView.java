/*
 * Shows the waveform passed to updateVisualizer, which keeps the array and invalidates the view.
 * onDraw then joins each pair of neighbouring samples with a line segment, spreading the samples
 * evenly across the view's width.
 */
package com.synelix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the last captured waveform as a line across the view.
 */
public class VisualizerView extends View {
    private byte[] mBytes;
    private Paint mPaint = new Paint();

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void updateVisualizer(byte[] bytes) {
        mBytes = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBytes == null) {
            return;
        }
        // The captured samples are unsigned 8-bit; adding 128 centres them on 0.
        float fHalf = getHeight() / 2f;
        // n samples give n-1 segments of four floats each (x0, y0, x1, y1), so one sample draws
        // nothing.
        float[] fPoints = new float[(mBytes.length - 1) * 4];
        for (int i = 0; i < mBytes.length - 1; i++) {
            fPoints[i * 4] = getWidth() * i / (float) (mBytes.length - 1);
            // Unsigned 128, stored as byte -128, maps to 0, the middle; unsigned 255, stored as
            // byte -1, maps to 127, near the bottom.
            fPoints[i * 4 + 1] = fHalf + ((byte) (mBytes[i] + 128)) * fHalf / 128;
            fPoints[i * 4 + 2] = getWidth() * (i + 1) / (float) (mBytes.length - 1);
            fPoints[i * 4 + 3] = fHalf + ((byte) (mBytes[i + 1] + 128)) * fHalf / 128;
        }
        canvas.drawLines(fPoints, mPaint);
    }
}

package com.synelix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Draws the adapter's index letters in a column down the right edge of the list.
 */
public class FastScrollRecyclerViewItemDecoration extends RecyclerView.ItemDecoration {
    private Paint mPaint = new Paint();

    public FastScrollRecyclerViewItemDecoration(Context context) {
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        if (!(parent.getAdapter() instanceof FastScrollRecyclerViewInterface)) {
            return;
        }
        ArrayList<String> fKeys = new ArrayList<>(((FastScrollRecyclerViewInterface) parent
                .getAdapter()).getMapIndex().keySet());
        Collections.sort(fKeys);
        // Each letter gets an equal share of the height and sits in the middle of it.
        float fStep = parent.getHeight() / (float) fKeys.size();
        float fX = parent.getWidth() - mPaint.getTextSize();
        for (int i = 0; i < fKeys.size(); i++) {
            canvas.drawText(fKeys.get(i), fX, fStep * i + (fStep + mPaint.getTextSize()) / 2, mPaint);
        }
    }
}

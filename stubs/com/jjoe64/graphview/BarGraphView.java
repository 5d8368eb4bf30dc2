// Stand-in for com.jjoe64.graphview.BarGraphView (GraphView 3.x fork): draws each point as a bar from the zero line, optionally with its value on top.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class BarGraphView extends GraphView {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawValuesOnTop;
    private int valuesOnTopColor = Color.WHITE;

    public BarGraphView(Context context, String title) {
        super(context, title);
    }

    public void setDrawValuesOnTop(boolean drawValuesOnTop) {
        this.drawValuesOnTop = drawValuesOnTop;
        invalidate();
    }

    public void setValuesOnTopColor(int color) {
        valuesOnTopColor = color;
        invalidate();
    }

    @Override
    protected void drawSeries(Canvas canvas, GraphViewData[] values, GraphViewSeries.GraphViewSeriesStyle style) {
        float halfBar = slotWidth * 0.4f;
        float base = Math.max(graphTop, Math.min(graphTop + graphHeight, yToScreen(0)));
        barPaint.setTextSize(getTextSize());
        barPaint.setTextAlign(Paint.Align.CENTER);
        for (GraphViewData data : values) {
            float center = xToScreen(data.getX());
            float top = Math.max(graphTop, Math.min(graphTop + graphHeight, yToScreen(data.getY())));
            barPaint.setColor(style.getColor(data));
            canvas.drawRect(center - halfBar, Math.min(top, base), center + halfBar, Math.max(top, base), barPaint);
            if (drawValuesOnTop) {
                barPaint.setColor(valuesOnTopColor);
                canvas.drawText(formatLabel(data.getY(), false), center, Math.min(top, base) - getTextSize() / 3, barPaint);
            }
        }
    }
}

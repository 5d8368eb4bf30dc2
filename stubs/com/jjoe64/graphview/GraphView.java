// Stand-in for com.jjoe64.graphview.GraphView (GraphView 3.x fork): draws title, grid, labels and its series on a Canvas; scrolls a viewport.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Points are drawn in slots of equal width, one per x step (the smallest gap between the x
 * values), centred on their x. Without a viewport the slots span all the data; with one they span
 * the viewport's x range, e.g. viewport (2019, 4) with yearly data shows the five slots 2019-2023.
 */
public abstract class GraphView extends View {
    private static final int DEFAULT_HEIGHT_DP = 200;
    private static final int NUM_GENERATED_VERTICAL_LABELS = 5;

    public static class GraphViewData {
        private final double x;
        private final double y;

        public GraphViewData(double x, double y) {
            this.x = x;
            this.y = y;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }
    }

    private final String title;
    private final GraphViewStyle style = new GraphViewStyle();
    private final ArrayList<GraphViewSeries> series = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final NumberFormat numberFormat = NumberFormat.getNumberInstance();
    private String[] verticalLabels;
    private CustomLabelFormatter customLabelFormatter;
    private boolean manualYAxis;
    private double manualMaxY;
    private double manualMinY;
    private boolean scrollable;
    private boolean showSipcicky;
    private double viewportStart;
    private double viewportSize;
    private float lastTouchX;

    // Layout of the last onDraw, used by drawSeries and scrolling.
    protected float graphLeft;
    protected float graphTop;
    protected float graphWidth;
    protected float graphHeight;
    protected float slotWidth;
    private double viewStart;
    private double step = 1;
    private double minY;
    private double maxY;

    public GraphView(Context context, String title) {
        super(context);
        this.title = title == null ? "" : title;
        style.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        numberFormat.setMaximumFractionDigits(2);
    }

    public GraphViewStyle getGraphViewStyle() {
        return style;
    }

    public void addSeries(GraphViewSeries s) {
        series.add(s);
        invalidate();
    }

    /**
     * Fixed labels of the y axis, top to bottom, with a grid line each; an empty array shows
     * neither.
     */
    public void setVerticalLabels(String[] labels) {
        verticalLabels = labels;
        invalidate();
    }

    public void setCustomLabelFormatter(CustomLabelFormatter formatter) {
        customLabelFormatter = formatter;
        invalidate();
    }

    public void setManualYAxisBounds(double max, double min) {
        manualYAxis = true;
        manualMaxY = max;
        manualMinY = min;
        invalidate();
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    /**
     * Shows the x range [start, start + size].
     */
    public void setViewPort(double start, double size) {
        viewportStart = start;
        viewportSize = size;
        invalidate();
    }

    /**
     * Arrows at the sides of the graph that show there is more data to scroll to.
     */
    public void setShowSipcicky(boolean show) {
        showSipcicky = show;
        invalidate();
    }

    protected abstract void drawSeries(Canvas canvas, GraphViewData[] values, GraphViewSeries.GraphViewSeriesStyle style);

    protected String formatLabel(double value, boolean isValueX) {
        if (customLabelFormatter != null) {
            String label = customLabelFormatter.formatLabel(value, isValueX);
            if (label != null) return label;
        }
        if (value == Math.rint(value) && Math.abs(value) < 1e15) return String.valueOf((long) value);
        return numberFormat.format(value);
    }

    protected float xToScreen(double x) {
        return graphLeft + (float) (((x - viewStart) / step + 0.5) * slotWidth);
    }

    protected float yToScreen(double y) {
        return graphTop + graphHeight - (float) ((y - minY) / (maxY - minY) * graphHeight);
    }

    protected float getTextSize() {
        return style.textSize;
    }

    private double getMinX() {
        double min = Double.POSITIVE_INFINITY;
        for (GraphViewSeries s : series) for (GraphViewData d : s.values) min = Math.min(min, d.getX());
        return min;
    }

    private double getMaxX() {
        double max = Double.NEGATIVE_INFINITY;
        for (GraphViewSeries s : series) for (GraphViewData d : s.values) max = Math.max(max, d.getX());
        return max;
    }

    private double getStep() {
        double smallest = Double.POSITIVE_INFINITY;
        for (GraphViewSeries s : series) {
            for (int i = 1; i < s.values.length; i++) {
                double gap = Math.abs(s.values[i].getX() - s.values[i - 1].getX());
                if (gap > 0) smallest = Math.min(smallest, gap);
            }
        }
        return smallest == Double.POSITIVE_INFINITY ? 1 : smallest;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_HEIGHT_DP,
                getResources().getDisplayMetrics());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textSize = style.textSize;
        paint.setTextSize(textSize);
        paint.setStrokeWidth(1);

        double minX = getMinX();
        double maxX = getMaxX();
        boolean hasData = minX <= maxX;
        step = getStep();
        viewStart = viewportSize > 0 ? viewportStart : (hasData ? minX : 0);
        double viewSize = viewportSize > 0 ? viewportSize : (hasData ? maxX - minX : 0);

        if (manualYAxis) {
            minY = manualMinY;
            maxY = manualMaxY;
        } else {
            minY = 0;
            maxY = 0;
            for (GraphViewSeries s : series) {
                for (GraphViewData d : s.values) {
                    minY = Math.min(minY, d.getY());
                    maxY = Math.max(maxY, d.getY());
                }
            }
        }
        if (maxY <= minY) maxY = minY + 1;

        String[] yLabels = verticalLabels;
        if (yLabels == null) {
            yLabels = new String[NUM_GENERATED_VERTICAL_LABELS];
            for (int i = 0; i < yLabels.length; i++) {
                yLabels[i] = formatLabel(maxY - (maxY - minY) * i / (yLabels.length - 1), false);
            }
        }
        float labelsWidth = style.verticalLabelsWidth;
        if (labelsWidth <= 0) {
            for (String label : yLabels) labelsWidth = Math.max(labelsWidth, paint.measureText(label) + textSize / 2);
        }

        float titleHeight = title.isEmpty() ? 0 : textSize * 1.5f;
        graphLeft = labelsWidth;
        graphTop = titleHeight + textSize * 1.5f;
        graphWidth = Math.max(0, getWidth() - labelsWidth);
        graphHeight = Math.max(0, getHeight() - graphTop - textSize * 1.5f);
        slotWidth = (float) (graphWidth / (viewSize / step + 1));

        if (!title.isEmpty()) {
            paint.setColor(style.horizontalLabelsColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(title, getWidth() / 2f, textSize, paint);
        }

        // Horizontal grid lines with the y labels.
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < yLabels.length; i++) {
            float y = yLabels.length == 1 ? graphTop : graphTop + graphHeight * i / (yLabels.length - 1);
            paint.setColor(style.gridColor);
            canvas.drawLine(graphLeft, y, graphLeft + graphWidth, y, paint);
            paint.setColor(style.verticalLabelsColor);
            canvas.drawText(yLabels[i], labelsWidth - textSize / 4, y + textSize / 3, paint);
        }

        canvas.save();
        canvas.clipRect(graphLeft, 0, graphLeft + graphWidth, getHeight());

        // The x labels under the points in view, thinned out to numHorizontalLabels.
        if (hasData) {
            int inView = (int) Math.floor(viewSize / step) + 1;
            int every = style.numHorizontalLabels > 0 && inView > style.numHorizontalLabels
                    ? (int) Math.ceil((double) inView / style.numHorizontalLabels) : 1;
            paint.setTextAlign(Paint.Align.CENTER);
            long first = (long) Math.floor((viewStart - minX) / step);
            for (long i = Math.max(0, first); minX + i * step <= maxX + step / 2; i++) {
                double x = minX + i * step;
                float screenX = xToScreen(x);
                if (screenX > graphLeft + graphWidth + slotWidth) break;
                if (i % every != 0) continue;
                paint.setColor(style.gridColor);
                canvas.drawLine(screenX, graphTop, screenX, graphTop + graphHeight, paint);
                paint.setColor(style.horizontalLabelsColor);
                canvas.drawText(formatLabel(x, true), screenX, graphTop + graphHeight + textSize * 1.2f, paint);
            }
        }

        for (GraphViewSeries s : series) drawSeries(canvas, s.values, s.style);
        canvas.restore();

        if (showSipcicky && hasData) {
            paint.setColor(style.horizontalLabelsColor);
            float size = textSize * 0.6f;
            float middle = graphTop + graphHeight / 2;
            if (viewStart > minX + step / 2) {
                drawArrow(canvas, graphLeft + size, middle, -size);
            }
            if (viewStart + viewSize < maxX - step / 2) {
                drawArrow(canvas, graphLeft + graphWidth - size, middle, size);
            }
        }
    }

    private void drawArrow(Canvas canvas, float x, float y, float size) {
        Path path = new Path();
        path.moveTo(x + size, y);
        path.lineTo(x, y - Math.abs(size));
        path.lineTo(x, y + Math.abs(size));
        path.close();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }

    /**
     * Dragging sideways moves the viewport, within the data, when the graph is scrollable.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollable || viewportSize <= 0 || slotWidth <= 0) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                double start = viewportStart - (event.getX() - lastTouchX) / slotWidth * step;
                viewportStart = Math.max(getMinX(), Math.min(getMaxX() - viewportSize, start));
                lastTouchX = event.getX();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }
}

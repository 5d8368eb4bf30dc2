// Stand-in for com.jjoe64.graphview.GraphViewStyle (GraphView 3.x fork): grid and label colours and sizes of a graph.
package com.jjoe64.graphview;

import android.graphics.Color;

public class GraphViewStyle {
    int gridColor = Color.LTGRAY;
    int horizontalLabelsColor = Color.GRAY;
    int verticalLabelsColor = Color.GRAY;
    /** 0 sizes the column to the widest label. */
    int verticalLabelsWidth = 0;
    /** 0 puts a label under every point. */
    int numHorizontalLabels = 0;
    float textSize;

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setHorizontalLabelsColor(int color) {
        horizontalLabelsColor = color;
    }

    public void setVerticalLabelsWidth(int width) {
        verticalLabelsWidth = width;
    }

    public void setNumHorizontalLabels(int count) {
        numHorizontalLabels = count;
    }
}

// Stand-in for com.jjoe64.graphview.GraphViewSeries (GraphView 3.x fork): a named row of data points with its style.
package com.jjoe64.graphview;

import android.graphics.Color;

public class GraphViewSeries {
    final String description;
    final GraphViewSeriesStyle style;
    final GraphView.GraphViewData[] values;

    public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphView.GraphViewData[] values) {
        this.description = description;
        this.style = style != null ? style : new GraphViewSeriesStyle();
        this.values = values.clone();
    }

    public static class GraphViewSeriesStyle {
        int color = Color.rgb(0, 119, 204);
        ValueDependentColor valueDependentColor;

        public void setValueDependentColor(ValueDependentColor valueDependentColor) {
            this.valueDependentColor = valueDependentColor;
        }

        int getColor(GraphView.GraphViewData data) {
            return valueDependentColor != null ? valueDependentColor.get(data) : color;
        }
    }
}

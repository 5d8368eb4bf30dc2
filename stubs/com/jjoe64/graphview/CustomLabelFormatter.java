// Stand-in for com.jjoe64.graphview.CustomLabelFormatter (GraphView 3.x fork): makes label texts; null keeps the default text.
package com.jjoe64.graphview;

public interface CustomLabelFormatter {
    String formatLabel(double value, boolean isValueX);
}

// Stand-in for com.jjoe64.graphview.ValueDependentColor (GraphView 3.x fork): picks a bar's colour from its data point.
package com.jjoe64.graphview;

public interface ValueDependentColor {
    int get(GraphView.GraphViewData data);
}

package cz.belralix.turistickeznamky;

import android.graphics.Color;

/**
 * One line that BorderedLinearLayout draws along an edge. The style says which edge, as one of
 * the BorderedLinearLayout.BORDER_* values; the width is in dp.
 */
public class Border {
    private final int style;
    // The same defaults as the layout's own pen.
    private int width = 2;
    private int color = Color.DKGRAY;

    public Border(int style) {
        this.style = style;
    }

    public int getColor() {
        return color;
    }

    public int getStyle() {
        return style;
    }

    public int getWidth() {
        return width;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}

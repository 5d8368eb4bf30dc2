/*
 * A LinearLayout that draws lines along chosen sides on top of its normal drawing. init sets a
 * default paint and caches the display density. setBorders supplies an array of Border objects,
 * and onDraw draws each one with that border's colour and with its width converted from dp to
 * pixels.
 */
package cz.belralix.turistickeznamky;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BorderedLinearLayout extends LinearLayout {

    /**
     * Each Border's style must equal exactly one of these values. A combined value such as 3 (top
     * plus right) matches no case in onDraw and draws nothing.
     */
    public static final int BORDER_TOP = 1;
    public static final int BORDER_RIGHT = 2;
    public static final int BORDER_BOTTOM = 4;
    public static final int BORDER_LEFT = 8;

    private final Paint paint = new Paint();
    private Border[] borders;

    private float scale;

    public BorderedLinearLayout(Context context) {
        super(context);
        init();
    }

    public BorderedLinearLayout(Context context, AttributeSet atts){
        super(context, atts);
        init();
    }

    public BorderedLinearLayout(Context context, AttributeSet atts, int param) {
        super(context, atts, param);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY); // Defaultní barva.
        scale = getResources().getDisplayMetrics().density;
        paint.setStrokeWidth((int) ((scale * 2.0f) + 0.5f)); // Defaultní šířka pera.
        // Without a background a ViewGroup skips onDraw unless this is cleared.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(borders == null) {
            return;
        }

        for(Border border : borders) {
            paint.setColor(border.getColor());
            // Rounds dp to pixels: width 2 at density 1.5 gives 3.0 + 0.5 = 3.5, which the cast
            // turns into 3.
            paint.setStrokeWidth((int) ((border.getWidth() * scale) + 0.5f));

            switch(border.getStyle()) {
                case BORDER_TOP:
                    // The stroke is centred on the line, so about half of its width lies outside
                    // the view along each edge.
                    canvas.drawLine(0, 0, this.getWidth(), 0, paint);
                    break;
                case BORDER_RIGHT:
                    canvas.drawLine(this.getWidth(), 0, this.getWidth(), this.getHeight(), paint);
                    break;
                case BORDER_BOTTOM:
                    canvas.drawLine(0,this.getHeight(), this.getWidth(),this.getHeight(), paint);
                    break;
                case BORDER_LEFT:
                    canvas.drawLine(0,0, 0,this.getHeight(), paint);
                    break;
            }
        }
    }

    /**
     * Does not request a redraw; the new borders show on the next draw pass.
     */
    public void setBorders(Border[] borders) {
        this.borders = borders;
    }
}

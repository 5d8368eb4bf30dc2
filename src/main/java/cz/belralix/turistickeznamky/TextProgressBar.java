package cz.belralix.turistickeznamky;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Horizontal progress bar with an optional icon at its left end and a line of text over the bar.
 * The text is made of parts, each drawn in its own colour one after another, and is cut off at
 * the right edge. extraId1 is a free value for the bar's click handlers.
 */
public class TextProgressBar extends ProgressBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<Pair<String, Integer>> text = new ArrayList<>();
    private Drawable icon;
    private int extraId1;
    private float padding;

    public TextProgressBar(Context context) {
        super(context);
        init();
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        padding = 6 * density;
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    public int getExtraId1() {
        return extraId1;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float x = getPaddingLeft() + padding;
        int top = getPaddingTop();
        int height = getHeight() - top - getPaddingBottom();

        // The icon keeps its aspect ratio and fills the bar's height less the padding.
        if (icon != null && height > 0) {
            int iconHeight = (int) (height - 2 * padding);
            int iconWidth = icon.getIntrinsicHeight() > 0
                    ? iconHeight * icon.getIntrinsicWidth() / icon.getIntrinsicHeight() : iconHeight;
            int iconTop = top + (height - iconHeight) / 2;
            icon.setBounds((int) x, iconTop, (int) x + iconWidth, iconTop + iconHeight);
            icon.draw(canvas);
            x += iconWidth + padding;
        }

        // Baseline chosen so that the text is centred vertically.
        float y = top + height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.save();
        canvas.clipRect(0, 0, getWidth() - getPaddingRight(), getHeight());
        for (Pair<String, Integer> part : text) {
            textPaint.setColor(part.second);
            canvas.drawText(part.first, x, y, textPaint);
            x += textPaint.measureText(part.first);
        }
        canvas.restore();
    }

    public void setExtraId1(int extraId1) {
        this.extraId1 = extraId1;
    }

    public void setIcon(int drawableRes) {
        icon = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    /**
     * Each pair is a part of the text and its colour.
     */
    public void setText(ArrayList<Pair<String, Integer>> text) {
        this.text = text;
        invalidate();
    }
}

// Stand-in for the fork's com.getbase.floatingactionbutton.FloatingActionsMenu (replaces the one in floatingactionbutton 1.10.1): an add button that opens a column of FloatingActionButtons.
package com.getbase.floatingactionbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The add button sits at the bottom and the other children are stacked above it, the last child
 * nearest. Collapsed, they are hidden behind the add button and cannot be clicked. The children's
 * own visibility is left to the caller; the menu only switches their alpha, position and enabled
 * state. No animation, and only the upward direction.
 */
public class FloatingActionsMenu extends ViewGroup {
    private final AddFloatingActionButton addButton;
    private final int buttonSpacing;
    private boolean expanded;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buttonSpacing = getResources().getDimensionPixelSize(R.dimen.fab_actions_spacing)
                - getResources().getDimensionPixelSize(R.dimen.fab_shadow_radius)
                - getResources().getDimensionPixelSize(R.dimen.fab_shadow_offset);

        addButton = new AddFloatingActionButton(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatingActionsMenu, 0, 0);
        try {
            addButton.setColorNormal(a.getColor(R.styleable.FloatingActionsMenu_fab_addButtonColorNormal,
                    getResources().getColor(android.R.color.holo_blue_dark)));
            addButton.setColorPressed(a.getColor(R.styleable.FloatingActionsMenu_fab_addButtonColorPressed,
                    getResources().getColor(android.R.color.holo_blue_light)));
            addButton.setPlusColor(a.getColor(R.styleable.FloatingActionsMenu_fab_addButtonPlusIconColor,
                    getResources().getColor(android.R.color.white)));
            addButton.setSize(a.getInt(R.styleable.FloatingActionsMenu_fab_addButtonSize, FloatingActionButton.SIZE_NORMAL));
            addButton.setStrokeVisible(a.getBoolean(R.styleable.FloatingActionsMenu_fab_addButtonStrokeVisible, true));
        } finally {
            a.recycle();
        }
        addButton.setOnClickListener(v -> toggle());
        addView(addButton, super.generateDefaultLayoutParams());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Drawn last and touched first, so the collapsed buttons behind it never get the tap.
        bringChildToFront(addButton);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        if (!expanded) {
            expanded = true;
            applyState();
        }
    }

    public void collapse() {
        if (expanded) {
            expanded = false;
            applyState();
        }
    }

    public void toggle() {
        if (expanded) collapse();
        else expand();
    }

    /**
     * Changes nothing here: the program calls it with true as the scroll helper brings the menu back
     * into view and with false as it slides it away, so blocking clicks would leave the shown menu
     * dead; the translation already moves the menu's touch area with it.
     */
    public void disableClicksCompat(boolean disable) {
    }

    private void applyState() {
        float addButtonCenter = addButton.getTop() + addButton.getHeight() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == addButton) continue;
            float childCenter = child.getTop() + child.getHeight() / 2f;
            child.setTranslationY(expanded ? 0 : addButtonCenter - childCenter);
            child.setAlpha(expanded ? 1f : 0f);
            child.setEnabled(expanded);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = 0;
        int height = 0;
        int visible = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            width = Math.max(width, child.getMeasuredWidth());
            height += child.getMeasuredHeight();
            visible++;
        }
        if (visible > 1) height += buttonSpacing * (visible - 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int centerX = (r - l) / 2;
        int addButtonTop = b - t - addButton.getMeasuredHeight();
        addButton.layout(centerX - addButton.getMeasuredWidth() / 2, addButtonTop,
                centerX + addButton.getMeasuredWidth() / 2, addButtonTop + addButton.getMeasuredHeight());
        int nextBottom = addButtonTop - buttonSpacing;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child == addButton || child.getVisibility() == GONE) continue;
            int top = nextBottom - child.getMeasuredHeight();
            child.layout(centerX - child.getMeasuredWidth() / 2, top,
                    centerX + child.getMeasuredWidth() / 2, nextBottom);
            nextBottom = top - buttonSpacing;
        }
        applyState();
    }
}

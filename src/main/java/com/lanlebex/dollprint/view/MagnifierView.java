/*
 * Shows an image and draws a separately supplied ShapeDrawable, the magnifier lens, on top of it.
 */
package com.lanlebex.dollprint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * @类名称: MagnifierView
 * @功能: 放大镜视图
 */
public class MagnifierView extends ImageView {

    /**
     * 放大镜的 ShapeDrawable
     */
    private ShapeDrawable drawable;

    public MagnifierView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MagnifierView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagnifierView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The lens is drawn after the image content, so it appears above it.
        super.onDraw(canvas);

        if (drawable != null) {
            drawable.draw(canvas);
        }

    }

    @Override
    public ShapeDrawable getDrawable() {
        return drawable;
    }

    public void setDrawable(ShapeDrawable drawable) {
        this.drawable = drawable;
        // Forces a redraw so the new lens appears straight away.
        invalidate();
    }

}

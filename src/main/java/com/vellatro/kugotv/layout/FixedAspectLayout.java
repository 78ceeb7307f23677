/*
 * Sizes a frame so its height stays a fixed multiple of its width, using the largest such box that
 * fits the size the parent offers. The ratio is read once from XML when the view is built.
 * onMeasure shrinks one side of the incoming specs to match the ratio, then passes the adjusted
 * specs to the normal FrameLayout measuring of children.
 */
package com.vellatro.kugotv.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.vellatro.kugotv.R;

public final class FixedAspectLayout extends FrameLayout {

    /**
     * Height divided by width; 1, a square, when the attribute is absent.
     */
    private float aspect = 1f;

    public FixedAspectLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectLayout);
        aspect = a.getFloat(R.styleable.FixedAspectLayout_heightToWidthRatio, 1f);
        a.recycle();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        int layoutWidth;
        int layoutHeight;

        // With no width to scale from, both sides collapse to zero.
        if (parentWidth == 0) {
            layoutWidth = 0;
            layoutHeight = 0;
        } else if ((float) parentHeight / parentWidth < aspect) {
            // Keep the height, adjust the width
            layoutHeight = parentHeight;
            // Parent is too wide for the ratio. With aspect 0.5625 in 1000x400, 400/1000=0.4 is
            // below the ratio, so the width becomes (int)(400/0.5625)=711.
            layoutWidth = (int)(parentHeight / aspect);
        } else {
            // Keep the width, adjust the height
            layoutWidth = parentWidth;
            // Parent is tall enough. With aspect 0.5625 in 1000x800, 0.8 is not below it, so the
            // height becomes (int)(1000*0.5625)=562.
            layoutHeight = (int)(parentWidth * aspect);
        }

        // The original measure modes are kept and only the sizes change.
        final int widthMeasureSpecFixed = MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.getMode(widthMeasureSpec));
        final int heightMeasureSpecFixed = MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.getMode(heightMeasureSpec));
        super.onMeasure(widthMeasureSpecFixed, heightMeasureSpecFixed);
    }
}

/*
 * ImageView that sizes itself from its drawable's aspect ratio. XML attributes pick fitting by
 * width, by height or both, plus an optional ancestor id and width and height ratios. onMeasure
 * starts from the spec sizes minus padding and can shrink them to a fraction of that ancestor's
 * size. It then derives EXACTLY specs from the drawable's intrinsic size and passes them to
 * ImageView.onMeasure. If there is no drawable, no scale mode or a non-positive intrinsic
 * dimension, the incoming specs are used unchanged.
 */
package com.ixlerel.dev397790.app740100;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
    /**
     * Bit flags combined in the aspectFitBy value; a value of 3 sets both.
     */
    private static final int SCALE_BY_NONE = 0;
    private static final int SCALE_BY_WIDTH = 1 << 0;
    private static final int SCALE_BY_HEIGHT = 1 << 1;

    /**
     * Both booleans are read from the same integer, so width and height fitting can both be on.
     */
    private final boolean scaleByWidth;
    private final boolean scaleByHeight;
    /**
     * View.NO_ID turns off the ancestor lookup in onMeasure.
     */
    private final int anchorViewId;
    /**
     * Multiplies the anchor's width before it caps the layout width; the default is 1.0.
     */
    private final double widthRatio;
    private final double heightRatio;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs,
                Styleables.SlidingPanelStyleable.AspectRatioImageView, defStyleAttr, 0);

        // Attribute indices: 0 scale mode flags, 1 height ratio, 2 anchor view id, 3 width ratio
        scaleByWidth = (ta.getInt(R.styleable.AspectRatioImageView_aspectFitBy,
                SCALE_BY_NONE) & SCALE_BY_WIDTH) == SCALE_BY_WIDTH;

        scaleByHeight = (ta.getInt(R.styleable.AspectRatioImageView_aspectFitBy,
                SCALE_BY_NONE) & SCALE_BY_HEIGHT) == SCALE_BY_HEIGHT;

        anchorViewId = ta.getResourceId(R.styleable.AspectRatioImageView_aspectLimitAnchor, View.NO_ID);

        widthRatio = ta.getFloat(R.styleable.AspectRatioImageView_aspectWidthRatio, 1.0f);

        heightRatio = ta.getFloat(R.styleable.AspectRatioImageView_aspectHeightRatio, 1.0f);

        // The TypedArray must not be read after recycle, so every value is copied into a field
        // first.
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        int horizontalPadding = paddingLeft + paddingRight;
        int verticalPadding = paddingTop + paddingBottom;

        // For example, a 400 px spec with 16 px padding on each side gives a limit of 368.
        double widthLayoutLimit = MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding;
        double heightLayoutLimit = MeasureSpec.getSize(heightMeasureSpec) - verticalPadding;

        // If both ratios are 1.0, the anchor is ignored even when it is set.
        if (anchorViewId != View.NO_ID
                && (widthRatio != 1.0 || heightRatio != 1.0)) {

            ViewParent parent = getParent();
            // Walks up the ancestors and uses only the first one whose id matches.
            while (parent != null) {
                View view = (View) parent;
                if (view.getId() == anchorViewId) {
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    if (lp != null) {
                        double anchorViewWidth;
                        // A positive width is a fixed pixel size; MATCH_PARENT and WRAP_CONTENT
                        // are negative, so the anchor's last measured width is used instead.
                        if (lp.width > 0) {
                            anchorViewWidth = lp.width;
                        } else {
                            anchorViewWidth = view.getMeasuredWidth();
                        }

                        // For example, an anchor 1000 px wide with ratio 0.5 and 32 px of padding
                        // gives 468.
                        anchorViewWidth *= widthRatio;
                        anchorViewWidth -= horizontalPadding;

                        double anchorViewHeight;
                        if (lp.height > 0) {
                            anchorViewHeight = lp.height;
                        } else {
                            anchorViewHeight = view.getMeasuredHeight();
                        }

                        anchorViewHeight *= heightRatio;
                        anchorViewHeight -= verticalPadding;

                        // The anchor can only lower a limit, never raise it, and a non-positive
                        // result is skipped.
                        if (anchorViewWidth > 0) {
                            if (widthLayoutLimit > anchorViewWidth) {
                                widthLayoutLimit = anchorViewWidth;
                            }
                        }

                        if (anchorViewHeight > 0) {
                            if (heightLayoutLimit > anchorViewHeight) {
                                heightLayoutLimit = anchorViewHeight;
                            }
                        }
                    }
                    // The loop stops at the matching ancestor even when it has no layout params.
                    break;
                }
                parent = view.getParent();
            }
        }

        Drawable d = getDrawable();

        if (d != null) {
            // Uses one uniform scale so both limits are met; for example, limits of 368x300 and a
            // 200x100 drawable give ratios of 1.84 and 3.0, so 1.84 is used and the size is
            // 368x184 plus padding.
            if (scaleByWidth && scaleByHeight) {
                double objectWidth = d.getIntrinsicWidth();
                double objectHeight = d.getIntrinsicHeight();

                if (objectWidth > 0 && objectHeight > 0) {
                    double widthScaleRatio = Math.abs(widthLayoutLimit
                            / objectWidth);
                    double heightScaleRatio = Math.abs(heightLayoutLimit
                            / objectHeight);
                    double scaleRatio = Math.min(widthScaleRatio,
                            heightScaleRatio);

                    // Adding .5 before the int cast rounds non-negative values to the nearest
                    // pixel.
                    int measuredWidth = (int) (scaleRatio * objectWidth + .5);
                    int measuredHeight = (int) (scaleRatio * objectHeight + .5);

                    measuredWidth += horizontalPadding;
                    measuredHeight += verticalPadding;

                    // EXACTLY specs make ImageView take these sizes as given.
                    super.onMeasure(
                            MeasureSpec.makeMeasureSpec(measuredWidth,
                                    MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(measuredHeight,
                                    MeasureSpec.EXACTLY));
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (scaleByWidth) {
                // Keeps the incoming width spec and sets height = intrinsic height × width limit /
                // intrinsic width; for example, 100 × 368 / 200 = 184, plus vertical padding.
                double objectWidth = d.getIntrinsicWidth();

                if (objectWidth > 0) {
                    double objectHeight = d.getIntrinsicHeight();

                    objectHeight *= widthLayoutLimit;
                    objectHeight /= objectWidth;

                    int measuredHeight = (int) (objectHeight + .5);

                    measuredHeight += verticalPadding;

                    super.onMeasure(widthMeasureSpec,
                            MeasureSpec.makeMeasureSpec(measuredHeight,
                                    MeasureSpec.EXACTLY));
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (scaleByHeight) {
                // Same as width fitting with the axes swapped: width = intrinsic width × height
                // limit / intrinsic height.
                double objectHeight = d.getIntrinsicHeight();

                if (objectHeight > 0) {
                    double objectWidth = d.getIntrinsicWidth();

                    objectWidth *= heightLayoutLimit;
                    objectWidth /= objectHeight;

                    int measuredWidth = (int) (objectWidth + .5);

                    measuredWidth += horizontalPadding;

                    super.onMeasure(
                            MeasureSpec.makeMeasureSpec(measuredWidth,
                                    MeasureSpec.EXACTLY),
                            heightMeasureSpec);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else {
                // With no scale mode set, ImageView measures normally.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

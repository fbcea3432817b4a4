/*
 * A custom view that keeps a list of stands in plan units and draws them, over an optional
 * background bitmap, under one uniform scale from getScale. The fragment sets the plan size, adds
 * stands and later sets the image. Each setter invalidates, so the view redraws with whatever has
 * arrived so far. The same scale maps touch coordinates back into plan units to find the tapped
 * stand, which is reported through OnStandClickListener.
 */
package net.lanranor.appgrade.floorplan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;

/**
 * Draws the plan, scaled to fit the view: the plan image stretched over the plan area, walls
 * filled, other places outlined with their name, highlighted places filled in the main colour.
 */
public class FloorplanView extends View {

    /**
     * Receives the id of a tapped stand that has a company.
     */
    public interface OnStandClickListener {
        void onStandClick(long placeId);
    }

    /**
     * Label size in dp. onDraw divides it by the scale so the text keeps this size on screen at
     * any zoom.
     */
    private static final float TEXT_SIZE_DP = 10;

    /**
     * Drawn in insertion order, so later stands paint over earlier ones. Taps are matched in the
     * same order, and the first hit wins.
     */
    private final List<Stand> mStands = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private Bitmap mImage;
    /**
     * Plan extent in plan units. It is 0 until setPlanSize is called, and the image size is used
     * in its place.
     */
    private float mPlanWidth;
    private float mPlanHeight;
    private OnStandClickListener mListener;

    public FloorplanView(Context context) {
        super(context);
        mDensity = context.getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.WHITE);
    }

    public void setPlanSize(float width, float height) {
        mPlanWidth = width;
        mPlanHeight = height;
        invalidate();
    }

    public void setImage(Bitmap image) {
        mImage = image;
        invalidate();
    }

    /**
     * hasCompany: a tap on the place opens its company.
     */
    public void addStand(long id, String name, String type, RectF rect, boolean highlighted, boolean hasCompany) {
        mStands.add(new Stand(id, name, type, rect, highlighted, hasCompany));
        invalidate();
    }

    public void setOnStandClickListener(OnStandClickListener listener) {
        mListener = listener;
    }

    /**
     * The plan size from the places, or the image's size when there are none.
     */
    private float getScale() {
        float width = mPlanWidth > 0 ? mPlanWidth : (mImage != null ? mImage.getWidth() : 0);
        float height = mPlanHeight > 0 ? mPlanHeight : (mImage != null ? mImage.getHeight() : 0);
        // No size known yet. Callers treat a scale of 0 as nothing to draw or hit-test.
        if (width <= 0 || height <= 0) {
            return 0;
        }
        // The smaller ratio makes the whole plan fit. A 1000x500 plan in a 500x500 view gives
        // min(0.5, 1.0) = 0.5. Before layout the view size is 0, so the scale is 0 too.
        return Math.min(getWidth() / width, getHeight() / height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float scale = getScale();
        if (scale <= 0) {
            return;
        }
        canvas.save();
        // From here on, all coordinates are in plan units.
        canvas.scale(scale, scale);
        if (mImage != null) {
            float width = mPlanWidth > 0 ? mPlanWidth : mImage.getWidth();
            float height = mPlanHeight > 0 ? mPlanHeight : mImage.getHeight();
            // The image is stretched over the plan area instead of being drawn at its own size, so
            // it lines up with the stands' coordinates.
            canvas.drawBitmap(mImage, null, new RectF(0, 0, width, height), mPaint);
        }
        // Divided by scale because the canvas is scaled. 10 dp at density 2 and scale 0.5 is 40
        // plan units, which appears as 20 px.
        mPaint.setTextSize(TEXT_SIZE_DP * mDensity / scale);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (Stand stand : mStands) {
            if ("hidden_wall".equals(stand.mType)) {
                continue;
            }
            // The fill is drawn first so the grey outline drawn next sits on top of it.
            if ("wall".equals(stand.mType) || stand.mHighlighted) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(stand.mHighlighted ? AppgradeApplication.mainColor : Color.DKGRAY);
                canvas.drawRect(stand.mRect, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            // Keeps the outline at 1 dp on screen after scaling.
            mPaint.setStrokeWidth(mDensity / scale);
            mPaint.setColor(Color.GRAY);
            canvas.drawRect(stand.mRect, mPaint);
            if (!TextUtils.isEmpty(stand.mName) && !"wall".equals(stand.mType)) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(stand.mHighlighted ? Color.WHITE : Color.BLACK);
                // Adding a third of the text size moves the baseline down, so the label sits
                // roughly centred vertically in the rectangle.
                canvas.drawText(stand.mName, stand.mRect.centerX(), stand.mRect.centerY() + mPaint.getTextSize() / 3, mPaint);
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Accepting ACTION_DOWN is what makes the view receive the ACTION_UP that follows.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        float scale = getScale();
        if (event.getAction() == MotionEvent.ACTION_UP && scale > 0 && mListener != null) {
            // Converts screen coordinates to plan units, the inverse of the canvas scale in
            // onDraw.
            float x = event.getX() / scale;
            float y = event.getY() / scale;
            for (Stand stand : mStands) {
                // Only stands with a company take taps. Other events fall through to the default
                // handling.
                if (stand.mHasCompany && stand.mRect.contains(x, y)) {
                    mListener.onStandClick(stand.mId);
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private static class Stand {
        final long mId;
        final String mName;
        final String mType;
        final RectF mRect;
        final boolean mHighlighted;
        final boolean mHasCompany;

        Stand(long id, String name, String type, RectF rect, boolean highlighted, boolean hasCompany) {
            mId = id;
            mName = name;
            mType = type;
            mRect = rect;
            mHighlighted = highlighted;
            mHasCompany = hasCompany;
        }
    }
}

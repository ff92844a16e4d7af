package com.belretix.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pad the driver or customer signs on with a finger. Every stroke is kept in one path and drawn
 * in black over the view's background, so whatever the view draws (its drawing cache, or draw onto
 * a canvas) is the signature on that background.
 */
public class DrawingView extends View {

    /**
     * Stroke width in dp, thick enough to read once the signature image is scaled down.
     */
    private static final float STROKE_WIDTH_DP = 3f;

    /**
     * Finger movement below this many pixels is not added to the stroke, which keeps the curve
     * smooth.
     */
    private static final float TOUCH_TOLERANCE = 4f;

    private final Path path = new Path();
    private final Paint paint = new Paint();
    private float lastX;
    private float lastY;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(STROKE_WIDTH_DP * getResources().getDisplayMetrics().density);
    }

    /**
     * Removes every stroke, leaving only the background.
     */
    public void clearCanvas() {
        path.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Each segment is a curve through the midpoint of the last two touch points.
                if (Math.abs(x - lastX) >= TOUCH_TOLERANCE || Math.abs(y - lastY) >= TOUCH_TOLERANCE) {
                    path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Ends the stroke at the finger; a tap without movement leaves a dot, since a
                // round cap is drawn on the zero-length line.
                path.lineTo(x, y);
                // Lets accessibility services see the touch as a click.
                performClick();
                break;
            default:
                return false;
        }

        invalidate();
        return true;
    }
}

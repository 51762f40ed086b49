/*
 * Captures a finger-drawn signature into an offscreen ARGB bitmap and shows it on screen. Touch
 * events go through onTouchEvent to touchDown, touchMove or touchUp. These draw path segments onto
 * the bitmap's canvas and return a dirty rectangle, which onTouchEvent then invalidates. onDraw
 * only copies that bitmap to the screen and, until the first touch, draws a centered gray prompt.
 * The bitmap and canvas are created in onSizeChanged or newImage, so drawing needs a laid-out
 * view. Stroke width follows finger speed, using state kept across moves in lastX/lastY,
 * savedTime, beforeWidth and direction.
 */
package com.solvador.command.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MSignatureView extends View {
    /**
     * Minimum distance in pixels between the last drawn point and a new event. Shorter moves are
     * ignored and leave lastX/lastY unchanged, so small jitters add up until they pass this
     * threshold.
     */
    private static final float MOVE_TOLERANCE = 0.1f;
    private static final boolean RENDERING_ANTIALIAS = true;
    private static final boolean DITHER_FLAG = true;
    private Context context;
    /** 마지막 좌표 X */
    private float lastX;
    /** 마지막 좌표 Y */
    private float lastY;
    /** 곡선의 마지막 좌표 X */
    private float curveEndX;
    /** 곡선의 마지막 좌표 Y */
    private float curveEndY;
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;
    /**
     * True when the last speed adjustment widened the stroke, false when it narrowed it; only the
     * speed-equals-1.5 branch reads it.
     */
    private boolean direction;
    /**
     * Current stroke width carried between the moves of one stroke; 0.0 marks a new stroke, which
     * then starts at penSize.
     */
    private double beforeWidth;
    /**
     * Base pen width set by setPenSize; the variable width moves around it in steps of penSize/12.
     */
    private long penSize;
    /**
     * Pixels of padding added on each side of a point when building the rectangle to invalidate.
     */
    private int extraBorder = 10;
    /**
     * Time in milliseconds of the last drawn move, used to turn distance into speed. It is not
     * reset on later ACTION_DOWN events, so the first move of a new stroke measures time since the
     * previous stroke's last move.
     */
    private long savedTime;
    /**
     * False until the first ACTION_DOWN and again after clear(); while it is false, onDraw shows
     * the prompt text.
     */
    boolean isStarted = false;

    public MSignatureView(Context context) {
        super(context);
        this.context = context;
        paint = createPaint();
        lastX = -1;
        lastY = -1;
        setSaveEnabled(true);
    }

    public MSignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = createPaint();
        lastX = -1;
        lastY = -1;

    }

    /** 그림판 펜 세팅 샘플 */
    private Paint createPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(RENDERING_ANTIALIAS);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setDither(DITHER_FLAG);
        return paint;
    }
    
    /** 스케치북 초기화*/
    public void newImage(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        // The previous bitmap is recycled only after the new bitmap and its canvas exist, so the
        // fields never point at a recycled bitmap.
        if (this.bitmap != null) {
            this.bitmap.recycle();
        }
        this.bitmap = bitmap;
        this.canvas = canvas;
        drawBackground(canvas);
        invalidate();
    }
    
    public void drawBackground(Canvas c) {
        if (c != null) {
            c.drawColor(Color.WHITE);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    
        // Zero sizes are skipped. When a canvas already exists, the current drawing is stretched
        // to the new size rather than erased; otherwise a fresh white image is made.
        if ((w > 0) && (h > 0)) {
            if (canvas != null) {
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
                Canvas canvas = new Canvas();
                canvas.setBitmap(bitmap);
                this.canvas = canvas;
                invalidate();
            } else {
                newImage(w, h);
            }
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }

        if (!isStarted) {
            int viewWidth = this.getMeasuredWidth();
            int viewHeight = this.getMeasuredHeight();
            // The prompt string is looked up by resource name at run time. x subtracts half the
            // measured text width to center it, and y is the text baseline at mid-height.
            String message = context.getResources().getString(context.getResources().getIdentifier("mxp_signature_write", "string", context.getPackageName()));
            Paint paint = createPaint();
            paint.setColor(Color.GRAY);
            paint.setTextSize(40);
            canvas.drawText(message, (viewWidth / 2.0f) - (paint.measureText(message, 0, message.length()) / 2.0f), (viewHeight / 2.0f), paint);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps a scrolling parent from taking over the gesture while the user is signing.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        Rect rec = null;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // 처음 터치 이벤트
            if (!isStarted) {
                isStarted = true;
                savedTime = System.currentTimeMillis();
                this.postInvalidate();
            }
            rec = touchDown(event);
            break;
        case MotionEvent.ACTION_MOVE:
            // 드래그 이벤트
            rec = touchMove(event);
            break;
        case MotionEvent.ACTION_UP:
            // 뗌 이벤트
            rec = touchUp(event);
            break;
        default:
            // Other actions, such as ACTION_CANCEL, are not consumed and nothing is redrawn.
            return false;
        }
        if (rec != null) {
            invalidate(rec);
        }
        return true;
    }

    /**
     * Needs canvas to be set, which happens once the view has a nonzero size.
     */
    private Rect touchDown(MotionEvent event) {
        final float xPos = event.getX();
        final float yPos = event.getY();
        lastX = xPos;
        lastY = yPos;

        Path path = new Path();
        path.moveTo(xPos, yPos);
        // a tap without a move leaves a dot (the paint's round cap)
        path.lineTo(xPos, yPos);
        
        Rect rec = new Rect();
        rec.set((int) xPos - extraBorder, (int) yPos - extraBorder, (int) xPos + extraBorder, (int) yPos + extraBorder);
        curveEndX = xPos;
        curveEndY = yPos;

        canvas.drawPath(path, paint);
        return rec;
    }

    // 드래그 이벤트 처리
    private Rect touchMove(MotionEvent event) {
        return processMove(event);
    }

    // 이벤트가 끝났을 경우 마지막 처리 명령
    private Rect touchUp(MotionEvent event) {
        final Rect rec = processMove(event);
        // Resetting the width makes the next stroke start at penSize instead of the width this one
        // ended with.
        beforeWidth = 0.0;
        return rec;
    }

    /** 실질적으로 그림을 그리는 부분 */
    private Rect processMove(MotionEvent event) {

        final float xPos = event.getX();
        final float yPos = event.getY();

        final float dx = xPos - lastX;
        final float dy = yPos - lastY;

        // Euclidean distance from the last drawn point. Below MOVE_TOLERANCE the method draws
        // nothing and returns an empty rectangle.
        double speed = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
        // Step size for width changes; for example, penSize 12 gives 1.0 pixel per move.
        float minWidth = (float) (penSize / 12.0);

        Rect rec = new Rect();
        // pad refresh control
        if (speed >= MOVE_TOLERANCE) {
            long currTime = System.currentTimeMillis();
            long elapsedTime = currTime - savedTime;
            savedTime = currTime;

            // Converted to pixels per millisecond. A speed of 1.5 is the pivot: slower strokes
            // thicken and faster strokes thin.
            speed = speed / elapsedTime;
            if (beforeWidth == 0.0) {
                beforeWidth = penSize;
            }

            // At exactly 1.5, the width steps back toward penSize by minWidth, or snaps to penSize
            // when within one step; direction tells which side it is coming from.
            if (speed == 1.5) {
                if (direction) {
                    if ((penSize - beforeWidth) > minWidth) {
                        beforeWidth += minWidth;
                    } else {
                        beforeWidth = penSize;
                    }
                } else {
                    if ((beforeWidth - penSize) > minWidth) {
                        beforeWidth -= minWidth;
                    } else {
                        beforeWidth = penSize;
                    }
                }
                paint.setStrokeWidth((float) beforeWidth);
            } else if (speed < 1.5) {
                // Slow move: the target width is penSize + (1.5 - speed) * 2. With penSize 12,
                // minWidth 1 and speed 0.5, the target is 14. From 12 the gap is 2, which exceeds
                // 1, so the width becomes 13. On the next such move the gap is 1, not above 1, so
                // the width drops back to 12.
                if ((penSize + ((1.5 - speed) * 2)) - beforeWidth > minWidth) {
                    beforeWidth += minWidth;
                    direction = true;
                } else {
                    beforeWidth -= minWidth;
                    direction = false;
                }
                paint.setStrokeWidth((float) beforeWidth);
            } else {
                // Fast move: the target is penSize - (speed - 1.5) * 2. With penSize 12 and speed
                // 3.5 the target is 8; from 12 the gap of 4 exceeds 1, so the width becomes 11.
                if (beforeWidth - (penSize - ((speed - 1.5) * 2)) > minWidth) {
                    beforeWidth -= minWidth;
                    direction = false;
                } else {
                    beforeWidth += minWidth;
                    direction = true;
                }
                paint.setStrokeWidth((float) beforeWidth);
            }
            // Reads the width back from the paint, so beforeWidth holds exactly the float the
            // segment is drawn with.
            beforeWidth = paint.getStrokeWidth();
            // draw
            final float cpX = curveEndX;
            final float cpY = curveEndY;

            // The dirty area is the union of 20-pixel boxes around three points:
            // curveEndX/curveEndY, the previous point and the new point. curveEnd is set only in
            // touchDown, so the stroke's start point is always included.
            rec.set((int) cpX - extraBorder, (int) cpY - extraBorder, (int) cpX + extraBorder, (int) cpY + extraBorder);
            rec.union((int) lastX - extraBorder, (int) lastY - extraBorder, (int) lastX + extraBorder, (int) lastY + extraBorder);
            rec.union((int) xPos - extraBorder, (int) yPos - extraBorder, (int) xPos + extraBorder, (int) yPos + extraBorder);

            Path curvePath = new Path();
            curvePath.moveTo(lastX, lastY);
            // The control point equals the start point, so each segment is drawn as a straight
            // line from the previous point to the new one.
            curvePath.quadTo(lastX, lastY, xPos, yPos);

            lastX = xPos;
            lastY = yPos;
            canvas.drawPath(curvePath, paint);
        }
        return rec;
    }

    /**
     * Returns the current, speed-dependent stroke width, which can differ from the value passed to
     * setPenSize.
     */
    public int getPenSize() {
        return (int) paint.getStrokeWidth();
    }

    /**
     * Sets both the base size and the current paint width.
     */
    public void setPenSize(int v) {
        penSize = v;
        if (paint != null) {
            paint.setStrokeWidth(v);
        }
    }

    public int getPenColor() {
        return paint.getColor();
    }

    public void setPenColor(int v) {
        if (paint != null) {
            paint.setColor(v);
        }
    }

    /**
     * Brings back the prompt and replaces the drawing with a blank white bitmap of the same size.
     * Before the first layout, only the prompt flag is reset.
     */
    public void clear() {
        isStarted = false;
        this.postInvalidate();
        if (bitmap == null) {
            return;
        }
        newImage(bitmap.getWidth(), bitmap.getHeight());
    }
}

/*
 * Shows a square, zoomable image under a dimming layer and lets the user paint or erase a
 * translucent mask over it, then exports that mask. setImage resizes the inputs to 512x512 and
 * clears initialized, so the next onDraw builds the layers through initLayers. Committed strokes
 * live in eraserBitmap, while maskBitmap, the layer that is drawn, is rebuilt as eraserBitmap plus
 * the stroke in progress. onTouchEvent runs a mode machine in touchMode that sends one finger to
 * stroke drawing and two fingers to pinch zoom or pan. Both paths share scale, offsetX/offsetY and
 * bitmapRatio to map view pixels to layer pixels.
 */
package com.talrato.moment.ui.studio.mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

public class MaskPreview extends View {
    Context context;

    public static enum DrawOption {
        Draw, Eraser,
    }

    boolean initialized = false;
    /**
     * sourceBitmap is the 512x512 resized background that initLayers adopts as baseBitmap.
     * maskBitmap is the displayed layer, rebuilt from eraserBitmap whenever a stroke moves or
     * ends. overlayBitmap, when given, seeds eraserBitmap when the layers are set up.
     */
    Bitmap sourceBitmap, baseBitmap, maskBitmap, eraserBitmap, overlayBitmap;
    Drawable maskDrawable;
    private Drawable baseDrawable;
    /**
     * currentPaint points at drawPaint or eraserPaint and is used both to render the live path and
     * to commit it.
     */
    private Paint drawPaint, eraserPaint, currentPaint;

    private int blurRadius = 10;
    private Canvas maskCanvas, eraserCanvas;
    private Path path = new Path();
    private DrawOption drawOption = DrawOption.Draw;
    private float dotRadius;

    /**
     * Latest touch position in view pixels, updated on every touch event; initLayers starts it at
     * the view center and onDraw hands it to the focus listener.
     */
    private float centerX;
    private float centerY;
    /**
     * Touch position from the previous event; while touchMode is 4 it instead holds the down
     * point, so the move threshold is measured from there.
     */
    private float lastX;
    private float lastY;

    // for zoom and pan

    private float scale = 1;
    private float minScale = 1, maxScale = 1;
    private float bitmapRatio = 1; // eraser & Mask layer size vs base size

    private int touchMode = 0; // 0: idle, 1 and 2: zoom or pan, 4: touch down, 5: drawing
    private PointF pinchCenter = new PointF();
    private double lastSpan = 1;
    /**
     * Translation of the scaled image in view pixels; clampOffset keeps it between (view size -
     * scaled image size) and 0.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    /**
     * End point of the path so far, in layer pixels.
     */
    private int lastDrawX = 0;
    private int lastDrawY = 0;

    int brushColor = Color.argb(127, 255, 255, 255);
    int overlayColor = Color.argb(100, 0, 0, 0);
    int clearColor = Color.argb(0, 0, 0, 0);
    private TouchFocusListener touchFocusListener;
    /**
     * Set when a stroke adds a segment or the mask is cleared; isDirty reports it.
     */
    private boolean dirty;

    public MaskPreview(Context context) {
        super(context);
        this.context = context;
    }

    public MaskPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MaskPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setTouchFocusListener(TouchFocusListener touchFocusListener) {
        this.touchFocusListener = touchFocusListener;
    }

    /**
     * Fills both layers with the transparent clearColor in SRC mode, which replaces pixels instead
     * of blending, so committed strokes and the displayed mask are both wiped and the open path is
     * dropped. Uses the layer canvases, so initLayers must have run.
     */
    public void clearMask() {
        Paint eraser = new Paint();
        eraser.setColor(clearColor);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        maskCanvas.drawRect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight(), eraser);
        eraserCanvas.drawRect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight(), eraser);
        path.reset();
        invalidate();
        dirty = true;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Returns a black-and-white copy of the mask paired with the live mask layer. Both paints draw
     * in SRC mode, so stroke interiors hold exactly brushColor and erased or untouched pixels hold
     * exactly clearColor; the loop maps these to white and black. Any other pixel, such as an
     * antialiased edge, becomes white with its alpha scaled by 255 / 127, so alpha 64 becomes 128,
     * and shows as gray once drawn over the black background.
     */
    public Pair<Bitmap, Bitmap> getMaskBitmaps() {
        Bitmap newBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(newBitmap);
        maskCanvas.drawARGB(255, 0, 0, 0); // make background black

        int[] argb = new int[maskBitmap.getHeight() * maskBitmap.getWidth()];
        int alpha = Color.alpha(brushColor);
        int red = Color.red(brushColor);
        int green = Color.green(brushColor);
        int blue = Color.blue(brushColor);

        maskBitmap.getPixels(argb, 0, maskBitmap.getWidth(), 0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
        // make transparent: black
        // make brushColor : white
        // make other color: sketch
        for (int i = 0; i < argb.length; i++) {
            if (argb[i] == clearColor) {
                argb[i] = Color.BLACK;
            } else if (argb[i] == brushColor) {
                argb[i] = Color.WHITE;
            } else {
                int _a = Color.alpha(argb[i]);
                int _r = Color.red(argb[i]);
                int _g = Color.green(argb[i]);
                int _b = Color.blue(argb[i]);
                _r = (int) (_r * 255f / red);
                _g = (int) (255f * _g / green);
                _b = (int) (255f * _b / blue);
                _a = (int) (_a * 255f / alpha);
                argb[i] = Color.argb(_a, 255, 255, 255);
            }
        }
        Bitmap sketch = Bitmap.createBitmap(argb, maskBitmap.getWidth(), maskBitmap.getWidth(), Bitmap.Config.ARGB_8888);
        maskCanvas.drawBitmap(sketch, 0, 0, new Paint());
        return Pair.create(newBitmap, maskBitmap);
    }

    // the mask activity's names for the two above
    public Pair<Bitmap, Bitmap> createMaskPair() {
        return getMaskBitmaps();
    }

    public void clear() {
        clearMask();
    }

    /* base image around the given view point, dimmed, with the mask drawn on top */
    public Bitmap getSnapshotBitmap(int centerX, int centerY, int newWidth, int newHeight, float zoom) {
        Log.d("test", "getSnapshotBitmap centerX = " + centerX + ", centerY = " + centerY + ", width = " + newWidth + ", height = " + newHeight + ", mMoveOffsetX = " + offsetX
                + ", mMoveOffsetY = " + offsetY);

        // Converts the view point to base pixels with (center - offset) / scale and takes a window
        // of newWidth / zoom / scale base pixels around it. For example, newWidth 200, zoom 2 and
        // scale 2 give a 50 px window, so the output magnifies the on-screen image by zoom.
        final int captureW = (int) Math.ceil(newWidth / zoom / scale);
        final int captureH = (int) Math.ceil(newHeight / zoom / scale);
        final int left = (int) ((centerX - offsetX) / scale) - captureW / 2;
        final int top = (int) ((centerY - offsetY) / scale) - captureH / 2;

        // Clips the window to the image: a negative left edge shifts the copy right by that amount
        // and narrows it, and a window past the right edge is narrowed; top and bottom work the
        // same way. The capture keeps the full window size, so clipped parts stay transparent.
        int _x = left, _y = top, _width = captureW, _height = captureH, _destX = 0, _destY = 0;
        if (_x < 0) {
            _destX = Math.abs(_x);
            _x = 0;
            _width -= _destX;
        } else if (_x + captureW > baseBitmap.getWidth()) {
            _width = baseBitmap.getWidth() - _x;
        }
        if (_y < 0) {
            _destY = Math.abs(_y);
            _y = 0;
            _height -= _destY;
        } else if (_y + captureH > baseBitmap.getHeight()) {
            _height = baseBitmap.getHeight() - _y;
        }

        Log.d("test", "Bitmap width = " + baseBitmap.getWidth() + " x = " + _x + ", width = " + _width);

        Bitmap src1 = Bitmap.createBitmap(captureW, captureH, Bitmap.Config.ARGB_8888);
        Bitmap bmp = Bitmap.createBitmap(baseBitmap, _x, _y, _width, _height);

        Canvas canvas = new Canvas(src1);
        canvas.drawBitmap(bmp, _destX, _destY, new Paint());
        // Scaled without filtering, so enlarged pixels stay sharp.
        Bitmap scaledSrc1 = Bitmap.createScaledBitmap(src1, newWidth, newHeight, false);

        Bitmap src2 = Bitmap.createBitmap((int) (captureW * bitmapRatio), (int) (captureH * bitmapRatio), Bitmap.Config.ARGB_8888);
        // The same window is cut from the mask layer, converted to its pixels by bitmapRatio.
        Bitmap mask = Bitmap.createBitmap(maskBitmap, (int) (_x * bitmapRatio), (int) (_y * bitmapRatio), (int) (_width * bitmapRatio),
                (int) (_height * bitmapRatio));
        canvas = new Canvas(src2);
        canvas.drawBitmap(mask, (_destX * bitmapRatio), (_destY * bitmapRatio), new Paint());

        Bitmap scaledSrc2 = Bitmap.createScaledBitmap(src2, newWidth, newHeight, false);
        Bitmap ret = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        // Composited in the same order as onDraw: base, dimming color, then mask.
        canvas = new Canvas(ret);
        canvas.drawBitmap(scaledSrc1, 0, 0, new Paint());
        canvas.drawColor(overlayColor);
        canvas.drawBitmap(scaledSrc2, 0, 0, new Paint());
        return ret;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Both sides take the smaller measured size, so the view is square like the 512x512 layers
        // and minScale fits the image to it exactly.
        int edge = Math.min(width, height);
        setMeasuredDimension(edge, edge); // make width = height
    }

    public void setImage(Bitmap background, Bitmap overlay) {
        sourceBitmap = null;
        baseBitmap = null;
        maskBitmap = null;
        // Both inputs are resized to 512x512 regardless of aspect ratio, matching the fixed layer
        // size in initLayers, so bitmapRatio comes out as 1. Clearing initialized makes the next
        // onDraw rebuild the layers, zoom limits and paints.
        sourceBitmap = Bitmap.createScaledBitmap(background, 512, 512, true);
        if (overlay != null) {
            overlayBitmap = Bitmap.createScaledBitmap(overlay, 512, 512, true);
        }
        initialized = false;
        invalidate();
    }

    public void setDotRadius(float radius) {
        // dotRadius is the brush width in view pixels; updateStrokeWidth converts it to layer
        // pixels for the current zoom.
        dotRadius = radius;
        Log.d("test", "mDotRadius = " + dotRadius + "strokeWidth = " + dotRadius);
        updateStrokeWidth();
    }

    private void updateStrokeWidth() {
        // Divides the on-screen width by the view-to-layer factor so strokes keep the same
        // on-screen width at any zoom. For example, dotRadius 40 at scale 2 and bitmapRatio 1
        // gives a 20 px stroke in the layer, with a SOLID blur of 20 / blurRadius = 2 px. The
        // paints stay null until initLayers, which calls this again at its end.
        float scale = 1 * this.scale / bitmapRatio; // scaled by the same ratio
        if (drawPaint != null) {
            drawPaint.setStrokeWidth(dotRadius / scale);
            drawPaint.setMaskFilter(new BlurMaskFilter(dotRadius / scale / blurRadius, BlurMaskFilter.Blur.SOLID));
        }
        if (eraserPaint != null)
            eraserPaint.setStrokeWidth(dotRadius / scale);
    }

    public void setDrawOption(DrawOption drawOption) {
        // Chooses the paint that renderPath and commitPath use next.
        this.drawOption = drawOption;
        if (this.drawOption == DrawOption.Draw) {
            currentPaint = drawPaint;
        } else if (this.drawOption == DrawOption.Eraser) {
            currentPaint = eraserPaint;
        }
    }

    /**
     * Builds the layers on the first onDraw after setImage, because the zoom limits depend on the
     * drawn width. minScale fits the 512 px image to the view and maxScale is five times that, so
     * a 1080 px view allows about 2.11 to 10.55.
     */
    private void initLayers(int width, int height) {
        if (initialized || sourceBitmap == null)
            return;
        centerX = width / 2;
        centerY = height / 2;

        path.reset();

        baseBitmap = sourceBitmap;
        maskBitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);

        drawPaint = new Paint();
        drawPaint.setAntiAlias(true);
        drawPaint.setStrokeWidth(dotRadius);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND); // line join
        drawPaint.setStrokeCap(Paint.Cap.ROUND); // dot cap
        // SRC makes a stroke overwrite mask pixels with brushColor instead of stacking, so
        // overlapping strokes keep a single alpha and getMaskBitmaps can match the exact color.
        drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC)); // use SRC
        drawPaint.setColor(brushColor);

        // bitmap that permanently keeps the committed strokes
        eraserBitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        eraserCanvas = new Canvas(eraserBitmap);

        eraserPaint = new Paint();
        eraserPaint.setAntiAlias(true);
        eraserPaint.setStrokeWidth(dotRadius);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND); // line join
        eraserPaint.setStrokeCap(Paint.Cap.ROUND); // dot cap
        eraserPaint.setStrokeCap(Paint.Cap.ROUND); // dot cap
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC)); // use SRC
        // Transparent color drawn in SRC mode, so erasing writes clearColor pixels instead of
        // drawing nothing over them.
        eraserPaint.setColor(clearColor);

        initialized = true;
        currentPaint = drawPaint;

        baseDrawable = new BitmapDrawable(getResources(), baseBitmap);
        baseDrawable.setBounds(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());
        maskDrawable = new BitmapDrawable(getResources(), maskBitmap);
        maskDrawable.setBounds(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());

        minScale = 1f * width / baseBitmap.getWidth();
        maxScale = 5f * width / baseBitmap.getWidth();
        scale = minScale;
        offsetX = 0;
        offsetY = 0;
        bitmapRatio = 1f * maskBitmap.getWidth() / baseBitmap.getWidth(); // bitmap ratio

        if (overlayBitmap != null) {
            // copy mask to eraser & paint
            Paint overlayPaint = new Paint();
            overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            // SRC copies the overlay pixels exactly, including alpha, so those matching brushColor
            // export as white.
            eraserCanvas.drawBitmap(overlayBitmap, 0, 0, overlayPaint);

            renderPath();// need to render path immediately
        }
        // Converts the initial dotRadius to layer pixels now that the paints and scale exist.
        updateStrokeWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.d("test", "onDraw mShowScale = " + scale);
        long start = System.currentTimeMillis();
        // Does the setup work only on the first draw after setImage; later calls return at once.
        initLayers(canvas.getWidth(), canvas.getHeight());

        canvas.save();
        canvas.translate(offsetX, offsetY);
        // Base image mapping: view pixel = offset + base pixel * scale.
        canvas.scale(scale, scale);
        baseDrawable.draw(canvas);
        canvas.restore();

        // Dims the whole view, base included, before the mask is drawn, so the mask itself is not
        // dimmed.
        canvas.drawColor(overlayColor);

        canvas.save();
        canvas.translate(offsetX, offsetY);
        // One mask pixel covers 1 / bitmapRatio base pixels, so this scale lines the mask up with
        // the base drawn above.
        canvas.scale(scale / bitmapRatio, scale / bitmapRatio);
        maskDrawable.draw(canvas);
        canvas.restore();

        Log.d("test", "Total ~ drawTime = " + (System.currentTimeMillis() - start));

        if (touchFocusListener != null) {
            // Posted so the listener runs after this draw completes; it receives the latest touch
            // point in view pixels.
            post(() -> {
                        touchFocusListener.onTouchFocus(centerX, centerY);
                    }
            );
        }
    }

    /**
     * Maps touches to layer pixels as touch / f - offset / f, where f = scale / bitmapRatio. For
     * example, scale 2, bitmapRatio 1, offsetX -200 and a touch at 300 give 150 + 100 = 250.
     * Returns false for actions it ignores, without invalidating.
     */
    private boolean handleDrawTouch(float prevX, float prevY, MotionEvent event) {
        boolean ret = true;

        float scale = 1 * this.scale / bitmapRatio;
        int x = (int) (offsetX / scale);
        int y = (int) (offsetY / scale);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // Starts a new subpath at the down point and keeps the down point in lastX/lastY for
            // the move threshold.
            lastX = centerX;
            lastY = centerY;
            lastDrawX = (int) (centerX / scale - x);
            lastDrawY = (int) (centerY / scale - y);
            path.moveTo(lastDrawX, lastDrawY);
            break;
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
            // A lifted finger commits the stroke into the committed layer.
            finishStroke();
            break;
        case MotionEvent.ACTION_MOVE:
            if (touchMode == 4) {
                // only when move length > 10
                float dx = (lastX - centerX);
                float dy = (lastY - centerY);
                double r = Math.sqrt(dx * dx + dy * dy);
                // Drawing starts only once the finger is more than 10 view px from the down point,
                // so small jitter after touch down does not start a stroke.
                if (r > 10) {
                    touchMode = 5;
                    lastX = prevX;
                    lastY = prevY;
                }
            }
            if (touchMode == 5) {
                lastX = prevX;
                lastY = prevY;
                int drawX = (int) (centerX / scale - x);
                int drawY = (int) (centerY / scale - y);

                float domainGap = Math.abs(drawX - lastDrawX);
                float rangeGap = Math.abs(drawY - lastDrawY);
                // A segment is added only after 3 layer px of movement on either axis. Each quadTo
                // uses the previous point as control and ends at the midpoint, which smooths the
                // line. For example, last (100,100) and new (110,104) give control (100,100) and
                // end (105,102).
                if (domainGap >= 3 || rangeGap >= 3) {
                    float midX = (lastDrawX + drawX) / 2;
                    float midY = (lastDrawY + drawY) / 2;
                    path.quadTo(lastDrawX, lastDrawY, midX, midY);
                    lastDrawX = drawX;
                    lastDrawY = drawY;
                    // Redraws the mask as committed strokes plus the whole path so far, so the
                    // stroke shows before it is committed.
                    if (maskCanvas != null)
                        renderPath();
                    dirty = true;
                }
            }
            break;
        default:
            return false;
        }
        invalidate();
        return ret;
    }

    /**
     * Commits the current stroke into the eraser layer and refreshes the mask layer.
     */
    private void finishStroke() {
        commitPath();
        resetMaskLayer();
        // Resetting after the commit keeps the next stroke from redrawing this one.
        path.reset();
    }

    private void commitPath() {
        // Uses whichever paint is current at commit time, so the whole stroke is committed as
        // either drawing or erasing.
        eraserCanvas.drawPath(path, currentPaint);
    }

    /**
     * Restores the mask layer from the committed strokes and draws the current
     * path on top of it.
     */
    private void renderPath() {
        resetMaskLayer();
        maskCanvas.drawPath(path, currentPaint);
    }

    /**
     * Resets the mask layer to the committed strokes of the eraser layer.
     */
    private void resetMaskLayer() {
        maskCanvas.drawColor(Color.TRANSPARENT);
        Paint bitmapPaint = new Paint();
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        // An SRC copy of the same-sized committed layer replaces every mask pixel, which discards
        // the previously rendered path.
        maskCanvas.drawBitmap(eraserBitmap, 0, 0, bitmapPaint);
    }

    /**
     * Acts only on moves. When two fingers are more than 10 px apart and their spacing changed by
     * over 30 px since the last zoom step, scale is multiplied by the spacing ratio and clamped to
     * minScale..maxScale. Otherwise the move pans by the first pointer's delta. In both cases the
     * offset is clamped.
     */
    private boolean handleZoomOrPan(float prevX, float prevY, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_MOVE:
            double newSpan = getFingerSpacing(event);
            // For example, spacing going from 200 to 260 zooms by 1.3, while a 20 px change is
            // ignored until it grows past 30, because lastSpan is updated only in this branch.
            if (newSpan > 10 && Math.abs(newSpan - lastSpan) > 30) {
                float _scale = scale;

                scale = (float) (newSpan / lastSpan) * scale;

                if (scale > maxScale) {
                    scale = maxScale;
                } else if (scale < minScale) {
                    scale = minScale;
                }

                if (_scale != scale) {
                    updateStrokeWidth(); // update stroke width

                    // Keeps the base pixel under the pinch center fixed: it is found with the old
                    // scale, and the new offset puts it back under the center. For example, center
                    // 300, offset 0 and scale 2 to 3 give pixel 150 and offset 300 - 450 = -150.
                    int _x = (int) ((pinchCenter.x - offsetX) / _scale);
                    int _y = (int) ((pinchCenter.y - offsetY) / _scale);
                    int _dx = 0 - (int) ((_x * scale) - pinchCenter.x);
                    int _dy = 0 - (int) ((_y * scale) - pinchCenter.y);

                    // move offset if exceed edge
                    clampOffset(_dx, _dy);
                }

                lastSpan = newSpan;
            } else {
                float dx = event.getX() - prevX;
                float dy = event.getY() - prevY;

                offsetX += dx;
                offsetY += dy;

                clampOffset(offsetX, offsetY);
            }
            break;
        }
        invalidate();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event moves centerX/centerY to the first pointer and keeps the old value as the
        // previous point for the handlers.
        final float prevX = centerX;
        final float prevY = centerY;
        centerX = event.getX();
        centerY = event.getY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            Log.d("test", "ACTION_DOWN " + event.getPointerCount());
            if (touchMode == 0) {
                touchMode = 4;
            }
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // detect when there are 2 fingers down
            int points = event.getPointerCount();
            Log.d("test", "ACTION_POINTER_DOWN " + points);
            // A second finger more than 10 px away enters pinch mode 2 and saves the pinch center,
            // and a closer one enters mode 1; either way the stroke drawn so far is committed.
            if (points >= 2) {
                lastSpan = getFingerSpacing(event);
                if (lastSpan > 10) {
                    // 2 fingers down, zoom or pan mode
                    setMidPoint(pinchCenter, event); // save center
                    touchMode = 2;
                    finishStroke();
                } else {
                    if (touchMode != 1) {
                        finishStroke();
                    }
                    touchMode = 1;
                }

            } else if (touchMode == 4 || touchMode == 5) {
                // keep drawing mode
            } else {
                // 1 finger down, drawMode
                touchMode = 4;
                finishStroke();
            }
            break;
        }

        Log.d("test", "get Mode - " + touchMode + ", point = " + event.getPointerCount());
        if (touchMode == 4 || touchMode == 5) {
            handleDrawTouch(prevX, prevY, event);
        } else if (touchMode == 1 || touchMode == 2) {
            handleZoomOrPan(prevX, prevY, event);
        }

        // Reset after the handlers, so the up event is still handled by the mode it ends; after a
        // pointer up, moves of the remaining finger are ignored until a new gesture starts.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_POINTER_UP:
            Log.d("test", "ACTION_POINTER_UP ");
            touchMode = 0;
            break;
        case MotionEvent.ACTION_UP:
            Log.d("test", "ACTION_UP ");
            touchMode = 0;
            break;
        }

        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Applies the offset, then pulls it back so the scaled image covers the view. For example, a
     * 1080 px view at scale 4 (a 2048 px image) allows offsetX from -968 to 0.
     */
    private void clampOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
        int _width = (int) (baseBitmap.getWidth() * scale);
        int _height = (int) (baseBitmap.getHeight() * scale);
        if (offsetX + _width < this.getWidth()) {
            offsetX = this.getWidth() - _width;
        } else if (offsetX > 0) {
            offsetX = 0;
        }
        if (offsetY + _height < this.getHeight()) {
            offsetY = this.getHeight() - _height;
        } else if (offsetY > 0) {
            offsetY = 0;
        }
    }

    /**
     * Determine the space between the first two fingers when event has more
     * than two touch points
     */
    private double getFingerSpacing(MotionEvent event) {
        if (event.getPointerCount() >= 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return Math.sqrt(x * x + y * y);
        }
        // Zero for a single pointer, which the callers' greater-than-10 checks treat as no pinch.
        return 0;
    }

    /**
     * Calculate the mid point of the first two fingers
     */
    private void setMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Receives the latest touch position in view pixels after every MaskPreview draw.
     */
    public interface TouchFocusListener {
        void onTouchFocus(float x, float y);
    }
}

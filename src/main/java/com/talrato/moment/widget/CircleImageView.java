package com.talrato.moment.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that draws its bitmap clipped to a circle with a border
 */
public class CircleImageView extends AdaptedImageView {
    private final RectF contentRect = new RectF();
    private final RectF viewRect = new RectF();

    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();

    private Bitmap image;
    private BitmapShader shader;
    private int borderColor = Color.WHITE;
    private float borderWidth = 4.0f;
    private float outerRadius;
    private float innerRadius;

    private int imageWidth, imageHeight;
    private boolean constructed, pendingUpdate;

    public CircleImageView(Context context) {
        this(context, null, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // The base scale type is fixed to CENTER_CROP, the same crop that updateMatrix builds for
        // the circle.
        super.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // updateShader() calls made while the super constructor runs are deferred
        // through the pendingUpdate flag until construction has finished
        constructed = true;
        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null) {
            super.onDraw(canvas); // just draw the default setting
        } else {
            // The border stroke is centered on outerRadius, so a 4 px width reaches 2 px to each
            // side. A 100 x 80 view with a 4 px border gives outerRadius 38 and innerRadius 36, so
            // the border covers 36 to 40 and meets the image edge.
            canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, innerRadius, imagePaint);
            canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, outerRadius, borderPaint);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radii and the matrix depend on the view size, so a new size needs a new shader
        // setup.
        updateShader();
    }

    @Override
    public void setImageBitmap(final Bitmap bm) {
        super.setImageBitmap(bm);
        image = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        super.setImageDrawable(drawable);
        image = drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(final int resId) {
        super.setImageResource(resId);
        // This rereads the drawable that the base class resolved from the resource.
        image = drawableToBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(final Uri uri) {
        super.setImageURI(uri);
        if (uri != null) {
            image = drawableToBitmap(getDrawable());
        } else {
            image = null;
        }
        updateShader();
    }

    /**
     * Set the border color of the circle
     */
    public void setBorderColor(final int color) {
        borderColor = color;
        if (borderPaint != null) {
            borderPaint.setColor(color);
            invalidate();
        }
    }

    /**
     * Set the width of the border in pixels (4 unless set)
     */
    public void setBorderWidth(final int width) {
        borderWidth = width;
        updateShader();
    }

    /**
     * Convert from drawable object to bitmap
     * @param drawable The {@link android.graphics.drawable.Drawable} object
     * @return The corresponding bitmap, or <b>null</b> if conversion fails
     */
    private Bitmap drawableToBitmap(final Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                try {
                    if (drawable instanceof ColorDrawable) {
                        // The single color used as a fill color
                        bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
                    } else {
                        // A drawable without an intrinsic size reports -1 here, and createBitmap
                        // throws. The catch then returns null, and onDraw uses the default
                        // drawing.
                        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    }

                    final Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                } catch (Exception e) {
                    e.printStackTrace();
                    bitmap = null;
                }
            }
        }

        return bitmap;
    }

    private void updateShader() {
        if (!constructed) {
            pendingUpdate = true;
            return;
        } else if (getWidth() == 0 && getHeight() == 0) {
            return;
        }

        if (image == null) {
            // With no bitmap, onDraw falls back to the base drawing.
            invalidate();
            return;
        }

        shader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        imageWidth = image.getWidth();
        imageHeight = image.getHeight();

        viewRect.set(0, 0, getWidth(), getHeight());

        outerRadius = Math.min((viewRect.height() - borderWidth) / 2.0f, (viewRect.width() - borderWidth) / 2.0f);

        contentRect.set(viewRect);
        // The image circle sits one border width inside each view edge.
        contentRect.inset(borderWidth, borderWidth);

        innerRadius = Math.min(contentRect.height() / 2.0f, contentRect.width() / 2.0f);

        updateMatrix();
        invalidate();
    }

    /**
     * Manipulate the shader matrix to represent the CENTER_CROP scale type
     */
    private void updateMatrix() {
        float scale = 0, dx = 0, dy = 0;
        shaderMatrix.set(null);

        // This compares aspect ratios by cross-multiplying. It is true when the image is
        // relatively wider than the content, so the height is fitted and the width cropped. A 200
        // x 100 image in a 92 x 92 rect gives scale 0.92 and dx -46, which centers the 184 px wide
        // result.
        if (imageWidth * contentRect.height() > contentRect.width() * imageHeight) {
            scale = contentRect.height() / (float) imageHeight;
            dx = (contentRect.width() - imageWidth * scale) * 0.5f;
        } else {
            scale = contentRect.width() / (float) imageWidth;
            dy = (contentRect.height() - imageHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Offsets are rounded to whole pixels and shifted by the content inset.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + contentRect.left, (int) (dy + 0.5f) + contentRect.top);
        shader.setLocalMatrix(shaderMatrix);
    }
}

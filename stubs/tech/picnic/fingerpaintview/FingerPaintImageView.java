// Stand-in for FingerPaintView (tech.picnic.fingerpaintview): an ImageView painted on by finger. In edit
// mode each touch gesture adds a stroke in the current colour and width (a transparent colour erases);
// undo() drops the last stroke and getDrawable() returns the image with the strokes painted on it.
package tech.picnic.fingerpaintview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch events in edit mode build a parallel list of paths and paints, one pair per stroke, which
 * undo trims together. Both onDraw and getDrawable call render, which clears one reused view-sized
 * bitmap, draws the ImageView content into it and then every stroke in order.
 */
public class FingerPaintImageView extends ImageView {
    private final List<Path> paths = new ArrayList<>();
    private final List<Paint> paints = new ArrayList<>();
    private Path current;
    private boolean inEditMode = true;
    private int strokeColor = Color.BLACK;
    private float strokeWidth = 10f;
    private Bitmap buffer;

    public FingerPaintImageView(Context context) {
        super(context);
    }

    public FingerPaintImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInEditMode(boolean inEditMode) {
        this.inEditMode = inEditMode;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public void undo() {
        if (!paths.isEmpty()) {
            paths.remove(paths.size() - 1);
            paints.remove(paints.size() - 1);
            current = null;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inEditMode) {
            return super.onTouchEvent(event);
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Path();
                current.moveTo(x, y);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setColor(strokeColor);
                paint.setStrokeWidth(strokeWidth);
                // SRC replaces the pixels under the stroke, so a transparent colour erases.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                paths.add(current);
                paints.add(paint);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.lineTo(x, y);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    current = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                current = null;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(render(), 0, 0, null);
    }

    @Override
    public Drawable getDrawable() {
        return new BitmapDrawable(getResources(), render());
    }

    /** Draws the image and the strokes into a bitmap of the view's size. */
    private Bitmap render() {
        int width = Math.max(1, getWidth()), height = Math.max(1, getHeight());
        if (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height) {
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        buffer.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(buffer);
        super.onDraw(canvas);
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
        return buffer;
    }
}

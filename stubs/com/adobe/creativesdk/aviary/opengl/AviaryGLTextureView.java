/*
 * Stand-in for the host editor's GL image view, which is not to be had. It shows the image in a
 * plain ImageView, runs render tasks in the background and reports the release of a long press.
 * The stand-in renderer leaves the pixels as they are, so its last render is the shown image.
 */
package com.adobe.creativesdk.aviary.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AviaryGLTextureView extends ImageView {

    /**
     * Told when the image moves in the view.
     */
    public interface a_2 {
        void onImagePositionChange();
    }

    private final List<a_2> positionListeners = new ArrayList<>();
    private OnLongClickListener cancelLongClickListener;
    private boolean longPressed;

    public AviaryGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs the task in the background and hands its result to the action on the scheduler.
     */
    public <T> Subscription submitIfReady(Callable<T> task, Scheduler scheduler, Action1<? super T> action) {
        return Observable.fromCallable(task).subscribeOn(Schedulers.io()).observeOn(scheduler).subscribe(action);
    }

    public void showLastRender() {
        invalidate();
    }

    /**
     * Draws the last render into the bitmap; emits false when there is no bitmap to fill.
     */
    public Observable<Boolean> fillBitmapWithLastCommit(Bitmap bitmap) {
        return Observable.fromCallable(() -> {
            Bitmap shown = shownBitmap();
            if (bitmap == null || shown == null) {
                return false;
            }
            if (bitmap != shown) {
                new Canvas(bitmap).drawBitmap(shown, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
            }
            return true;
        });
    }

    /**
     * The handle under which the renderer knows the shown bitmap; 0 when none is shown.
     */
    public long getMoaGLBitmapPtr() {
        Bitmap shown = shownBitmap();
        return shown == null ? 0 : System.identityHashCode(shown);
    }

    public RectF getBitmapRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }

    /**
     * The stand-in does not zoom, so there is no scaling to turn on or off.
     */
    public void setScaleEnabled(boolean enabled) {
    }

    public void addOnPositionChangeListener(a_2 listener) {
        positionListeners.add(listener);
    }

    public void removeOnPositionChangeListener(a_2 listener) {
        positionListeners.remove(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (a_2 listener : new ArrayList<>(positionListeners)) {
            listener.onImagePositionChange();
        }
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        super.setOnLongClickListener(listener == null ? null : v -> longPressed = listener.onLongClick(v));
    }

    /**
     * Told when a long press that was handled is released.
     */
    public void setOnCancelLongClickListener(OnLongClickListener listener) {
        cancelLongClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (longPressed && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            longPressed = false;
            if (cancelLongClickListener != null) {
                cancelLongClickListener.onLongClick(this);
            }
        }
        return handled;
    }

    private Bitmap shownBitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }
}

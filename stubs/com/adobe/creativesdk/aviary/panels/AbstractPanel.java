/*
 * Stand-in for the host editor's panel base class, which is not to be had. It keeps the panel's
 * lifecycle and the state that the panels read, and hands an applied result to the host.
 */
package com.adobe.creativesdk.aviary.panels;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.android.common.log.LoggerFactory;
import com.adobe.creativesdk.aviary.internal.tracking.AdobeImageAnalyticsTracker;
import com.adobe.creativesdk.aviary.opengl.AviaryGLTextureView;

import java.util.List;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import unnamed.EditorSession;
import unnamed.PanelConfig;

public abstract class AbstractPanel {

    /**
     * A panel that puts a view of its own over the image.
     */
    public interface b {
        View a(LayoutInflater inflater);
    }

    /**
     * How the host receives an applied result: the bitmap, the recorded options and the
     * renderer's actions.
     */
    public interface OnApplyListener {
        void onApply(Bitmap bitmap, Bundle options, List<?> actions);
    }

    public static class PanelSaveState implements Parcelable {
        public boolean c;
        public Bundle d;

        public PanelSaveState() {
        }

        public PanelSaveState(PanelSaveState source) {
            c = source.c;
            d = source.d;
        }

        public PanelSaveState(Parcel in) {
            c = in.readInt() != 0;
            d = in.readBundle(getClass().getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(c ? 1 : 0);
            dest.writeBundle(d);
        }
    }

    protected final AviaryGLTextureView a;
    protected final LoggerFactory.c logger = LoggerFactory.a(getClass().getSimpleName());
    protected Bitmap previewBitmap;
    protected Bitmap e_3;

    private final EditorSession session;
    private final PanelConfig config;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BehaviorSubject<RxAviaryPanelLifecycle.AviaryPanelEvent> lifecycle = BehaviorSubject.create();
    private Bundle options = new Bundle();
    private List<?> actions;
    private View optionsView;
    private View contentView;
    private OnApplyListener listener;
    private boolean active;
    private boolean applyEnabled = true;
    private boolean toolsClosed = true;

    public AbstractPanel(EditorSession session, PanelConfig config) {
        this.session = session;
        this.config = config;
        this.a = session.z();
    }

    /**
     * Host side: adds the panel's views to the host's and runs the panel up to shown.
     */
    public void open(ViewGroup optionsParent, Bitmap bitmap, PanelSaveState state, OnApplyListener listener) {
        this.listener = listener;
        LayoutInflater inflater = LayoutInflater.from(q());
        if (this instanceof b) {
            contentView = ((b) this).a(inflater);
            ((ViewGroup) a.getParent()).addView(contentView);
        }
        optionsView = createContentView(inflater, optionsParent);
        optionsParent.addView(optionsView);
        a(config.labelResId);
        onPanelCreated(bitmap, null, state);
        if (state != null) {
            restoreSaveState(state);
        }
        onPanelShown(state);
        if (contentView != null) {
            contentView.post(() -> a(true));
        }
    }

    /**
     * Host side: the Apply button, which works while no render runs and no tool is open.
     */
    public void apply() {
        if (applyEnabled && toolsClosed) {
            onApplyPressed();
        }
    }

    /**
     * Host side: stops the panel and takes its views away.
     */
    public void close() {
        onPanelStop();
        onDetachViews();
        onPanelDismissed();
    }

    public void onPanelCreated(Bitmap bitmap, Bundle extras, PanelSaveState state) {
        previewBitmap = bitmap;
        lifecycle.onNext(RxAviaryPanelLifecycle.AviaryPanelEvent.CREATE);
    }

    protected void onPanelShown(PanelSaveState state) {
        active = true;
        lifecycle.onNext(RxAviaryPanelLifecycle.AviaryPanelEvent.ACTIVATE);
    }

    public void onPanelStop() {
        active = false;
        lifecycle.onNext(RxAviaryPanelLifecycle.AviaryPanelEvent.DEACTIVATE);
    }

    protected void onDetachViews() {
        ((ViewGroup) optionsView.getParent()).removeView(optionsView);
        if (contentView != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
    }

    public void onPanelDismissed() {
        lifecycle.onNext(RxAviaryPanelLifecycle.AviaryPanelEvent.DESTROY);
    }

    /**
     * Returns whether the panel handled Back; when it did not, the host closes it.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onConfigChanged() {
    }

    public PanelSaveState createSaveState() {
        return new PanelSaveState();
    }

    public void restoreSaveState(PanelSaveState state) {
    }

    public abstract boolean isDirty();

    protected abstract void setDirty(boolean value);

    protected abstract void onApplyPressed();

    protected abstract ViewGroup createContentView(LayoutInflater inflater, ViewGroup parent);

    protected void commitFilters(Bitmap bitmap) {
        listener.onApply(bitmap, options, actions);
    }

    /**
     * Called with true once the panel's own view over the image is shown.
     */
    protected void a(boolean shown) {
    }

    protected Observable<RxAviaryPanelLifecycle.AviaryPanelEvent> lifecycle() {
        return lifecycle.asObservable();
    }

    public Context q() {
        return a.getContext();
    }

    public Handler u() {
        return handler;
    }

    protected View l() {
        return optionsView;
    }

    protected boolean v() {
        return active;
    }

    protected EditorSession I() {
        return session;
    }

    protected PanelConfig r() {
        return config;
    }

    protected AdobeImageAnalyticsTracker H() {
        return AdobeImageAnalyticsTracker.a(q());
    }

    protected AviaryGLTextureView d() {
        return a;
    }

    protected long i() {
        return a.getMoaGLBitmapPtr();
    }

    /**
     * Starts the record of options and actions afresh.
     */
    protected void t() {
        options = new Bundle();
        actions = null;
    }

    /**
     * Shows the image as it was before the panel's changes.
     */
    protected void g() {
        a.setImageBitmap(previewBitmap);
    }

    protected void z() {
        logger.b("progress shown");
    }

    protected void A() {
        logger.b("progress hidden");
    }

    protected void e(boolean enabled) {
        applyEnabled = enabled;
    }

    protected void f(boolean enabled) {
        toolsClosed = enabled;
    }

    protected void a(int titleResId) {
        ((Activity) q()).setTitle(titleResId);
    }

    protected void a(String key, String value) {
        options.putString(key, value);
    }

    protected void b(List<?> actionList) {
        actions = actionList;
    }
}

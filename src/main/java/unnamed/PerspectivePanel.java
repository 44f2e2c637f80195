/*
 * A perspective-correction editor panel with three integer angle settings: horizontal, straighten
 * and vertical. The settings are kept in PerspectiveParams and shown as tool items in a horizontal
 * RecyclerView; tapping one flips the ViewFlipper to an IntensitySliderView. Slider changes write
 * into the params and call applyFilter, which submits a preview MoaGL.executePerspective render.
 * onApplyPressed submits the final render, sizes a bitmap from renderSize and commits it. Only one
 * task is tracked in renderTask, and every submit first cancels the previous one. Panel state
 * survives recreation through the Parcelable PanelState.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.adobe.creativesdk.aviary.AdobeImageEditorActivityAbstract;
import com.adobe.creativesdk.aviary.internal.headless.moa.Moa;
import com.adobe.creativesdk.aviary.internal.headless.moa.MoaGL;
import com.adobe.creativesdk.aviary.opengl.AviaryGLTextureView;
import com.adobe.creativesdk.aviary.panels.AbstractPanel;
import com.adobe.creativesdk.aviary.panels.RxAviaryPanelLifecycle;
import com.adobe.creativesdk.aviary.widget.AdobeGridLinesView;
import com.adobe.creativesdk.aviary.widget.IntensitySliderView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * The slider listener callbacks d, c, a and b, implemented below, route slider events to
 * deselectTool, applyFilter and the grid lines.
 */
public class PerspectivePanel extends EditorPanel implements AviaryGLTextureView.a_2, AbstractPanel.b, IntensitySliderView.a_2 {

    /**
     * Written through setRendering and read when the preview is long-pressed, so g() is skipped
     * while a render is running; volatile keeps the flag visible across threads.
     */
    private volatile boolean rendering = false;

    private PerspectivePanel.ToolAdapter toolAdapter;
    /**
     * Stays -1 until selectTool accepts a position; it is then used as the index into the params
     * for every slider callback.
     */
    private int selectedTool = -1;
    /**
     * The selected tool's value at the moment it was selected, so deselectTool can put it back on
     * cancel.
     */
    private int originalValue = 0;
    private int defaultTitle;
    private int accentColor;
    private View contentView;
    private RecyclerView recyclerView;
    private ViewFlipper viewFlipper;
    private IntensitySliderView intensitySlider;

    private Subscription renderTask;
    private AdobeGridLinesView gridLines;

    /**
     * Backs isDirty and setDirty in place of the inherited dirty handling.
     */
    private boolean filterApplied;

    /**
     * Passed to the final MoaGL.executePerspective call, then read as width and height for the
     * result bitmap in onPerspectiveComplete.
     */
    private final int[] renderSize = new int[2];


    public PerspectivePanel(EditorSession editor, PanelConfig configuration) {
        super(editor, configuration);
        defaultTitle = configuration.labelResId;

        // When I().c() is false, accentColor stays 0, and onPanelShown later resolves it from the
        // theme's colorAccent.
        if (I().c()) {
            accentColor = editor.getColor(0);
        }
    }

    @Override
    public AbstractPanel.PanelSaveState createSaveState() {
        // Stores the flipper page, the selected tool, its value at selection, the slider progress
        // and the first visible item. params is the adapter's own object, not a copy.
        final PanelState panelState = new PanelState(super.createSaveState());
        panelState.displayedChild = viewFlipper.getDisplayedChild();
        panelState.selectedToolIndex = selectedTool;
        panelState.selectedValue = originalValue;
        panelState.progress = intensitySlider.getProgress();
        panelState.scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        panelState.params = toolAdapter.params;
        panelState.d = null;
        panelState.c = false;
        return panelState;
    }

    @Override
    public void restoreSaveState(final PanelSaveState state) {
        super.restoreSaveState(state);

        t();
        setDirty(false);

        // Views and the adapter are rebuilt from PanelState only; selection fields are restored
        // only when the slider page (child 1) was showing.
        if (PanelState.class.isInstance(state)) {
            PanelState panelState = (PanelState) state;
            // The adapter is recreated around the restored params, so items whose value is nonzero
            // are highlighted again.
            toolAdapter = new ToolAdapter(this, panelState.params, accentColor);
            toolAdapter.subscribeDeactivate(this, position -> selectTool(position));
            recyclerView.setAdapter(toolAdapter);
            if (panelState.displayedChild == 1) {
                // Turning off first-view animation shows the slider page at once instead of
                // animating into it.
                viewFlipper.setAnimateFirstView(false);
                viewFlipper.setDisplayedChild(1);
                selectedTool = panelState.selectedToolIndex;
                originalValue = panelState.selectedValue;
                intensitySlider.setProgress(panelState.progress);
            }

            recyclerView.getLayoutManager().scrollToPosition(panelState.scrollPosition);
        }
    }

    @Override
    public void onPanelCreated(final Bitmap bitmap, final Bundle extra, final PanelSaveState state) {
        super.onPanelCreated(bitmap, extra, state);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(q(), LinearLayoutManager.HORIZONTAL, false);

        viewFlipper = (ViewFlipper) l().findViewById(R.id.ViewFlipper02);
        recyclerView = (RecyclerView) l().findViewById(R.id.RecyclerView07);
        intensitySlider = (IntensitySliderView) l().findViewById(R.id.IntensitySliderView01);

        // 0 is set as the slider's neutral point, which matches PerspectiveParams treating 0 as
        // "not adjusted".
        intensitySlider.a(-30, 30);
        intensitySlider.setNullValueAt(0);
        intensitySlider.b(-30, 30);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // The content view inflated in a(LayoutInflater) must already exist, and its root must be
        // an AdobeGridLinesView for this cast to succeed.
        gridLines = (AdobeGridLinesView) getContentView();

        //if this is the first launch
        if (null == state) {
            toolAdapter = new ToolAdapter(this, new PerspectiveParams(), accentColor);
            // Tool taps arrive through the adapter's subject, composed with this panel's
            // DEACTIVATE lifecycle transformer.
            toolAdapter.subscribeDeactivate(this, position -> selectToolIndex(position));
            recyclerView.setAdapter(toolAdapter);
        }
    }


    void selectToolIndex(Integer index) {
        selectTool(index);
    }

    @Override
    public boolean onBackPressed() {
        // On the slider page when v() holds, back acts as cancel: a changed value reverts and the
        // tool list returns. Otherwise any pending render is dropped before the base handling.
        if(v() && viewFlipper.getDisplayedChild() == 1) {
            deselectTool(false);
            return true;
        } else {
            cancelPendingTask();
            setRendering(false);
            return super.onBackPressed();
        }
    }

    @Override
    public void onPanelDismissed() {
        cancelPendingTask();
        setRendering(false);
        super.onPanelDismissed();
    }

    @Override
    public boolean isDirty() {
        return filterApplied;
    }

    @Override
    protected void setDirty(final boolean value) {
        filterApplied = value;
    }

    @Override
    protected void onPanelShown(PanelSaveState state) {
        // If a state is given, the selected tool's title is re-shown and applyFilter(false)
        // rebuilds the preview from the restored values. The GL view is then set up for long-press
        // handling with scaling turned off.
        super.onPanelShown(state);

        Context context = q();
        // A fallback for when the constructor left accentColor at 0; it must run before the slider
        // tint is set.
        if (accentColor == 0 && null != context) {
            accentColor = ColorUtils.resolveAttrColor(context, R.attr.colorAccent);
        }

        setDirty(false);

        intensitySlider.setTintColot(accentColor);
        intensitySlider.setOnIntensitySliderListener(this);

        if (null != state) {
            if (selectedTool > -1) {
                a(toolAdapter.getToolTitleRes(selectedTool));
                e(false);
            }
            applyFilter(false);
        }

        a.addOnPositionChangeListener(this);

        AviaryGLTextureView view = I().z();

        view.setScaleEnabled(false);
        view.setLongClickable(true);
        view.setOnCancelLongClickListener(v -> PerspectivePanel.this.onCancelLongPress(v));
        view.setOnLongClickListener(v -> PerspectivePanel.this.onPreviewLongPress(v));
    }

    boolean onCancelLongPress(View view) {
        // Returns false when all values are 0 and the original image was restored, and true when a
        // render was submitted.
        return applyFilter(false);
    }

    boolean onPreviewLongPress(View view) {
        if (!rendering) {
            g();
        }
        return true;
    }


    @Override
    public void onPanelStop() {
        // Undoes what onPanelShown registered: the slider listener, the position listener and both
        // long-press handlers.
        A();
        intensitySlider.setOnIntensitySliderListener(null);
        a.removeOnPositionChangeListener(this);
        final AviaryGLTextureView view = I().z();
        view.setLongClickable(false);
        view.setOnLongClickListener(null);
        view.setOnCancelLongClickListener(null);
        super.onPanelStop();
    }

    @Override
    protected void onApplyPressed() {
        // Any preview task is cancelled first, so the final render cannot race with a preview over
        // renderTask.
        cancelPendingTask();
        Moa.MoaJniIO io = new Moa.MoaJniIO.a_2(q())
                .a(previewBitmap)
                .b();
        renderTask = a.submitIfReady(() -> executePerspective(io), AndroidSchedulers.mainThread(), result -> onPerspectiveComplete(io, result));
    }

    Boolean executePerspective(Moa.MoaJniIO io) throws Exception {
        // The index mapping matches getTools and getToolName: 0 horizontal, 1 straighten, 2
        // vertical. Values are degrees converted to radians, so 30 becomes about 0.5236. The copy
        // snapshots values that the slider may change meanwhile.
        final int[] params = toolAdapter.params.copyValues();
        double horizontal = params[0];
        double vertical = params[2];
        double straighten = params[1];
        // Unlike executeAdjust, this passes false and the renderSize array.
        return MoaGL.executePerspective(io, a.getMoaGLBitmapPtr(), Math.toRadians(horizontal), Math.toRadians(vertical), Math.toRadians(straighten), false, renderSize);
    }

    void onPerspectiveComplete(Moa.MoaJniIO io, Boolean result) {
        // Work happens only when v() holds; renderTask is also cleared only in that case.
        logger.b("task completed: %d - %d", renderSize[0], renderSize[1]);
        if (v()) {
            if(result) {
                b(io.getActionList());
                a.showLastRender();
                // The result bitmap takes its size from renderSize as filled by the render and its
                // config from previewBitmap.
                e_3 = Bitmap.createBitmap(renderSize[0], renderSize[1], previewBitmap.getConfig());
                commitFilters(e_3);
            } else {
                logger.e("ops, something went wrong. MoaGL.executePerspective returned false");
                Toast.makeText(q(), "Ops, something went wrong", Toast.LENGTH_SHORT).show();
                // On failure a toast is shown and the commit still goes ahead with a null
                // destination.
                commitFilters(null);
            }
            renderTask = null;
        }
    }

    @Override
    protected void commitFilters(final Bitmap destination) {
        // Records a name/value pair for every nonzero setting; for example {12, 0, -5} records
        // horizontal "12" and vertical "-5", while straighten is skipped.
        int[] params = toolAdapter.params.copyValues();
        for (int i = 0; i < params.length; i++) {
            if (toolAdapter.params.isAdjusted(i)) {
                a(toolAdapter.params.getToolName(i), String.valueOf(params[i]));
            }
        }
        // The base commitFilters runs only after fillBitmapWithLastCommit emits, delivered on the
        // main thread.
        a.fillBitmapWithLastCommit(destination).observeOn(AndroidSchedulers.mainThread()).subscribe(filled -> onFillComplete(destination, filled));
    }

    void onFillComplete(Bitmap destination, Boolean result) {
        // The fill result is ignored; the base commit runs either way.
        super.commitFilters(destination);
    }

    @Override
    protected void a(boolean show) {
        // Only the show case does anything: the grid is fitted to the image's bitmap rect from
        // d(); false leaves the grid untouched.
        if (show) {
            final RectF imageRect = d().getBitmapRect();
            logger.b("rect: %s", imageRect);
            gridLines.setGridSize(imageRect);
            gridLines.a(1500L);
        }
    }

    private void deselectTool(boolean confirm) {
        logger.c("onToolDeselected: %b", confirm);
        // Acts only when the slider page is showing, so repeated calls are no-ops.
        if (viewFlipper.getDisplayedChild() != 0) {
            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(q(), R.anim.com_adobe_image_adjust_scale_in));
            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(q(), R.anim.com_adobe_image_adjust_slide_out_bottom));
            viewFlipper.setDisplayedChild(0);
            f(true);
            // Reverting happens only on cancel and only when the value moved. Example: selected at
            // 0, dragged to 12, cancelled: the value is set back to 0 and applyFilter then
            // restores the original image if all values are 0.
            boolean applyOriginalOnCancel = !confirm && toolAdapter.params.getValue(selectedTool) != originalValue;
            if (applyOriginalOnCancel) {
                toolAdapter.params.setValue(selectedTool, originalValue);
                applyFilter(false);
            }
            // Refreshes this item's highlight, which depends on whether its value is nonzero.
            toolAdapter.notifyItemChanged(selectedTool);

            a(defaultTitle);
        }
    }

    /**
     * Returns whether a task was pending; the callers ignore this result.
     */
    private boolean cancelPendingTask() {
        if (null != renderTask) {
            renderTask.unsubscribe();
            renderTask = null;
            return true;
        }
        return false;
    }

    public void setRendering(boolean value) {
        logger.a("setIsRendering: %b", value);
        rendering = value;
    }

    private boolean applyFilter(boolean isPreview) {
        logger.a("applyFilter. isPreview: %b", isPreview);
        cancelPendingTask();
        // With no nonzero value there is nothing to render, so the original image is restored and
        // no task is submitted.
        if (!toolAdapter.params.hasAdjustments()) {
            restoreOriginalImage();
            return false;
        }
        // The rendering flag is set before submitting and cleared only by a non-preview
        // completion, restoreOriginalImage, back or dismiss.
        setRendering(true);
        e(false);
        z();
        Moa.MoaJniIO io = new Moa.MoaJniIO.a_2(q())
                .a(previewBitmap)
                .b();
        renderTask = a.submitIfReady(() -> executeAdjust(io), AndroidSchedulers.mainThread(), result -> onAdjustComplete(isPreview, result));
        // Always true at this point, since the all-zero case returned above.
        setDirty(toolAdapter.params.hasAdjustments());
        return true;
    }
    Boolean executeAdjust(Moa.MoaJniIO io) throws Exception {
        logger.b("executeAdjust on %x", i());
        // Same angle mapping as executePerspective, but passes true and no size array.
        int[] params = toolAdapter.params.copyValues();
        double horizontal = params[0];
        double vertical = params[2];
        double straighten = params[1];
        return MoaGL.executePerspective(io, a.getMoaGLBitmapPtr(), Math.toRadians(horizontal), Math.toRadians(vertical), Math.toRadians(straighten), true, null);
    }

    void onAdjustComplete(boolean isPreview, Boolean result) {
        logger.b("task completed");
        if (v()) {
            // The last render is shown only on success. A preview completion leaves the rendering
            // flag and the other state as they are, because a final applyFilter(false) follows
            // when tracking stops.
            if (result) {
                a.showLastRender();
            }
            if (!isPreview) {
                A();
                setRendering(false);
                e(true);
            }
            renderTask = null;
        }
    }

    private void restoreOriginalImage() {
        logger.b("onRestoreOriginalImage");
        g();
        A();
        setDirty(false);
        setRendering(false);
        e(true);
    }

    @Override
    protected void onDetachViews() {
        super.onDetachViews();
        recyclerView.setAdapter(null);
    }

    @Override
    protected ViewGroup createContentView(final LayoutInflater inflater, final ViewGroup parent) {
        return (ViewGroup) inflater.inflate(R.layout.com_adobe_image_bottombar_panel_adjust, parent, false);
    }

    private void selectTool(int position) {
        logger.c("onToolSelected: %d", position);
        if(v()) {
            // Out-of-range positions, including -1 from an item that is no longer bound, and taps
            // while the slider page is already showing are ignored.
            if (position >= 0 && position < toolAdapter.params.size() && viewFlipper.getDisplayedChild() != 1) {
                selectedTool = position;
                // Captured before any slider change, so cancel can revert to it.
                originalValue = toolAdapter.params.getValue(position);
                viewFlipper.setDisplayedChild(1);
                a(toolAdapter.getToolTitleRes(position));
                f(false);

                // Tracker
                H().a(r().name().toLowerCase(Locale.US) + ": option_selected",
                        "name", toolAdapter.params.getToolName(position));


                // The slider starts at the tool's stored value, for example -5 if straighten was
                // set earlier.
                int progress = toolAdapter.params.getValue(position);
                intensitySlider.setProgress(progress);
            }
        }
    }

    @Override
    public void d(IntensitySliderView v) {
        deselectTool(false);
    }

    @Override
    public void c(IntensitySliderView v) {
        deselectTool(true);
    }

    @Override
    public void a(IntensitySliderView v, int newValue, boolean fromUser) {
        // The value is always stored, but a preview is rendered only for user changes while no
        // task is pending; changes in between are picked up by the final applyFilter in b.
        toolAdapter.params.setValue(selectedTool, newValue);
        if (renderTask == null && fromUser) {
            applyFilter(true);
        }
    }

    @Override
    public void a(IntensitySliderView v) {
        gridLines.a(0L);
    }

    @Override
    public void b(IntensitySliderView v) {
        int progress = intensitySlider.getProgress();
        logger.c("onProgressStopTracking: %d", progress);
        toolAdapter.params.setValue(selectedTool, progress);
        toolAdapter.notifyItemChanged(selectedTool);
        applyFilter(false);
        gridLines.b(1500L);
    }

    @Override
    public View a(final LayoutInflater inflater) {
        // Inflated without a parent and cached for getContentView, which onPanelCreated casts to
        // AdobeGridLinesView.
        contentView = inflater.inflate(R.layout.com_adobe_image_editor_content_perspective, null);
        return contentView;
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    public void onImagePositionChange() {
        logger.c("onImagePositionChange");
    }

    /**
     * One item per tool pair of icon and label resource; items with a nonzero value are tinted
     * with selectedColor. Clicks are delayed through the panel handler and then emitted on
     * selectionSubject.
     */
    static final class ToolAdapter extends RecyclerView.Adapter<ToolViewHolder> {

        /**
         * Emits adapter positions; the panel subscribes right after constructing the adapter.
         */
        private final PublishSubject<Integer> selectionSubject;
        private final Context context;
        private final Handler handler;
        private final PerspectiveParams params;
        private final List<Pair<Integer, Integer>> tools;
        /**
         * Captured from the first created holder's label and reused to reset rows that are not
         * adjusted.
         */
        private ColorStateList textColors = null;
        private int selectedColor;

        private ToolAdapter(final AbstractPanel panel, final PerspectiveParams params, final int accentColor) {
            this.selectionSubject = PublishSubject.create();
            this.params = params;
            // Item positions equal parameter indices because getTools lists the tools in value
            // order.
            this.tools = Arrays.asList(params.getTools());
            this.context = panel.q();
            this.handler = panel.u();
            this.selectedColor = accentColor;
            // Same theme fallback as the panel, for when the passed accent is 0.
            if (this.selectedColor == 0) {
                this.selectedColor = ColorUtils.resolveAttrColor(context, R.attr.colorAccent);
            }
            // The stable id is the position, which is valid because the tool list never changes.
            setHasStableIds(true);
        }

        protected void subscribeDeactivate(PanelLifecycleTransformer panelLifecycleTransformer, Action1<Integer> handler) {
            selectionSubject.compose(panelLifecycleTransformer.transformerFor(RxAviaryPanelLifecycle.AviaryPanelEvent.DEACTIVATE))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(handler);
        }

        @Override
        public ToolViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View view = LayoutInflater.from(context).inflate(R.layout.com_adobe_image_bottombar_panel_item_adjust, parent, false);
            int width = AdobeImageEditorActivityAbstract.a_2.a(context);
            // Each item gets its width from AdobeImageEditorActivityAbstract.a_2.a(context) and
            // fills the parent's height.
            view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            final ToolViewHolder viewHolder = new ToolViewHolder(view);
            view.setOnClickListener(v -> onItemClick(viewHolder, v));
            if (null == textColors) {
                textColors = viewHolder.label.getTextColors();
            }
            return viewHolder;
        }

        void onItemClick(ToolViewHolder viewHolder, View v) {
            // Without a handler, clicks are dropped.
            if (null != handler) {
                // The position is read only when the 200 delay ends; if the holder is unbound by
                // then it is RecyclerView.NO_POSITION (-1), which selectTool rejects.
                handler.postDelayed(() -> notifyItemSelected(viewHolder), 200);
            }
        }

        void notifyItemSelected(ToolViewHolder viewHolder) {
            selectionSubject.onNext(viewHolder.getAdapterPosition());
        }

        @Override
        public void onBindViewHolder(final ToolViewHolder holder, final int position) {
            final Pair<Integer, Integer> item = tools.get(position);
            final boolean adjusted = params.isAdjusted(position);

            holder.label.setText(item.second);
            holder.icon.setImageResource(item.first);
            // Holders are recycled, so any tint from an earlier binding is cleared before the
            // adjusted state is applied.
            holder.icon.clearColorFilter();

            if (adjusted) {
                holder.icon.setColorFilter(selectedColor);
                holder.label.setTextColor(selectedColor);
            } else {
                holder.label.setTextColor(textColors);
            }
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return tools.size();
        }

        int getToolTitleRes(int toolIndex) {
            return tools.get(toolIndex).second;
        }
    }

    static class ToolViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        ToolViewHolder(final View iconView) {
            super(iconView);
            icon = (ImageView) iconView.findViewById(R.id.AdobeImageHighlightImageButton11);
            label = (TextView) iconView.findViewById(R.id.AdobeTextView11);
        }
    }

    /**
     * Adds the panel's UI and parameter state to the base save state.
     */
    static class PanelState extends AbstractPanel.PanelSaveState implements Parcelable {
        int displayedChild;
        int selectedToolIndex;
        int selectedValue;
        int progress;
        int scrollPosition;
        public PerspectiveParams params;

        public PanelState(final AbstractPanel.PanelSaveState source) {
            super(source);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            // The write order must match the read order in the Parcel constructor exactly, or
            // fields would be read into the wrong slots.
            dest.writeInt(displayedChild);
            dest.writeInt(selectedToolIndex);
            dest.writeInt(selectedValue);
            dest.writeInt(progress);
            dest.writeInt(scrollPosition);
            dest.writeParcelable(params, flags);
        }

        public PanelState(final Parcel in) {
            super(in);
            displayedChild = in.readInt();
            selectedToolIndex = in.readInt();
            selectedValue = in.readInt();
            progress = in.readInt();
            scrollPosition = in.readInt();
            // Read with the PerspectiveParams class loader so its CREATOR can be found.
            params = in.readParcelable(PerspectiveParams.class.getClassLoader());
        }

        public static final Parcelable.Creator<PanelState> CREATOR = new Parcelable.Creator<PanelState>() {
            @Override
            public PanelState createFromParcel(final Parcel in) {
                return new PanelState(in);
            }

            @Override
            public PanelState[] newArray(final int size) {
                return new PanelState[size];
            }
        };
    }

    /**
     * Three integer angles in degrees, index 0 horizontal, 1 straighten, 2 vertical, with 0
     * meaning no adjustment. It is parcelled as a single int array.
     */
    static class PerspectiveParams implements Parcelable {
        private final int[] values;

        PerspectiveParams() {
            values = new int[]{0, 0, 0};
        }

        protected PerspectiveParams(final Parcel in) {
            this.values = in.createIntArray();
        }

        /**
         * Returns a snapshot, so render tasks do not see later slider writes.
         */
        public int[] copyValues() {
            int[] buffer = new int[values.length];
            System.arraycopy(values, 0, buffer, 0, values.length);
            return buffer;
        }

        /**
         * There is no bounds check: an index outside 0..2, including the unselected -1, throws
         * ArrayIndexOutOfBoundsException.
         */
        public void setValue(final int index, final int value) {
            values[index] = value;
        }

        public int size() {
            return values.length;
        }

        public boolean isAdjusted(final int index) {
            return getValue(index) != 0;
        }

        public int getValue(final int index) {
            return values[index];
        }

        Pair<Integer, Integer>[] getTools() {
            // A new array is built on each call; the order must match getToolName and the angle
            // indices in the render methods.
            return new Pair[]{
                    Pair.create(R.drawable.com_adobe_image_tool_ic_perspective_horizontal, R.string.feather_horizontal),
                    Pair.create(R.drawable.com_adobe_image_tool_ic_perspective_straighten, R.string.feather_straighten),
                    Pair.create(R.drawable.com_adobe_image_tool_ic_perspective_vertical, R.string.feather_vertical)
            };
        }

        String getToolName(int index) {
            String name;

            switch (index) {
                case 0:
                    name = "horizontal";
                    break;
                case 2:
                    name = "vertical";
                    break;
                // Index 1 and any unknown index both give "straighten"; for example, 5 yields
                // "straighten".
                case 1:
                default:
                    name = "straighten";
                    break;
            }

            return name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeIntArray(this.values);
        }

        public boolean hasAdjustments() {
            // Stops at the first nonzero value; {0, 0, 0} gives false and {0, 3, 0} gives true.
            boolean hasAdjustment = false;
            for (int value : values) {
                if (value != 0) {
                    hasAdjustment = true;
                    break;
                }
            }
            return hasAdjustment;
        }

        public static final Parcelable.Creator<PerspectiveParams> CREATOR = new Parcelable.Creator<PerspectiveParams>() {
            @Override
            public PerspectiveParams createFromParcel(final Parcel source) {
                return new PerspectiveParams(source);
            }

            @Override
            public PerspectiveParams[] newArray(final int size) {
                return new PerspectiveParams[size];
            }
        };
    }
}

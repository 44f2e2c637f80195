/*
 * Hosts a bottom-bar panel that adjusts an image along a list of tools, each one an int in
 * AdjustValues where 0 means untouched. Tapping a tool in the RecyclerView flips the ViewFlipper
 * to the slider (child 1), and slider moves write into the shared AdjustValues held by the
 * adapter. applyFilter renders those values through MoaGL.executeAdjust as a subscription in
 * renderTask, and onAdjustCompleted clears it. Quick renders while dragging start only when no
 * render is pending; the stop-tracking callback starts a full render. State survives through
 * AdjustSaveState, which carries the same AdjustValues back into a new adapter.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.adobe.creativesdk.aviary.AdobeImageEditorActivityAbstract;
import com.adobe.creativesdk.aviary.internal.headless.moa.Moa;
import com.adobe.creativesdk.aviary.internal.headless.moa.MoaGL;
import com.adobe.creativesdk.aviary.opengl.AviaryGLTextureView;
import com.adobe.creativesdk.aviary.panels.AbstractPanel;
import com.adobe.creativesdk.aviary.widget.IntensitySliderView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class AdjustPanel extends EditorPanel implements IntensitySliderView.a_2
{

	private AdjustAdapter adapter;
	private RecyclerView _recyclerView;
	private IntensitySliderView _intensitySlider;
	private ViewFlipper _toolFlipper;
	private int _defaultTitle;
	/**
	 * Zero means no tint is set yet; onPanelShown and the adapter then fall back to the theme
	 * accent color.
	 */
	private int _tintColor;

	/**
	 * Backs isDirty; applyFilter sets it true only when some value is nonzero, and
	 * restoreOriginalImage and onPanelShown clear it.
	 */
	private boolean hasChanges;
	/**
	 * Non-null while a render subscription is pending; slider moves use this to skip starting a
	 * second quick render.
	 */
	private Subscription renderTask;

	/**
	 * Volatile flag read by onLongClick; it stays true after a quick render and is cleared only by
	 * a full render, restoring the original, or leaving the panel.
	 */
	private volatile boolean isRendering = false;
	/**
	 * Index of the tool shown on the slider, or -1 before any has been picked.
	 */
	private int _selectedTool = -1;
	/**
	 * Value the tool had when it was selected, so deselectTool can put it back.
	 */
	private int _originalValue = 0;

	public AdjustPanel( final EditorSession session, final PanelConfig config )
	{
		super( session, config );
		_defaultTitle = config.labelResId;
		if ( I().c() )
		{
			_tintColor = session.getColor( 0 );
		}
	}

	@Override
	public AbstractPanel.PanelSaveState createSaveState()
	{
		// toolValues is saved as the adapter's own instance, and flipperChild tells restore
		// whether the slider was open.
		AdjustSaveState out = new AdjustSaveState( super.createSaveState() );
		out.flipperChild = _toolFlipper.getDisplayedChild();
		out.selectedToolIndex = _selectedTool;
		out.selectedValue = _originalValue;
		out.sliderProgress = _intensitySlider.getProgress();
		out.listOffset = ( (LinearLayoutManager) _recyclerView.getLayoutManager() ).findFirstVisibleItemPosition();
		out.toolValues = adapter.toolValues;
		out.d = null;
		out.c = false;
		return out;
	}

	@Override
	public void restoreSaveState( final AbstractPanel.PanelSaveState inState )
	{
		super.restoreSaveState( inState );
		t();
		setDirty( false );

		// Without an AdjustSaveState nothing here sets the adapter.
		if( AdjustSaveState.class.isInstance( inState ) )
		{
			final AdjustSaveState state = (AdjustSaveState) inState;

			// Rebuilds the adapter around the saved values, so the list tints and the next render
			// reflect them.
			adapter = new AdjustAdapter( q(), state.toolValues );
			_recyclerView.setAdapter( adapter );

			// The selection fields and slider progress matter only when the slider was showing;
			// animation is off so the restored view appears without a transition.
			if( state.flipperChild == 1 )
			{
				_toolFlipper.setAnimateFirstView( false );
				_toolFlipper.setDisplayedChild( 1 );

				_selectedTool = state.selectedToolIndex;
				_originalValue = state.selectedValue;
				_intensitySlider.setProgress( state.sliderProgress );
			}
			_recyclerView.getLayoutManager().scrollToPosition( state.listOffset );
		}
	}

	@Override
	public void onPanelCreated( final Bitmap inputBitmap, final Bundle options, final AbstractPanel.PanelSaveState inState)
	{
		super.onPanelCreated( inputBitmap, options, inState );
		final LinearLayoutManager llm = new LinearLayoutManager( q(), LinearLayoutManager.HORIZONTAL, false );
		_toolFlipper = (ViewFlipper) l().findViewById( R.id.ViewFlipper02 );
		_recyclerView = (RecyclerView) l().findViewById( R.id.RecyclerView07 );
		_intensitySlider = (IntensitySliderView) l().findViewById( R.id.IntensitySliderView01 );
		// The slider spans -100 to 100 with its null point at 0, which matches AdjustValues
		// treating 0 as unmodified.
		_intensitySlider.a( -100, 100 );
		_intensitySlider.setNullValueAt( 0 );
		_intensitySlider.b( -100, 100 );
		_recyclerView.setLayoutManager( llm );
		_recyclerView.setHasFixedSize( true );

		// With a saved state, restoreSaveState supplies the adapter instead of a fresh all-zero
		// one.
		if( null == inState )
		{
			adapter = new AdjustAdapter( q(), new AdjustValues() );
			_recyclerView.setAdapter( adapter );
		}
	}

	@Override
	public boolean onBackPressed()
	{
		// While the slider is open, back reverts the tool to its value at selection time and is
		// consumed (returns true). Otherwise the pending render is dropped before the superclass
		// handles back.
		if( v() && _toolFlipper.getDisplayedChild() == 1 )
		{
			deselectTool( false );
		}
		else
		{
			cancelPendingTask();
			setRendering( false );
			return super.onBackPressed();
		}
		return true;
	}

	@Override
	public void onPanelDismissed()
	{
		cancelPendingTask();
		setRendering( false );
		super.onPanelDismissed();
	}

	@Override
	public boolean isDirty()
	{
		return hasChanges;
	}

	@Override
	protected void setDirty( final boolean value )
	{
		hasChanges = value;
	}

	@Override
	protected void onPanelShown( final AbstractPanel.PanelSaveState inState )
	{
		super.onPanelShown( inState );
		final Context context = q();

		// Resolved here only when the constructor did not take a color from the session.
		if ( _tintColor == 0 )
		{
			_tintColor = ColorUtils.resolveAttrColor( context, R.attr.colorAccent );
		}

		setDirty( false );
		_intensitySlider.setTintColot( _tintColor );
		_intensitySlider.setOnIntensitySliderListener( this );

		// After a restore, the image is re-rendered from the restored values; this also resets
		// dirty state through applyFilter.
		if ( null != inState )
		{
			if ( _selectedTool > -1 )
			{
				a( adapter.getToolTitleRes( _selectedTool ) );
				e( false );
			}
			applyFilter( false );
		}

		AviaryGLTextureView view = I().z();
		view.setLongClickable( true );
		view.setOnCancelLongClickListener( this::onCancelLongClick );
		view.setOnLongClickListener( this::onLongClick );
	}

	boolean onCancelLongClick( View view )
	{
		// Ending the long press renders the current values again; the result is whether a render
		// was started.
		return applyFilter( false );
	}

	boolean onLongClick( View view )
	{
		// Ignored while a render is in progress.
		if ( !isRendering )
		{
			g();
		}
		return true;
	}

	@Override
	public void onPanelStop()
	{
		A();

		// Listeners are removed so slider and long-press callbacks no longer reach this panel once
		// it stops.
		_intensitySlider.setOnIntensitySliderListener( null );

		AviaryGLTextureView view = I().z();
		view.setLongClickable( false );
		view.setOnLongClickListener( null );
		view.setOnCancelLongClickListener( null );

		super.onPanelStop();
	}

	@Override
	protected void onApplyPressed()
	{
		commitFilters( previewBitmap );
	}

	@Override
	protected void commitFilters( Bitmap bitmap )
	{
		// Only nonzero values are reported, one key and value string per modified index, before
		// the bitmap fill.
		int[] values = adapter.toolValues.copyValues();
		for ( int i = 0; i < values.length; i++ )
		{
			if ( adapter.toolValues.isModified( i ) )
			{
				a( adapter.toolValues.getToolKey( i ), String.valueOf( values[i] ) );
			}
		}
		a.fillBitmapWithLastCommit( bitmap )
				.observeOn(
						AndroidSchedulers.mainThread() )
				.subscribe( ( rendered ) -> onFilterRendered( bitmap, rendered ) );
	}

	void onFilterRendered( Bitmap bitmap, Boolean rendered )
	{
		// The superclass commit runs after the fill emits on the main thread, whatever the Boolean
		// result.
		super.commitFilters( bitmap );
	}

	private void deselectTool( boolean resetValue )
	{
		logger.c( "onToolDeselected: %b", resetValue );
		if ( _toolFlipper.getDisplayedChild() != 0 )
		{
			_toolFlipper.setInAnimation( AnimationUtils.loadAnimation( q(), R.anim.com_adobe_image_adjust_scale_in ) );
			_toolFlipper.setOutAnimation( AnimationUtils.loadAnimation( q(), R.anim.com_adobe_image_adjust_slide_out_bottom ) );
			_toolFlipper.setDisplayedChild( 0 );

			f( true );

			// resetValue false reverts to _originalValue and re-renders only if the value differs.
			// Example: a tool selected at 0 and dragged to 40 goes back to 0. With true, 40 is
			// kept.
			if ( !resetValue && adapter.toolValues.getValue( _selectedTool ) != _originalValue )
			{
				adapter.toolValues.setValue( _selectedTool, _originalValue );
				applyFilter( false );
			}
			// Rebinding the item updates its tint, which depends on whether the value is now
			// nonzero.
			adapter.notifyItemChanged( _selectedTool );
			a( _defaultTitle );
		}
	}

	/**
	 * Returns true only if a pending render was unsubscribed; clearing the field lets the next
	 * slider move start a render.
	 */
	private boolean cancelPendingTask()
	{
		boolean result = false;

		if ( null != renderTask )
		{
			renderTask.unsubscribe();
			renderTask = null;
			result = true;
		}
		return result;
	}

	public void setRendering( boolean value )
	{
		logger.a( "setIsRendering: %b", value );
		isRendering = value;
	}

	/**
	 * Every call first drops any pending render, so at most one render subscription is held. When
	 * all values are 0 the original image is restored and false is returned; otherwise a render of
	 * previewBitmap is submitted and true is returned. isQuickRender decides whether completion
	 * ends the rendering state.
	 */
	private boolean applyFilter( final boolean isQuickRender )
	{
		logger.a( "applyFilter. isPreview: %b", isQuickRender );
		cancelPendingTask();

		boolean started = false;
		if ( !adapter.toolValues.hasAnyChange() )
		{
			restoreOriginalImage();
		}
		else
		{
			setRendering( true );
			e( false );
			z();

			Moa.MoaJniIO io = new Moa.MoaJniIO.a_2( q() )
					.a( previewBitmap )
					.b();

			renderTask = a.submitIfReady( () -> executeAdjust( io ),
					AndroidSchedulers.mainThread(),
					(result) -> onAdjustCompleted( io, isQuickRender, result ) );

			// Always true on this branch, because hasAnyChange was just checked.
			setDirty( adapter.toolValues.hasAnyChange() );
			started = true;
		}
		return started;
	}

	Boolean executeAdjust( Moa.MoaJniIO io ) throws Exception
	{
		logger.b( "executeAdjust on %x", i() );
		// A copy, so slider writes made during the render do not alter the array passed to the
		// native call.
		final int[] values = adapter.toolValues.copyValues();

		// Arguments follow the native call's order rather than list order, for example index 2
		// (exposure) comes before index 1 (contrast). Reordering descriptors or keys means
		// changing this mapping too.
		return MoaGL.executeAdjust( io,
				i(),
				values[0],
				values[2],
				values[1],
				values[5],
				values[6],
				values[4],
				values[7],
				values[3],
				values[8],
				values[9] );
	}

	void onAdjustCompleted( Moa.MoaJniIO io, boolean isPreview, Boolean result )
	{
		logger.b( "task completed" );
		// Nothing is applied if the v() check fails; renderTask is then left as it is.
		if ( v() )
		{
			if ( result )
			{
				b( io.getActionList() );
				a.showLastRender();
			}

			// Quick renders leave the rendering flag set and skip the completion steps, so a drag
			// does not toggle UI state on every frame.
			if ( !isPreview )
			{
				A();
				setRendering( false );
				e( true );
			}

			// Clearing this lets the next user slider move start another quick render.
			renderTask = null;
		}
	}

	@Override
	public void onConfigChanged()
	{
		super.onConfigChanged();
		// Re-renders the current values after the configuration change.
		applyFilter( false );
	}

	private void restoreOriginalImage()
	{
		logger.b( "onRestoreOriginalImage" );
		g();
		setDirty( false );
		setRendering( false );
		e( true );
	}

	@Override
	protected void onDetachViews()
	{
		super.onDetachViews();
		_recyclerView.setAdapter( null );
	}

	@Override
	protected ViewGroup createContentView( LayoutInflater layoutInflater, ViewGroup container )
	{
		return (ViewGroup) layoutInflater.inflate( R.layout.com_adobe_image_bottombar_panel_adjust, container, false );
	}

	private void selectTool( int position )
	{
		logger.c( "onToolSelected: %d", position );
		// Rejects out-of-range positions, including -1 from getAdapterPosition when a holder no
		// longer has a position.
		if ( ( position < 0 ) || ( position >= adapter.toolValues.getValueCount() ) )
		{
			return;
		}

		// A tap while the slider is already showing is ignored, so _originalValue is not
		// overwritten mid-edit.
		if ( _toolFlipper.getDisplayedChild() != 1 )
		{
			_selectedTool = position;
			_originalValue = adapter.toolValues.getValue( position );
			_toolFlipper.setDisplayedChild( 1 );
			a( adapter.getToolTitleRes( position ) );

			f( false );

			// Lowercased with Locale.US so the event name does not change with the device locale.
			H().a( r().name().toLowerCase( Locale.US ) + ": option_selected", "name", adapter.toolValues.getToolKey( position ) );

			final int value = adapter.toolValues.getValue( position );
			_intensitySlider.setProgress( value );
		}
	}

	@Override
	public void d( IntensitySliderView sender )
	{
		// Reverts the selected tool to its value at selection time.
		deselectTool( false );
	}

	@Override
	public void c( IntensitySliderView sender )
	{
		// Keeps the value the slider left.
		deselectTool( true );
	}

	@Override
	public void a( IntensitySliderView sender, int value, boolean fromUser )
	{
		// Every move is stored, but a quick render starts only for user moves when none is
		// pending; moves that arrive during a render are picked up by the next render.
		adapter.toolValues.setValue( _selectedTool, value );
		if ( null == renderTask && fromUser )
		{
			applyFilter( true );
		}
	}

	@Override
	public void a( IntensitySliderView sender )
	{
	}

	/**
	 * Stores the final progress, refreshes the item tint and starts a full render, which ends the
	 * rendering state when it completes.
	 */
	@Override
	public void b( IntensitySliderView sender )
	{
		final int progress = _intensitySlider.getProgress();
		logger.c( "onProgressStopTracking: %d", progress );
		adapter.toolValues.setValue( _selectedTool, progress );
		adapter.notifyItemChanged( _selectedTool );
		applyFilter( false );
	}

	static class ToolViewHolder extends RecyclerView.ViewHolder
	{
		final ImageView icon;
		final TextView label;

		ToolViewHolder( View view )
		{
			super( view );
			icon = (ImageView) view.findViewById( R.id.AdobeImageHighlightImageButton11 );
			label = (TextView) view.findViewById( R.id.AdobeTextView11 );
		}
	}

	final class AdjustAdapter extends RecyclerView.Adapter<ToolViewHolder>
	{
		private final List<Pair<Integer, Integer>> toolDefs;
		private final Context context;
		private final AdjustValues toolValues;
		private int selectedColor;
		private ColorStateList textColors = null;

		private AdjustAdapter( Context context, AdjustValues values )
		{
			toolValues = values;
			toolDefs = Arrays.asList( values.getToolDescriptors() );
			this.context = context;
			// Resolved once, when the adapter is built.
			selectedColor = _tintColor == 0 ? ColorUtils.resolveAttrColor( context, R.attr.colorAccent ) : _tintColor;

			// Item ids equal positions, which holds because the descriptor list never changes.
			setHasStableIds( true );
		}

		@Override
		public long getItemId( int position )
		{
			return position;
		}

		@Override
		public ToolViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
		{
			final View view = LayoutInflater.from( context ).inflate( R.layout.com_adobe_image_bottombar_panel_item_adjust, parent, false );
			int size = AdobeImageEditorActivityAbstract.a_2.a( AdjustPanel.this.q() );
			view.setLayoutParams( new ViewGroup.LayoutParams( size, ViewGroup.LayoutParams.MATCH_PARENT ) );
			final ToolViewHolder holder = new ToolViewHolder( view );

			// Selection is posted 200 ms later through the panel handler rather than run inside
			// the click.
			view.setOnClickListener( ( v ) -> scheduleSelect( holder, v) );

			// The first holder's default label colors are kept so recycled items can be reset
			// after being tinted.
			if ( null == textColors )
			{
				textColors = holder.label.getTextColors();
			}

			return holder;
		}

		void scheduleSelect( ToolViewHolder holder, View v )
		{
			Handler panelHandler = AdjustPanel.this.u();
			if ( null != panelHandler )
			{
				// If the handler is null the tap is dropped.
				panelHandler.postDelayed( () -> selectItem( holder ), 200 );
			}
		}

		void selectItem( ToolViewHolder holder )
		{
			// The position is read when the delayed post runs, so a holder that lost its position
			// yields -1, which selectTool rejects.
			selectTool( holder.getAdapterPosition() );
		}

		@Override
		public void onBindViewHolder( ToolViewHolder holder, int position )
		{
			final Pair<Integer, Integer> def = toolDefs.get( position );
			final boolean modified = toolValues.isModified( position );

			logger.a( "onBindViewHolder(%d) = %b", position, modified );

			holder.label.setText( def.second );
			holder.icon.setImageResource( def.first );
			// Cleared on every bind because recycled views may still carry a previous item's tint.
			holder.icon.clearColorFilter();

			if ( modified )
			{
				holder.icon.setColorFilter( selectedColor );
				holder.label.setTextColor( selectedColor );
			}
			else
			{
				holder.label.setTextColor( textColors );
			}
		}

		int getToolTitleRes( int position )
		{
			return toolDefs.get( position ).second;
		}

		@Override
		public int getItemCount()
		{
			return toolDefs.size();
		}
	}

	static class AdjustSaveState extends AbstractPanel.PanelSaveState implements android.os.Parcelable
	{
		/**
		 * 1 when the slider was showing, 0 for the tool list.
		 */
		int flipperChild;
		int selectedToolIndex;
		int selectedValue;
		int sliderProgress;
		/**
		 * First visible list position, scrolled back to on restore.
		 */
		int listOffset;
		public AdjustValues toolValues;

		public AdjustSaveState( AbstractPanel.PanelSaveState state )
		{
			super( state );
		}

		public AdjustSaveState( Parcel in )
		{
			// Fields must be read in the same order writeToParcel writes them, after the
			// superclass data.
			super( in );
			flipperChild = in.readInt();
			selectedToolIndex = in.readInt();
			selectedValue = in.readInt();
			sliderProgress = in.readInt();
			listOffset = in.readInt();
			toolValues = in.readParcelable( AdjustValues.class.getClassLoader() );
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel( Parcel dest, int flags )
		{
			super.writeToParcel( dest, flags );
			dest.writeInt( flipperChild );
			dest.writeInt( selectedToolIndex );
			dest.writeInt( selectedValue );
			dest.writeInt( sliderProgress );
			dest.writeInt( listOffset );
			dest.writeParcelable( toolValues, flags );
		}

		public static final Creator<AdjustSaveState> CREATOR = new Creator<AdjustSaveState>()
		{
			public AdjustSaveState createFromParcel( Parcel in )
			{
				return new AdjustSaveState( in );
			}

			public AdjustSaveState[] newArray( int size )
			{
				return new AdjustSaveState[size];
			}
		};
	}

	static class AdjustValues implements android.os.Parcelable
	{
		/**
		 * One int per index; 0 means unmodified. isModified and hasAnyChange both test for
		 * nonzero.
		 */
		private final int[] values;

		AdjustValues()
		{
			// All values start at 0, so a new instance has no changes.
			values = new int[11];
		}

		protected AdjustValues( Parcel in )
		{
			values = in.createIntArray();
		}

		public int[] copyValues()
		{
			int[] copy = new int[values.length];
			System.arraycopy( values, 0, copy, 0, values.length );
			return copy;
		}

		public void setValue( int index, int value )
		{
			values[index] = value;
		}

		public int getValueCount()
		{
			return values.length;
		}

		public boolean isModified( int index )
		{
			return getValue( index ) != 0;
		}

		public int getValue( int index )
		{
			return values[index];
		}

		/**
		 * Each pair is a drawable and a string resource; the list order sets list positions and
		 * must match getToolKey and the executeAdjust argument mapping.
		 */
		Pair<Integer, Integer>[] getToolDescriptors()
		{
			return new Pair[]{
					Pair.create( R.drawable.com_adobe_image_tool_ic_brightness, R.string.feather_brightness ),
					Pair.create( R.drawable.com_adobe_image_tool_ic_contrast, R.string.feather_contrast ),
					Pair.create( R.drawable.com_adobe_image_tool_ic_exposure, R.string.feather_tool_exposure ),
					Pair.create( R.drawable.com_adobe_image_tool_ic_warmth, R.string.feather_tool_temperature ),
					Pair.create( R.drawable.com_adobe_image_tool_ic_saturation, R.string.feather_saturation ),
					Pair.create( R.drawable.com_adobe_image_tool_ic_shadow, R.string.feather_tool_shadow ),
					Pair.create( R.drawable.com_adobe_image_tool_ic_highlight, R.string.feather_tool_highlight ),
					Pair.create( R.drawable.com_adobe_image_tool_ic_vibrance, R.string.feather_tool_vibrance ),
					Pair.create( R.drawable.com_adobe_image_tool_ic_tint, R.string.feather_tool_tint ),
					Pair.create( R.drawable.com_adobe_image_tool_ic_fade, R.string.feather_tool_fade ),
			};
		}

		/**
		 * Maps a list position to the key used in commit data and analytics; any position past 8
		 * yields "fade".
		 */
		String getToolKey( int position )
		{
			String key;
			switch ( position )
			{
				case 0:
					key = "brightness";
					break;
				case 1:
					key = "contrast";
					break;
				case 2:
					key = "exposure";
					break;
				case 3:
					key = "warmth";
					break;
				case 4:
					key = "saturation";
					break;
				case 5:
					key = "shadows";
					break;
				case 6:
					key = "highlights";
					break;
				case 7:
					key = "vibrance";
					break;
				case 8:
					key = "tint";
					break;
				default:
					key = "fade";
					break;
			}
			return key;
		}

		public boolean hasAnyChange()
		{

			for ( int i = 0; i < values.length; i++ )
			{
				if ( values[i] != 0 )
				{
					return true;
				}
			}
			return false;
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel( Parcel dest, int flags )
		{
			// Written as a single int array, read back by createIntArray in the Parcel
			// constructor.
			dest.writeIntArray( values );
		}

		public static final Creator<AdjustValues> CREATOR = new Creator<AdjustValues>()
		{
			public AdjustValues createFromParcel( Parcel in )
			{
				return new AdjustValues( in );
			}

			public AdjustValues[] newArray( int size )
			{
				return new AdjustValues[size];
			}
		};
	}
}

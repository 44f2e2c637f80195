package unnamed;

import com.adobe.creativesdk.aviary.panels.RxAviaryPanelLifecycle;

import rx.Observable;

/**
 * Supplies the stream transformer a panel applies for a given lifecycle event.
 */
public interface PanelLifecycleTransformer
{
	/**
	 * Returns the panel-specific transformation for an event.
	 */
	<T> Observable.Transformer<T, T> transformerFor( RxAviaryPanelLifecycle.AviaryPanelEvent event );
}

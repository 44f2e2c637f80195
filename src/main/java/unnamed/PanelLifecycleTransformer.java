package unnamed;

import com.adobe.creativesdk.aviary.panels.RxAviaryPanelLifecycle;

/**
 * Supplies the stream transformer a panel applies for a given lifecycle event.
 */
public interface PanelLifecycleTransformer
{
	/**
	 * Returns the panel-specific transformation for an event.
	 */
	<T> hbl.c<T, T> transformerFor( RxAviaryPanelLifecycle.AviaryPanelEvent panelState );
}

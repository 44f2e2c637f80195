package unnamed;

import com.adobe.creativesdk.aviary.panels.AbstractPanel;
import com.adobe.creativesdk.aviary.panels.RxAviaryPanelLifecycle;

import rx.Observable;

/**
 * Base of the editor's panels. Streams composed with transformerFor end when the panel's lifecycle
 * reaches the given event.
 */
public abstract class EditorPanel extends AbstractPanel implements PanelLifecycleTransformer {

    public EditorPanel(EditorSession session, PanelConfig config) {
        super(session, config);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Observable.Transformer<T, T> transformerFor(RxAviaryPanelLifecycle.AviaryPanelEvent event) {
        // Builds the transformer from this panel's own lifecycle stream, so each panel's
        // subscriptions end with that panel alone.
        return ObservableMapper.create(lifecycle(), event);
    }
}

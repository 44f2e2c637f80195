package unnamed;

import com.adobe.creativesdk.aviary.panels.RxAviaryPanelLifecycle;

/**
 * Adapts an EventStream conversion to RxAviaryPanelLifecycle.a, binding the fixed source and
 * argument to each incoming stream.
 */
public final class ObservableMapper implements EventStream.Converter {

    private final EventStream source;
    private final Object arg;

    private ObservableMapper(EventStream source, Object arg) {
        this.source = source;
        this.arg = arg;
    }

    public static EventStream.Converter create(EventStream source, Object arg) {
        return new ObservableMapper(source, arg);
    }

    @Override
    public Object convert(Object o) {
        return RxAviaryPanelLifecycle.a(source, arg, (EventStream) o);
    }
}

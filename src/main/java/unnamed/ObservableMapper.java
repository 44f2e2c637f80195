package unnamed;

import com.adobe.creativesdk.aviary.panels.RxAviaryPanelLifecycle;

import rx.Observable;

/**
 * Adapts an Observable transformation to RxAviaryPanelLifecycle.a, binding the fixed source and
 * argument to each incoming stream.
 */
public final class ObservableMapper implements Observable.Transformer {

    private final Observable source;
    private final Object arg;

    private ObservableMapper(Observable source, Object arg) {
        this.source = source;
        this.arg = arg;
    }

    public static Observable.Transformer create(Observable source, Object arg) {
        return new ObservableMapper(source, arg);
    }

    @Override
    public Object call(Object o) {
        return RxAviaryPanelLifecycle.a(source, arg, (Observable) o);
    }
}

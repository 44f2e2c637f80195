/*
 * Wraps one fixed value in a Func1 whose call passes that value together with each incoming
 * argument to RxAviaryPanelLifecycle.a and returns its result.
 */
package unnamed;

import com.adobe.creativesdk.aviary.panels.RxAviaryPanelLifecycle;

import rx.functions.Func1;

public final class LifecycleMapper implements Func1 {
    private final Object value;

    private LifecycleMapper(Object value) {
        this.value = value;
    }

    public static Func1 create(Object value) {
        return new LifecycleMapper(value);
    }

    @Override
    public Object call(Object o) {
        return RxAviaryPanelLifecycle.a(value, o);
    }
}

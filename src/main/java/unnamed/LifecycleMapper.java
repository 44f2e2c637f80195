package unnamed;

import com.adobe.creativesdk.aviary.panels.RxAviaryPanelLifecycle;

/**
 * Adapts a single-value mapping to RxAviaryPanelLifecycle.a, with the value fixed at creation.
 */
public final class LifecycleMapper implements ValueMapper {
    private final Object value;

    private LifecycleMapper(Object value) {
        this.value = value;
    }

    public static ValueMapper create(Object value) {
        return new LifecycleMapper(value);
    }

    @Override
    public Object map(Object o) {
        return RxAviaryPanelLifecycle.a(value, o);
    }
}

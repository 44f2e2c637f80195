/*
 * Stand-in for the host editor's panel lifecycle helpers, which are not to be had.
 */
package com.adobe.creativesdk.aviary.panels;

import rx.Observable;
import unnamed.LifecycleMapper;

public final class RxAviaryPanelLifecycle {

    public enum AviaryPanelEvent {
        CREATE, ACTIVATE, DEACTIVATE, DESTROY
    }

    private RxAviaryPanelLifecycle() {
    }

    /**
     * Whether a lifecycle event is the one that is waited for.
     */
    public static Boolean a(Object event, Object lifecycleEvent) {
        return event.equals(lifecycleEvent);
    }

    /**
     * The source, ended when the lifecycle reaches the event.
     */
    @SuppressWarnings("unchecked")
    public static <T> Observable<T> a(Observable<?> lifecycle, Object event, Observable<T> source) {
        return source.takeUntil(lifecycle.filter(LifecycleMapper.create(event)));
    }
}

/*
 * Process-wide event bus on one PublishSubject: posting hops to the main looper, so subscribers
 * always receive on the main thread whatever thread posted. A subscriber sees only events posted
 * after it subscribes, and ofType filters by class, so every JSContent subscriber gets every
 * JSContent.
 */
package com.zalvitra.yiyuanxing.util;

import android.os.Handler;
import android.os.Looper;

import rx.Observable;
import rx.subjects.PublishSubject;

public class RxBus {
    private static final RxBus DEFAULT = new RxBus();
    private final PublishSubject<Object> bus = PublishSubject.create();

    public static RxBus getDefault() { return DEFAULT; }

    /**
     * Delivery is queued, not immediate, so an event posted from the main thread reaches
     * subscribers only after the current message finishes.
     */
    public void post(Object event) { new Handler(Looper.getMainLooper()).post(() -> bus.onNext(event)); }

    public <T> Observable<T> toObservable(Class<T> eventType) { return bus.ofType(eventType); }
}

/*
 * Publishes app events through one shared serialized subject and lets callers pick them out by
 * class, or by an int code plus class, while keeping their subscriptions grouped per owner.
 * post(event) pushes the object itself, but post(code, event) wraps it in CodedEvent, which only
 * the coded toObservable unwraps. The many alias methods all forward to these few. Since the
 * subject is a PublishSubject, a subscriber sees only events posted after it subscribed. The
 * subscription map is separate from the subject and is guarded by its own lock.
 */
package com.ximalaya.ting.himalaya.rx.bus;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;
import rx.subscriptions.CompositeSubscription;

/**
 * The app's event bus. Events are delivered on the thread that posts them; subscribers that touch
 * views add observeOn(AndroidSchedulers.mainThread()). Events posted with a code reach only the
 * observers of that code. Subscriptions are kept per owner (an activity, fragment or listener)
 * and dropped together by unsubscribe(owner).
 */
public class RxBus {

    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-built instance.
     */
    private static volatile RxBus sInstance;

    /**
     * The SerializedSubject wrapper lets post be called from several threads at once; a bare
     * PublishSubject must not receive concurrent onNext calls.
     */
    private final Subject<Object, Object> mBus = new SerializedSubject<>(PublishSubject.create());

    /**
     * Keyed by the owner's equals and hashCode; each owner and its subscriptions stay referenced
     * here until unsubscribe(owner) removes them.
     */
    private final Map<Object, CompositeSubscription> mSubscriptions = new HashMap<>();

    public static RxBus getInstance() {
        // The first check avoids the lock once the instance exists; the second check, inside the
        // lock, stops two racing threads from each creating one.
        if (sInstance == null) {
            synchronized (RxBus.class) {
                if (sInstance == null) {
                    sInstance = new RxBus();
                }
            }
        }
        return sInstance;
    }

    public static RxBus getDefault() {
        return getInstance();
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    /**
     * Because of the wrapper, toObservable(event.getClass()) does not see coded events; they reach
     * only toObservable(code, type).
     */
    public void post(int code, Object event) {
        mBus.onNext(new CodedEvent(code, event));
    }

    public void postWithCode(int code, Object event) {
        post(code, event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return mBus.ofType(eventType);
    }

    public <T> Observable<T> observe(Class<T> eventType) {
        return toObservable(eventType);
    }

    /** Events posted with this code whose object is of the type (or null). */
    public <T> Observable<T> toObservable(final int code, final Class<T> eventType) {
        // Example: after post(5, "x"), toObservable(5, String.class) emits "x", while
        // toObservable(6, String.class) and toObservable(5, Integer.class) emit nothing.
        return mBus.ofType(CodedEvent.class)
                .filter(new Func1<CodedEvent, Boolean>() {
                    @Override
                    public Boolean call(CodedEvent e) {
                        // isInstance(null) is false, so a null event needs its own clause to pass;
                        // cast(null) then yields null to the subscriber.
                        return e.code == code && (e.event == null || eventType.isInstance(e.event));
                    }
                })
                .map(new Func1<CodedEvent, T>() {
                    @Override
                    public T call(CodedEvent e) {
                        return eventType.cast(e.event);
                    }
                });
    }

    public <T> Observable<T> toObservableWithCode(int code, Class<T> eventType) {
        return toObservable(code, eventType);
    }

    public <T> Observable<T> toObservableByCode(int code, Class<T> eventType) {
        return toObservable(code, eventType);
    }

    public <T> Observable<T> observeEvent(int code, Class<T> eventType) {
        return toObservable(code, eventType);
    }

    /** Keeps the subscription under the owner until unsubscribe(owner). */
    public void addSubscription(Object owner, Subscription subscription) {
        // A null owner or subscription is ignored without error.
        if (owner == null || subscription == null) {
            return;
        }
        synchronized (mSubscriptions) {
            CompositeSubscription group = mSubscriptions.get(owner);
            // The first subscription of an owner creates its group; later ones join the same
            // group.
            if (group == null) {
                group = new CompositeSubscription();
                mSubscriptions.put(owner, group);
            }
            group.add(subscription);
        }
    }

    public void bindSubscription(Object owner, Subscription subscription) {
        addSubscription(owner, subscription);
    }

    public void register(Object owner, Subscription subscription) {
        addSubscription(owner, subscription);
    }

    /** Ends every subscription kept under the owner. */
    public void unsubscribe(Object owner) {
        CompositeSubscription group;
        synchronized (mSubscriptions) {
            // Removed under the lock but ended outside it, so teardown code never runs while the
            // map is locked; the next addSubscription for this owner starts a fresh group.
            group = mSubscriptions.remove(owner);
        }
        if (group != null) {
            group.unsubscribe();
        }
    }

    /**
     * Private, so code outside this class can only get at coded events through toObservable(code,
     * type).
     */
    private static final class CodedEvent {
        final int code;
        final Object event;

        CodedEvent(int code, Object event) {
            this.code = code;
            this.event = event;
        }
    }
}

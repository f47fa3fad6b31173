/*
 * Routes posted objects to observers registered under string keys. post puts an EventTask on the
 * queue of one lazily started daemon EventDispatchThread, which looks up the key's observer list
 * and sends a per-observer copy of the task to mainHandler, so onEvent calls made through that
 * thread run on the main looper. Observers are held by SoftReference, or by StrongHoldReference
 * when isSoftRef is false, and cleared entries are pruned during registration, unregistration and
 * dispatch. Observers under the key "once" are removed after their first dispatch. destroy tears
 * down the thread and the map, and the next post builds a new thread.
 */
package com.elravo.core.bus;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.elravo.core.logs.LoggingCore;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class EventBus {

    /**
     * Process-wide singleton, created on the first getInstance call.
     */
    private static EventBus instance;
    /**
     * Main-looper handler that receives every per-observer task from the dispatch thread; the
     * constructor assigns it, so it exists once getInstance has run.
     */
    private static MainThreadHandler mainHandler;
    /**
     * Maps a key to its observers. Lists are only created in registerObserver, as
     * CopyOnWriteArrayList, which lets the loops remove entries while iterating and lets the
     * dispatch thread cast them.
     */
    private final Map<String, List<Reference<Observer>>> observerMap = new ConcurrentHashMap<>();
    /**
     * Soft references whose observer was collected are enqueued here. post drains it only to log
     * them; the list entries themselves are dropped wherever get() is found to return null.
     */
    private final ReferenceQueue<Observer> referenceQueue = new ReferenceQueue<>();

    /**
     * Created by getDispatcher, started by the first post, and set back to null by destroy.
     */
    private EventDispatchThread dispatcher;

    private EventBus() {
        mainHandler = new MainThreadHandler(Looper.getMainLooper());
    }

    private static void printObservers() {
        LoggingCore.detail("EventBus printObservers");
        LoggingCore.detail("EventBus printObservers ignore");
    }

    private EventDispatchThread getDispatcher() {
        // Double-checked so that concurrent first posts share one thread object.
        if (dispatcher == null) {
            synchronized (this) {
                if (dispatcher == null) {
                    dispatcher = new EventDispatchThread();
                }
            }
        }
        return dispatcher;
    }

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    /**
     * Stops and discards the dispatch thread, then drops all registrations. Setting stopped before
     * interrupt ends the loop: the interrupted take() throws, the catch sets stopped, and the
     * while condition exits. Events still queued are cleared, but messages already sent to
     * mainHandler stay in the main looper's queue.
     */
    public void destroy() {
        // A local copy keeps working on the same thread object while the field is nulled at the
        // end.
        EventDispatchThread dispatcher = this.dispatcher;
        if (dispatcher != null) {
            LoggingCore.detail("EventBus HandOutExecutor destroy");
            dispatcher.stopped = true;
            dispatcher.started = false;
            dispatcher.interrupt();
            if (dispatcher.eventQueue != null) {
                dispatcher.eventQueue.clear();
                dispatcher.eventQueue = null;
            }
            this.dispatcher = null;
        }
        if (observerMap != null) {
            observerMap.clear();
        }
    }

    public void post(Object data) {
        post("default", data);
    }

    public void post(String key, Object data) {
        Reference<? extends Observer> observerRef;
        // Only logs collected observers; this has no effect on the observer lists.
        while ((observerRef = referenceQueue.poll()) != null) {
            LoggingCore.detail("EventBus clearObserverCache: " + observerRef.get());
        }

        // TextUtils.isEmpty also covers null, so both null and "" post to "default".
        if (TextUtils.isEmpty(key)) {
            key = "default";
        }
        EventDispatchThread executor = getDispatcher();
        EventTask event = new EventTask<>(key, data);
        // Starts the thread at most once, checked under the thread's own monitor, because calling
        // start a second time on a Thread throws IllegalThreadStateException.
        if (!executor.started) {
            synchronized (executor) {
                if (!executor.started) {
                    executor.started = true;
                    executor.start();
                }
            }
        }
        LoggingCore.detail("EventBus HandOutExecutor offer: " + event);
        try {
            // add on an unbounded LinkedBlockingQueue does not block. Any exception here,
            // including a queue nulled by a concurrent destroy, is only logged, and the event is
            // dropped.
            executor.eventQueue.add(event);
        } catch (Exception e) {
            LoggingCore.logStacktrace(e);
        }
    }

    public void registerObserver(Observer observer) {
        registerObserver("default", observer);
    }

    public void registerObserver(String key, Observer observer) {
        // Defaults to a soft reference, so an observer with no other strong reference can be
        // collected and silently stop receiving events.
        registerObserver(key, observer, true);
    }


    /**
     * The key is used as given here, whereas post and unregisterObserver map an empty key to
     * "default". Identity (==) decides duplicates, so registering the same instance twice keeps
     * the first entry and its reference kind.
     */
    public void registerObserver(String key, Observer observer, boolean isSoftRef) {
        if (observer == null) {
            return;
        }

        LoggingCore.detail("EventBus registerObserver: " + key + " " + observer);
        List<Reference<Observer>> observerListRef = observerMap.get(key);
        if (observerListRef == null) {
            observerListRef = new CopyOnWriteArrayList<>();
            observerMap.put(key, observerListRef);
        }

        boolean hasObserver = false;
        // Iterates a snapshot, so removing a cleared entry inside the loop is allowed and does not
        // skip elements.
        for (Reference<Observer> ref : observerListRef) {
            if (ref.get() == null) {
                observerListRef.remove(ref);
            } else {
                if (ref.get() == observer) {
                    hasObserver = true;
                }
            }
        }

        if (!hasObserver) {
            // Soft references are tied to referenceQueue so the collector can clear them under
            // memory pressure. StrongHoldReference keeps the observer reachable until it is
            // unregistered.
            observerListRef.add(isSoftRef ? new SoftReference<Observer>(observer, referenceQueue) : new StrongHoldReference<Observer>(observer));
        }
        printObservers();
    }

    /**
     * Observers under "once" get only the next event posted to "once", after which the dispatch
     * thread removes them.
     */
    public void registerOnceObserver(Observer observer) {
        registerObserver("once", observer);
    }

    public void unregisterObserver(Observer observer) {
        unregisterObserver("default", observer);
    }

    /**
     * Removes the whole list for the key, so every observer of that key stops receiving events.
     */
    public void unregisterObserver(String key) {
        LoggingCore.detail("EventBus unregisterObserver: " + key);

        if (TextUtils.isEmpty(key)) {
            key = "default";
        }

        observerMap.remove(key);
    }

    public void unregisterObserver(String key, Observer observer) {
        if (observer == null) {
            return;
        }

        LoggingCore.detail("EventBus unregisterObserver: " + key + " " + observer);

        if (TextUtils.isEmpty(key)) {
            key = "default";
        }
        List<Reference<Observer>> observerListRef = observerMap.get(key);
        if (observerListRef == null) {
            return;
        }

        // Besides removing the given observer, this also prunes cleared entries. The list stays in
        // the map even if it becomes empty.
        for (Reference<Observer> ref : observerListRef) {
            if (ref.get() == null || ref.get() == observer) {
                observerListRef.remove(ref);
            }
        }
        printObservers();
    }

    /**
     * Hands an EventTask over to the main thread.
     */
    private void dispatchTask(EventTask task) {
        // Builds a new InternalHandler on the main looper for each call, using the DEFAULT
        // what-code that InternalHandler.handleMessage expects.
        new InternalHandler(Looper.getMainLooper()).obtainMessage(MainThreadHandler.DEFAULT, task).sendToTarget();
    }

    /**
     * A queue-draining daemon thread with the same shape as EventDispatchThread. Its handOut
     * delivers through dispatchTask and InternalHandler rather than mainHandler.
     */
    private class HandOutExecutor extends Thread {
        private volatile boolean mStop = false;
        private volatile boolean mStarted = false;
        private BlockingQueue<EventTask> mEventTasks;

        public HandOutExecutor() {
            LoggingCore.detail("EventBus HandOutExecutor new");
            setDaemon(true);
            mEventTasks = new LinkedBlockingQueue<>();
        }

        public void execute(EventTask task) {
            if (!mStarted) {
                synchronized (this) {
                    if (!mStarted) {
                        mStarted = true;
                        start();
                    }
                }
            }
            LoggingCore.detail("EventBus HandOutExecutor offer: " + task);
            try {
                mEventTasks.add(task);
            } catch (Exception e) {
                LoggingCore.logStacktrace(e);
            }
        }

        @Override
        public void run() {
            while (!mStop) {
                try {
                    handOut(mEventTasks.take());
                } catch (InterruptedException e) {
                    mStop = true;
                    interrupted();
                    LoggingCore.logStacktrace(e);
                }
            }
        }

        public void destroyInst() {
            LoggingCore.detail("EventBus HandOutExecutor destroy");
            mStop = true;
            mStarted = false;
            interrupt();
            BlockingQueue<EventTask> mEventTasks = this.mEventTasks;
            if (mEventTasks != null) {
                mEventTasks.clear();
                this.mEventTasks = null;
            }
        }

        /**
         * Returns true when the key has no list, and false after dispatching. In the "once" branch
         * every live observer gets one task and every entry is removed.
         */
        private boolean handOut(EventTask task) {
            LoggingCore.detail("EventBus HandOutExecutor handOut: " + task);
            printObservers();
            String mKey = task.mKey;
            CopyOnWriteArrayList<Reference<Observer>> list = (CopyOnWriteArrayList<Reference<Observer>>) observerMap.get(mKey);
            if (list == null) {
                return true;
            }
            if ("once".equals(mKey)) {
                for (Reference<Observer> reference : list) {
                    if (reference.get() == null) {
                        list.remove(reference);
                        continue;
                    }
                    dispatchTask(new EventTask<>(task).addObserver(reference.get()));
                    list.remove(reference);
                }
            } else {
                for (Reference<Observer> reference : list) {
                    if (reference.get() == null) {
                        list.remove(reference);
                        continue;
                    }
                    dispatchTask(new EventTask<>(task).addObserver(reference.get()));
                }
            }
            return false;
        }
    }

    /**
     * Takes posted events off the queue and hands each one, with its observer, to the main thread.
     */
    final class EventDispatchThread extends Thread {
        /**
         * Volatile because posting threads and destroy write these flags while the loop thread
         * reads them.
         */
        volatile boolean stopped = false;
        volatile boolean started = false;
        BlockingQueue<EventTask> eventQueue;

        public EventDispatchThread() {
            LoggingCore.detail("EventBus HandOutExecutor new");
            // A daemon thread does not keep the process from exiting.
            setDaemon(true);
            eventQueue = new LinkedBlockingQueue<>();
        }

        @Override
        public final void run() {
            while (!stopped) {
                try {
                    // take() blocks until an event is available
                    EventTask event = eventQueue.take();
                    LoggingCore.detail("EventBus HandOutExecutor handOut: " + event);
                    printObservers();

                    String key = event.mKey;
                    // The cast holds because lists are only created as CopyOnWriteArrayList. The
                    // loops see a snapshot, so registrations made during a dispatch only affect
                    // later events.
                    CopyOnWriteArrayList<Reference<Observer>> observerListRef = (CopyOnWriteArrayList<Reference<Observer>>) observerMap.get(key);

                    if (observerListRef != null) {
                        // Every entry is removed whether live or cleared, so a "once" registration
                        // fires at most once. Example: with three "once" observers, one of them
                        // collected, two messages are sent and the list ends empty.
                        if ("once".equals(key)) {
                            for (Reference<Observer> ref : observerListRef) {
                                if (ref.get() != null) {
                                    // Each observer needs its own copy because mObserver is
                                    // mutable. A shared task would be overwritten by later
                                    // observers before the main thread handled it.
                                    EventTask observerEvent = new EventTask<>(event);
                                    observerEvent.mObserver = ref.get();
                                    try {
                                        // A failure to send is logged and the loop continues with
                                        // the remaining observers.
                                        mainHandler.obtainMessage(MainThreadHandler.DEFAULT, observerEvent)
                                                .sendToTarget();
                                    } catch (Exception ex) {
                                        LoggingCore.logStacktrace(ex);
                                    }
                                }
                                observerListRef.remove(ref);
                            }

                        } else {
                            // Ordinary keys keep their observers registered after delivery.
                            for (Reference<Observer> ref : observerListRef) {
                                if (ref.get() == null) {
                                    observerListRef.remove(ref);
                                } else {
                                    EventTask observerEvent = new EventTask<>(event);
                                    observerEvent.mObserver = ref.get();
                                    try {
                                        mainHandler.obtainMessage(MainThreadHandler.DEFAULT, observerEvent)
                                                .sendToTarget();
                                    } catch (Exception ex) {
                                        LoggingCore.logStacktrace(ex);
                                    }
                                }
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt, as sent by destroy, ends the loop; interrupted() clears the
                    // thread's interrupt flag.
                    stopped = true;
                    interrupted();
                    LoggingCore.logStacktrace(e);
                }
            }
        }
    }

    /**
     * Runs an EventTask on the thread of its looper.
     */
    private static class InternalHandler extends Handler {

        public InternalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // Only DEFAULT messages run a task; any other what-code is ignored.
            switch (message.what) {
                case MainThreadHandler.DEFAULT:
                    EventTask task = (EventTask) message.obj;
                    task.onEvent();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the main looper and calls observer.onEvent(data) for each EventTask. Events without
     * an observer are skipped.
     */
    final static class MainThreadHandler extends Handler {
        /**
         * The what-code used by both handlers for event messages.
         */
        final static int DEFAULT = 1;

        public MainThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
                case DEFAULT:
                    EventTask data = (EventTask) message.obj;
                    if (data.mObserver != null) {
                        LoggingCore.detail("EventBus EventTask onEvent: " + data.mObserver + " <- " + data.mData);
                        // Nothing here catches an exception thrown by onEvent, so it propagates
                        // out of handleMessage on the main thread.
                        data.mObserver.onEvent(data.mData);
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Passes null to SoftReference, so the collector has nothing to clear and nothing is enqueued.
     * The referent is kept in a strong field that get() returns, which lets a strong hold sit in
     * the same lists as soft ones.
     */
    static final class StrongHoldReference<T> extends SoftReference<T> {
        private T referent;

        /** Constructs a new strong reference to {@code r}. */
        public StrongHoldReference(T r) {
            super(null);
            referent = r;
        }

        @Override
        public final T get() {
            return referent;
        }
    }

    /**
     * The same strong-holding pattern as StrongHoldReference.
     */
    private static class StrongReference<T> extends SoftReference<T> {
        private T referent;

        public StrongReference(T referent) {
            super(null);
            this.referent = referent;
        }

        @Override
        public T get() {
            return referent;
        }
    }
}

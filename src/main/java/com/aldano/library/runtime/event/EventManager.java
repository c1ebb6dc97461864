/*
 * Keeps, for each event id, a list of weakly referenced listeners. registListener and
 * removeListener edit the lists under the instance lock. sendEvent takes a snapshot of the live
 * listeners under the same lock, then calls handleMessage on each outside the lock: directly when
 * already on the main thread, otherwise through a post to the main looper. Registering the same
 * listener twice makes it receive each event twice.
 */
package com.aldano.library.runtime.event;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Delivers events by id to the registered listeners on the main thread. Listeners are held
 * weakly, so a screen that never removes its listener is not kept alive by it.
 */
public class EventManager {

    private static EventManager instance;
    /**
     * Keyed by event id. Lists are never taken out of the array, only emptied.
     */
    private final SparseArray<List<WeakReference<EventListener>>> listeners = new SparseArray<List<WeakReference<EventListener>>>();

    public static synchronized EventManager ins() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    public synchronized void registListener(int eventId, EventListener l) {
        List<WeakReference<EventListener>> list = listeners.get(eventId);
        if (list == null) {
            list = new ArrayList<WeakReference<EventListener>>();
            listeners.put(eventId, list);
        }
        list.add(new WeakReference<EventListener>(l));
    }

    public synchronized void removeListener(int eventId, EventListener l) {
        List<WeakReference<EventListener>> list = listeners.get(eventId);
        if (list == null) {
            return;
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            EventListener item = list.get(i).get();
            // Also drops entries whose listener has been collected. Iterating backwards keeps
            // remove(i) from skipping the next entry.
            if (item == null || item == l) {
                list.remove(i);
            }
        }
    }

    public void sendEvent(final int eventId, final int arg1, final int arg2, final Object obj) {
        // The strong references taken here keep the listeners alive until delivery, so changes
        // made after the snapshot do not affect this event.
        final List<EventListener> targets = new ArrayList<EventListener>();
        synchronized (this) {
            List<WeakReference<EventListener>> list = listeners.get(eventId);
            if (list != null) {
                for (WeakReference<EventListener> ref : list) {
                    if (ref.get() != null) {
                        targets.add(ref.get());
                    }
                }
            }
        }
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                for (EventListener l : targets) {
                    l.handleMessage(eventId, arg1, arg2, obj);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            // Posted delivery runs after the caller returns, so a listener removed in the meantime
            // still receives this event.
            new Handler(Looper.getMainLooper()).post(deliver);
        }
    }
}

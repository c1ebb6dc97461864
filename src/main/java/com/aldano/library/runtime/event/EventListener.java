package com.aldano.library.runtime.event;

/**
 * Receives the events sent through EventManager for the ids it is registered under.
 */
public interface EventListener {

    void handleMessage(int eventId, int arg1, int arg2, Object obj);
}

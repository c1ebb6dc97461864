package com.aldano.library.ui;

/**
 * Receives a spring's value once per frame while it moves; override what is needed.
 */
public class SimpleSpringListener {

    public void onSpringUpdate(Spring spring) {
    }
}

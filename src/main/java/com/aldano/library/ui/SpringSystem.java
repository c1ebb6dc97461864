package com.aldano.library.ui;

/**
 * Makes springs; each spring advances itself on the UI thread's frames.
 */
public class SpringSystem {

    public static SpringSystem create() {
        return new SpringSystem();
    }

    public Spring createSpring() {
        return new Spring();
    }
}

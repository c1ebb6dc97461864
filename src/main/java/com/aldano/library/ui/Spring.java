/*
 * Animates one value toward endValue on the main thread's Choreographer frames. setEndValue stores
 * the target and, when the spring is idle, schedules the first frame. Each frame integrates the
 * motion, marks the spring at rest once it settles and notifies every listener, and only a spring
 * that is still moving schedules the next frame. Changing endValue mid-flight redirects the
 * running motion and keeps its velocity.
 */
package com.aldano.library.ui;

import android.view.Choreographer;

import java.util.ArrayList;
import java.util.List;

/**
 * A damped spring (tension 230, friction 22, unit mass) that starts at 0. setEndValue sets it
 * moving; each frame it is integrated in 1 ms steps and the listeners get onSpringUpdate, until
 * it comes to rest at the end value (with some overshoot on the way).
 */
public class Spring {

    private static final double TENSION = 230;
    private static final double FRICTION = 22;
    /**
     * Velocity and distance threshold below which the spring snaps to endValue and stops.
     */
    private static final double REST = 0.005;

    private final List<SimpleSpringListener> listeners = new ArrayList<SimpleSpringListener>();
    private double currentValue;
    private double velocity;
    private double endValue;
    private long lastFrameNanos;
    private boolean running;

    private final Choreographer.FrameCallback frame = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            // Frame gap in seconds, capped at 0.064 so a stalled frame cannot take a huge step.
            // The first frame after a start assumes 0.016.
            double dt = lastFrameNanos == 0 ? 0.016 : Math.min((frameTimeNanos - lastFrameNanos) / 1e9, 0.064);
            lastFrameNanos = frameTimeNanos;
            // Fixed 1 ms Euler steps: a 16.7 ms gap rounds to 17 steps, so every step stays small
            // whatever the frame rate.
            for (int steps = (int) Math.max(1, Math.round(dt * 1000)); steps > 0; steps--) {
                double force = TENSION * (endValue - currentValue) - FRICTION * velocity;
                velocity += force * 0.001;
                currentValue += velocity * 0.001;
            }
            running = Math.abs(velocity) > REST || Math.abs(endValue - currentValue) > REST;
            if (!running) {
                currentValue = endValue;
                velocity = 0;
            }
            // Iterates a copy, so a listener can add listeners during its callback.
            for (SimpleSpringListener l : new ArrayList<SimpleSpringListener>(listeners)) {
                l.onSpringUpdate(Spring.this);
            }
            if (running) {
                Choreographer.getInstance().postFrameCallback(this);
            }
        }
    };

    public Spring addListener(SimpleSpringListener listener) {
        listeners.add(listener);
        return this;
    }

    public Spring setEndValue(double value) {
        endValue = value;
        if (!running) {
            running = true;
            // Resets the clock so the first frame uses the default step instead of the time spent
            // idle.
            lastFrameNanos = 0;
            Choreographer.getInstance().postFrameCallback(frame);
        }
        return this;
    }

    public double getCurrentValue() {
        return currentValue;
    }
}

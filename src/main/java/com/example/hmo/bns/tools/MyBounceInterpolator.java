/*
 * Interpolator returning 1 − e^(−t/amplitude)·cos(frequency·t): 0 at t = 0, then swings around 1
 * that shrink over time.
 */
package com.example.hmo.bns.tools;

import android.view.animation.Interpolator;

/** Damped bounce: amplitude sets the decay, frequency the number of bounces. */
public class MyBounceInterpolator implements Interpolator {

    private final double amplitude;
    private final double frequency;

    public MyBounceInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // With amplitude 0.2 and frequency 20 at t = 1: e^−5 ≈ 0.0067 and cos 20 ≈ 0.408, giving ≈
        // 0.997.
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}

/*
 * Static argument guards that throw IllegalArgumentException with the caller's message when a
 * float breaks a bound; requireAtLeast and requireAtMost include the bound, while requireBelow and
 * requireAbove exclude it.
 */
package de.fennolio.android.androidseekbarpreference;

public final class Checks {

    /**
     * A value equal to minValue passes.
     */
    public static void requireAtLeast(float value, float minValue, String message) {
        if (value < minValue) throw new IllegalArgumentException(message);
    }

    /**
     * A value equal to maxValue passes. NaN passes every check in this class, because each
     * comparison with NaN is false.
     */
    public static void requireAtMost(float value, float maxValue, String message) {
        if (value > maxValue) throw new IllegalArgumentException(message);
    }

    /**
     * Strict bound: a value equal to maxValue throws.
     */
    public static void requireBelow(float value, float maxValue, String message) {
        if (value >= maxValue) throw new IllegalArgumentException(message);
    }

    /**
     * Strict bound: a value equal to minValue throws.
     */
    public static void requireAbove(float value, float minValue, String message) {
        if (value <= minValue) throw new IllegalArgumentException(message);
    }

}

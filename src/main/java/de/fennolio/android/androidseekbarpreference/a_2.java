package de.fennolio.android.androidseekbarpreference;

public final class a_2 {

    /**
     * A value equal to minValue passes.
     */
    public static void a(float value, float minValue, String message) {
        if (value < minValue) throw new IllegalArgumentException(message);
    }

    public static void b(float value, float maxValue, String message) {
        if (value > maxValue) throw new IllegalArgumentException(message);
    }

    /**
     * Strict bound: a value equal to maxValue throws.
     */
    public static void c(float value, float maxValue, String message) {
        if (value >= maxValue) throw new IllegalArgumentException(message);
    }

    /**
     * Strict bound: a value equal to minValue throws.
     */
    public static void d(float value, float minValue, String message) {
        if (value <= minValue) throw new IllegalArgumentException(message);
    }

}

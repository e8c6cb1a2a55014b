package com.jjoe64.graphview.b;

/**
 * Stand-in for the GraphView library's data point (the library is not served by any registry):
 * one (x, y) value pair.
 */
public class b_2 {
    public final double x;
    public final double y;

    public b_2(double x, double y) {
        this.x = x;
        this.y = y;
    }
}

package com.jjoe64.graphview;

import com.jjoe64.graphview.b.b_2;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the GraphView library's series (the library is not served by any registry): a
 * titled, styled line of points with an optional tag, drawn by {@link f}.
 */
public class d {

    /**
     * Line style: colour a, thickness b.
     */
    public static class a_2 {
        public int a;
        public int b;

        public a_2() {
        }

        public a_2(int color, int thickness) {
            a = color;
            b = thickness;
        }
    }

    final String title;
    final a_2 style;
    final String tag;
    volatile ArrayList<b_2> points;
    /** Colour the area under the line is filled in, or null for none. */
    Integer fillColor;

    public d(String title, a_2 style, b_2[] points) {
        this(title, style, points, null);
    }

    public d(String title, a_2 style, b_2[] points, String tag) {
        this.title = title;
        this.style = style;
        this.tag = tag;
        this.points = new ArrayList<b_2>(Arrays.asList(points));
    }

    public String a() {
        return title;
    }

    public String b() {
        return tag;
    }

    /**
     * Fills the area under this series in the given colour, at the graph's background alpha.
     */
    public void a(int color) {
        fillColor = color;
    }

    /**
     * Appends a point and drops the oldest ones beyond maxCount, in a new list: the UI thread may
     * be drawing the old one while a background pass appends.
     */
    public void a(b_2 point, boolean scrollToEnd, int maxCount) {
        // The scrollToEnd argument is ignored and no graph is redrawn here, whereas GraphView's
        // appendData scrolls the attached graphs to the new end when it is true.
        ArrayList<b_2> next = new ArrayList<b_2>(points);
        next.add(point);
        while (next.size() > maxCount) {
            next.remove(0);
        }
        points = next;
    }
}

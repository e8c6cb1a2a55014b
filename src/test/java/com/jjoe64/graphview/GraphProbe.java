/*
 * Test helper in the graph package that reads fields of f, d and their points directly, so tests
 * can check the titles, series, points and colours the app set.
 */
package com.jjoe64.graphview;

import com.jjoe64.graphview.b.b_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads what the project handed to the graph stand-in.
 */
public final class GraphProbe {

    private GraphProbe() {
    }

    public static String title(f graph) {
        return graph.title;
    }

    public static List<d> series(f graph) {
        // series returns a copy of the list, while points hands back the series' own list.
        return new ArrayList<d>(graph.series);
    }

    public static List<String> titles(f graph) {
        List<String> titles = new ArrayList<String>();
        for (d s : graph.series) {
            titles.add(s.title);
        }
        return titles;
    }

    public static List<b_2> points(d series) {
        return series.points;
    }

    public static int color(d series) {
        return series.style.a;
    }

    public static Integer fillColor(d series) {
        return series.fillColor;
    }
}

/*
 * Keeps a graph's series, title, horizontal labels, legend setting and fill options, and onDraw
 * draws each series as a polyline scaled into the view, with x spanning the smallest to largest
 * point x across all series and y spanning the fixed bounds given to the constructor. The title
 * and both y bounds are written at the left, labels are spread evenly along the bottom, and a
 * shown legend reserves up to half the width at the right.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.jjoe64.graphview.b.b_2;

import java.util.ArrayList;

/**
 * Stand-in for the GraphView library's line graph (a renderer, not served by any registry): keeps
 * its series, title, horizontal labels, legend and background fill, and draws them as plain
 * polylines scaled to the view between fixed vertical bounds.
 */
public class f extends View {

    /**
     * Text size j() and legend width c(int).
     */
    public static class a_2 {
        float textSize;
        int legendWidth = 100;

        public float j() {
            return textSize;
        }

        public void c(int legendWidth) {
            this.legendWidth = legendWidth;
        }
    }

    private final a_2 style = new a_2();
    final ArrayList<d> series = new ArrayList<d>();
    private final double minY;
    private final double maxY;
    String title = "";
    private String[] horizontalLabels = new String[0];
    private boolean showLegend;
    private boolean drawBackground;
    private int backgroundAlpha = 255;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public f(Context context, double minY, double maxY) {
        super(context);
        this.minY = minY;
        this.maxY = maxY;
        style.textSize = 12 * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public a_2 getGraphViewStyle() {
        return style;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHorizontalLabels(String[] labels) {
        horizontalLabels = labels;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
    }

    public void setSeriesBackgroundAlpha(int alpha) {
        backgroundAlpha = alpha;
    }

    /** Adds a series. */
    public void a(d s) {
        series.add(s);
    }

    /** Adds a series. */
    public void b(d s) {
        a(s);
    }

    /** Redraws. */
    public void c() {
        invalidate();
    }

    /** Removes every series. */
    public void e() {
        series.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float text = style.textSize;
        float top = text * 1.5f;
        float bottom = getHeight() - text * 1.5f;
        float right = getWidth() - (showLegend ? Math.min(style.legendWidth, getWidth() / 2) : 0);
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        for (d s : series) {
            for (b_2 p : s.points) {
                minX = Math.min(minX, p.x);
                maxX = Math.max(maxX, p.x);
            }
        }
        if (maxX <= minX) {
            minX = 0;
            maxX = 1;
        }
        paint.setTextSize(text);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        canvas.drawText(title, 0, text, paint);
        canvas.drawText(String.valueOf((int) maxY), 0, top + text, paint);
        canvas.drawText(String.valueOf((int) minY), 0, bottom, paint);
        for (int i = 0; i < horizontalLabels.length; i++) {
            float x = horizontalLabels.length == 1 ? 0 : right * i / (horizontalLabels.length - 1);
            canvas.drawText(horizontalLabels[i], x, getHeight() - text * 0.3f, paint);
        }
        int legendRow = 0;
        for (d s : series) {
            Path line = new Path();
            for (int i = 0; i < s.points.size(); i++) {
                b_2 p = s.points.get(i);
                float x = (float) ((p.x - minX) / (maxX - minX) * right);
                float y = (float) (bottom - (p.y - minY) / (maxY - minY) * (bottom - top));
                if (i == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            if (drawBackground && s.fillColor != null && !s.points.isEmpty()) {
                Path area = new Path(line);
                area.lineTo((float) ((s.points.get(s.points.size() - 1).x - minX) / (maxX - minX) * right), bottom);
                area.lineTo((float) ((s.points.get(0).x - minX) / (maxX - minX) * right), bottom);
                area.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(s.fillColor);
                paint.setAlpha(backgroundAlpha);
                canvas.drawPath(area, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(s.style.b);
            paint.setColor(s.style.a);
            canvas.drawPath(line, paint);
            if (showLegend && !s.title.isEmpty()) {
                paint.setStyle(Paint.Style.FILL);
                float y = top + legendRow++ * text * 1.3f;
                canvas.drawRect(right + 4, y, right + 4 + text, y + text, paint);
                paint.setColor(Color.GRAY);
                canvas.drawText(s.title, right + 8 + text, y + text, paint);
            }
        }
    }
}

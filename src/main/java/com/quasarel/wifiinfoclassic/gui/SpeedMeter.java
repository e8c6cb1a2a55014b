/*
 * Draws a round gauge with a needle, a tick scale and labels in a unit space where 1.0 is the view
 * width and (0.5, 0.41) is the dial centre. initPaints builds the paints and rectangles in a fixed
 * order, because each rectangle is derived from the one before. The static arcs and labelled ticks
 * are rendered into a cached bitmap by rebuildBackground when the size changes or the view is
 * marked dirty. onDraw blits that bitmap and then draws the logo, title, unit text and needle over
 * it on each frame. Needle values and tick degrees share one 0–160 scale, with 80 pointing
 * straight up.
 */
package com.quasarel.wifiinfoclassic.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.quasarel.wifiinfoclassic.R;

public final class SpeedMeter extends View {
	private static final String TAG = SpeedMeter.class.getSimpleName();

	private Paint scalePaint;
	private RectF scaleRect;

	private Paint faceGradientPaint;
	private Paint outerRingPaint;
	private RectF outerRect;

	private Paint facePaint;
	private Paint glossPaint;

	private RectF innerRect;

	private Paint majorTickPaint;
	private Paint minorTickPaint;
	private Paint valuePaint;

	private Paint titlePaint;
	private Paint unitPaint;
	private Paint logoPaint;
	private Bitmap logoBitmap;
	private Matrix logoMatrix;
	private float logoScale;

	private Paint needlePaint;
	private Path needlePath;

	private Paint hubPaint;

	private Paint backgroundPaint;

	private String title = "";
	/**
	 * The postfix follows each tick label's number; the unit type is drawn above the logo by
	 * drawUnit.
	 */
	private String measureUnitPostfix = "M", measureUnitType = "Link speed",
			latency = "0";
	/**
	 * latencyInt and latency are only stored and returned; nothing in this class draws them.
	 */
	private float latencyInt = -1;
	/**
	 * Read by drawNeedle on every frame; values from 0 to 160 match the tick scale (see
	 * handAngle).
	 */
	public float needleValue = 0;

	/**
	 * Hand animation state: animateHand moves handPosition toward handTarget, and lastHandMoveTime
	 * is -1 whenever no step is under way.
	 */
	private boolean handInitialized = false;
	private float handPosition = 80.0F;
	private float handTarget = 80.0F;
	private float handVelocity = 0;
	private float handAcceleration = 0;
	private long lastHandMoveTime = -1L;

	private int routerSpeed = 0;
	private String placeholderText = "";

	private Bitmap backgroundBitmap;
	/**
	 * Set by markBackgroundDirty and cleared by onDraw after it rebuilds the cached dial.
	 */
	private boolean backgroundDirty = false;

	private int elapsedTime = 0;
	private float avgSpeed = 0;
	private long sentDataSize = 0;

	/**
	 * Parsed with Color.parseColor when the paints are built, so a new value shows only after
	 * initPaints runs again and the background is rebuilt; an unparsable string makes parseColor
	 * throw IllegalArgumentException.
	 */
	private String faceColor = "#ffffff", textColor = "#ff000000";

	public float getLatencyInt() {
		return latencyInt;
	}

	public void setLatencyInt(float latencyInt) {
		this.latencyInt = latencyInt;
	}

	public void setMeasureUnitType(String measureUnitType) {
		this.measureUnitType = measureUnitType;
	}

	public void setMeasureUnitPostfix(String measureUnitPostfix) {
		this.measureUnitPostfix = measureUnitPostfix;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Expects the Bundle made by onSaveInstanceState, with the superclass state under
		// "superState".
		Bundle bundle = (Bundle) state;
		super.onRestoreInstanceState(bundle.getParcelable("superState"));
		this.handInitialized = bundle.getBoolean("handInitialized");
		this.handPosition = bundle.getFloat("handPosition");
		this.handTarget = bundle.getFloat("handTarget");
		this.handVelocity = bundle.getFloat("handVelocity");
		this.handAcceleration = bundle.getFloat("handAcceleration");
		this.lastHandMoveTime = bundle.getLong("lastHandMoveTime");
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		Bundle state = new Bundle();
		state.putParcelable("superState", superState);
		state.putBoolean("handInitialized", this.handInitialized);
		state.putFloat("handPosition", this.handPosition);
		state.putFloat("handTarget", this.handTarget);
		state.putFloat("handVelocity", this.handVelocity);
		state.putFloat("handAcceleration", this.handAcceleration);
		state.putLong("lastHandMoveTime", this.lastHandMoveTime);
		return state;
	}

	public SpeedMeter(Context context) {
		super(context);
		init();
	}

	public SpeedMeter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SpeedMeter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		initPaints();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void markBackgroundDirty() {
		this.backgroundDirty = true;
	}

	/**
	 * Text sizes are fractions of the view width, because everything is drawn on a canvas scaled
	 * by getWidth(); 0.08 is 8% of the width.
	 */
	private void initTitlePaint() {
		this.titlePaint = new Paint();
		this.titlePaint.setColor(Color.parseColor(this.textColor));
		this.titlePaint.setStyle(Paint.Style.FILL);
		this.titlePaint.setAntiAlias(true);
		this.titlePaint.setTypeface(Typeface.DEFAULT);
		this.titlePaint.setTextAlign(Paint.Align.CENTER);
		this.titlePaint.setTextSize(0.08F);
		this.titlePaint.setTextScaleX(0.8F);
	}

	private void initUnitPaint() {
		this.unitPaint = new Paint();
		this.unitPaint.setColor(Color.parseColor(this.textColor));
		this.unitPaint.setStyle(Paint.Style.FILL);
		this.unitPaint.setAntiAlias(true);
		this.unitPaint.setTypeface(Typeface.DEFAULT);
		this.unitPaint.setTextAlign(Paint.Align.CENTER);
		this.unitPaint.setTextSize(0.06F);
	}

	/**
	 * Recolours only the title text, from the next draw on.
	 */
	public void setLatencyColor(int color) {
		this.titlePaint.setColor(color);
	}

	private void initLogo() {
		this.logoPaint = new Paint();
		this.logoPaint.setFilterBitmap(true);

		this.logoBitmap = BitmapFactory.decodeResource(getContext()
				.getResources(), R.drawable.logo);

		this.logoMatrix = new Matrix();
		// Scales the bitmap so its width is 0.2 units whatever its pixel size; a 500 px wide logo
		// gets a scale of 0.0004.
		this.logoScale = (1.0F / this.logoBitmap.getWidth() * 0.2F);
		this.logoMatrix.setScale(this.logoScale, this.logoScale);
	}

	private void initNeedle() {
		this.needlePaint = new Paint();
		this.needlePaint.setAntiAlias(true);
		this.needlePaint.setColor(-13029588);
		this.needlePaint.setShadowLayer(0.01F, -0.005F, -0.005F, 2130706432);

		this.needlePaint.setStyle(Paint.Style.FILL);

		// The path lives in a 0–1000 box that drawNeedle shrinks by 0.001, so (500, 410) lands on
		// the dial centre and the tip at y 90 reaches 0.09, near the top.
		this.needlePath = new Path();
		this.needlePath.moveTo(500.0F, 530.0F);
		this.needlePath.lineTo(490.0F, 522.99994F);
		this.needlePath.lineTo(498.0F, 90.0F);
		this.needlePath.lineTo(501.99997F, 90.0F);
		this.needlePath.lineTo(510.0F, 522.99994F);
		this.needlePath.lineTo(500.0F, 530.0F);

		this.needlePath.addCircle(500.0F, 410.0F, 25.0F, Path.Direction.CW);

		this.hubPaint = new Paint();
		this.hubPaint.setAntiAlias(true);
		this.hubPaint.setColor(-11976900);
		this.hubPaint.setStyle(Paint.Style.FILL);
	}

	private void initTickPaints() {
		this.majorTickPaint = new Paint();
		this.majorTickPaint.setStyle(Paint.Style.FILL);
		this.majorTickPaint.setColor(Color.parseColor(this.textColor));
		this.majorTickPaint.setStrokeWidth(strokeWidthFor(0.006F));
		this.majorTickPaint.setAntiAlias(true);
		this.majorTickPaint.setTextSize(0.06F);
		this.majorTickPaint.setTypeface(Typeface.DEFAULT);
		this.majorTickPaint.setTextScaleX(0.8F);
		this.majorTickPaint.setTextAlign(Paint.Align.CENTER);

		this.minorTickPaint = new Paint();
		this.minorTickPaint.setStyle(Paint.Style.FILL);
		this.minorTickPaint.setColor(Color.parseColor(this.textColor));
		this.minorTickPaint.setStrokeWidth(strokeWidthFor(0.0045F));
		this.minorTickPaint.setAntiAlias(true);
		this.minorTickPaint.setTextSize(0.045F);
		this.minorTickPaint.setTypeface(Typeface.DEFAULT);
		this.minorTickPaint.setTextScaleX(0.8F);
		this.minorTickPaint.setTextAlign(Paint.Align.CENTER);

		this.valuePaint = new Paint();
		this.valuePaint.setStyle(Paint.Style.FILL);
		this.valuePaint.setColor(Color.parseColor(this.textColor));
		this.valuePaint.setStrokeWidth(strokeWidthFor(0.0045F));
		this.valuePaint.setAntiAlias(true);
		this.valuePaint.setTextSize(0.045F);
		this.valuePaint.setTypeface(Typeface.DEFAULT);
		this.valuePaint.setTextScaleX(0.8F);
		this.valuePaint.setTextAlign(Paint.Align.CENTER);

		this.scalePaint = new Paint();
		this.scalePaint.setStyle(Paint.Style.STROKE);
		this.scalePaint.setColor(Color.parseColor(this.textColor));
		this.scalePaint.setStrokeWidth(strokeWidthFor(0.005F));
		this.scalePaint.setAntiAlias(true);
		this.scalePaint.setTextSize(0.045F);
		this.scalePaint.setTypeface(Typeface.SANS_SERIF);
		this.scalePaint.setTextScaleX(0.8F);
		this.scalePaint.setTextAlign(Paint.Align.CENTER);

		// Reads innerRect, so it needs initFacePaint to have run first; with the default
		// rectangles it spans 0.25–0.75 across and 0.16–0.66 down.
		this.scaleRect = new RectF();
		this.scaleRect.set(this.innerRect.left + 0.13F,
				this.innerRect.top + 0.13F, this.innerRect.right
						- 0.13F,
				this.innerRect.bottom - 0.13F);
	}

	// From API 23 on a zero (hairline) stroke width is used
	private float strokeWidthFor(float width) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 0.0F : width;
	}

	private void initBackgroundPaint() {
		this.backgroundPaint = new Paint();
		this.backgroundPaint.setFilterBitmap(true);
	}

	private void initRingPaints() {
		// The dial's outer bounds in unit space; their centre (0.5, 0.41) is the pivot for the
		// ticks, logo and needle.
		this.outerRect = new RectF(0.1F, 0.01F, 0.9F, 0.81F);

		this.faceGradientPaint = new Paint();

		this.faceGradientPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		this.faceGradientPaint.setShader(new LinearGradient(0.4F, 0.0F, 0.6F,
				1.0F, Color.rgb(240, 245, 240), Color.rgb(48, 49, 48),
				Shader.TileMode.CLAMP));
		this.outerRingPaint = new Paint();
		this.outerRingPaint.setAntiAlias(true);
		this.outerRingPaint.setStyle(Paint.Style.STROKE);
		this.outerRingPaint.setColor(Color.argb(79, 51, 54, 51));
		this.outerRingPaint.setStrokeWidth(strokeWidthFor(0.005F));
	}

	public void initFacePaint() {
		this.innerRect = new RectF();
		// innerRect sits 0.02 inside outerRect; initGlossPaint and initTickPaints read it
		// afterwards.
		this.innerRect.set(this.outerRect.left + 0.02F,
				this.outerRect.top + 0.02F, this.outerRect.right
						- 0.02F,
				this.outerRect.bottom - 0.02F);

		this.facePaint = new Paint();
		this.facePaint.setFilterBitmap(true);
		this.facePaint.setStyle(Paint.Style.FILL);
		this.facePaint.setColor(Color.argb(255, 255, 255, 255));
		this.facePaint.setColor(Color.parseColor(faceColor));
	}

	private void initGlossPaint() {
		this.glossPaint = new Paint();
		// Centred on the dial with half of innerRect's width as its radius, so it depends on
		// initFacePaint.
		this.glossPaint.setShader(new RadialGradient(0.5F, 0.41F,
				this.innerRect.width() / 2.0F, new int[] { 0, 1280, 1342178560
				}, new float[] { 0.96F, 0.96F, 0.99F }, Shader.TileMode.MIRROR));
		this.glossPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Order matters: initRingPaints makes outerRect, initFacePaint derives innerRect from it, and
	 * the gloss and tick paints then read innerRect.
	 */
	public void initPaints() {
		initRingPaints();
		initFacePaint();
		initGlossPaint();
		initTickPaints();
		initTitlePaint();
		initUnitPaint();
		initLogo();
		initNeedle();
		initBackgroundPaint();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int chosenWidth = measureDimension(widthMode, widthSize);
		int chosenHeight = measureDimension(heightMode, heightSize);

		// Uses the smaller side as the width and 65% of it as the height; an exact 1080 width with
		// an unspecified height (600 preferred) gives 600 × 390.
		int chosenDimension = Math.min(chosenWidth, chosenHeight);

		setMeasuredDimension(chosenDimension, (int) (chosenDimension * 0.65));
	}

	private int measureDimension(int measureSpecMode, int measureSpecSize) {
		int result;
		// AT_MOST and EXACTLY both take the offered size; only UNSPECIFIED falls back to 600.
		if ((measureSpecMode == MeasureSpec.AT_MOST)
				|| (measureSpecMode == MeasureSpec.EXACTLY)) {
			result = measureSpecSize;
		} else {
			result = getPreferredSize();
		}
		return result;
	}

	private Path arcPath(RectF oval) {
		Path path = new Path();
		// Android angles run clockwise from 3 o'clock, so a 250° sweep from 145° ends at 35°,
		// covering the top and leaving a 110° gap at the bottom.
		path.addArc(oval, 145.0F, 250.0F);
		return path;
	}

	private void drawFaceGradient(Canvas canvas) {
		canvas.drawPath(arcPath(this.outerRect), this.faceGradientPaint);
	}

	private void drawOuterRing(Canvas canvas) {
		canvas.drawPath(arcPath(this.outerRect), this.outerRingPaint);
	}

	private void drawOuter(Canvas canvas) {
		drawFaceGradient(canvas);
		drawOuterRing(canvas);
	}

	private void drawInnerFace(Canvas canvas) {
		canvas.drawPath(arcPath(this.innerRect), this.facePaint);
	}

	private void drawInnerRing(Canvas canvas) {
		canvas.drawPath(arcPath(this.innerRect), this.outerRingPaint);
	}

	private void drawGloss(Canvas canvas) {
		canvas.drawPath(arcPath(this.innerRect), this.glossPaint);
	}

	private void drawInnerDial(Canvas canvas) {
		drawInnerFace(canvas);
		drawInnerRing(canvas);
		drawGloss(canvas);
	}

	public void setMaxSpeed(int maxSpeed) {
		this.routerSpeed = maxSpeed;
		// The tick labels depend on this speed and live in the cached background, so the
		// background has to be redrawn.
		markBackgroundDirty();
	}

	public int getRouterSpeed() {
		return this.routerSpeed;
	}

	private void drawTicks(Canvas canvas) {
		float minorTickSize = 0.02F;

		canvas.drawPath(arcPath(this.scaleRect), this.scalePaint);
		// Each pass turns the canvas 3° about the centre, so tick i is drawn at the top after a
		// 3·i° turn; the 120 passes make a full circle before restore.
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		for (int i = 0; i < 120; i++) {
			float tickY = this.innerRect.top;
			float majorTickEnd = tickY + 0.05F;
			// Maps index i to 80 + 2i and wraps past index 60; only degrees 0–160 are drawn. For
			// example, i 0 gives 80 (top), i 40 gives 160, i 50 gives 180 (skipped) and i 80 gives
			// 0.
			int degree = tickAngle(i);
			if ((degree >= 0) && (degree <= 160)) {
				if (isMinorTick(i)) {
					canvas.drawLine(0.5F, tickY, 0.5F, tickY + minorTickSize,
							this.minorTickPaint);
				}
			}
			if ((isMajorTick(i)) && (degree >= 0) && (degree <= 160)) {
				canvas.drawLine(0.5F, tickY, 0.5F, majorTickEnd,
						this.majorTickPaint);
				// Every tenth index is labelled with routerSpeed scaled by degree/160; routerSpeed
				// 300 at degree 100 gives 187.5, which rounds to "188 M".
				drawScaledText(
						canvas,
						String.format(
								"%s %s",
								String.format(
										"%s",
										Integer.valueOf(Math.round(routerSpeed
												/ 160.0F * degree))),
								measureUnitPostfix), 0.5F, majorTickEnd
								+ 0.07F, this.valuePaint);
			}
			canvas.rotate(3.0F, 0.5F, 0.41F);
		}
		canvas.restore();
	}

	private void drawUnit(Canvas canvas) {
		drawScaledText(canvas, String.format("%s", measureUnitType),
				0.49999997F, 0.26F, this.unitPaint);
	}

	public void setLatency(String latency) {
		this.latency = latency;
	}

	public String getLatency() {
		return this.latency;
	}

	private boolean isMinorTick(int tickIndex) {
		return tickIndex % 2 == 0;
	}

	private boolean isMajorTick(int tickIndex) {
		return tickIndex % 10 == 0;
	}

	public static void drawScaledText(Canvas canvas, String text, float x,
			float y, Paint paint) {
		// Up to API 15 the text is drawn directly at its unit-space size.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

			canvas.drawText(text, x, y, paint);
		} else {
			// Draw at a larger text size on a scaled-down canvas
			float oldTextSize = paint.getTextSize();
			canvas.save();
			canvas.scale(0.001F, 0.001F);
			paint.setTextSize(oldTextSize * 1000.0F);
			canvas.drawText(text, x * 1000.0F, y * 1000.0F, paint);
			canvas.restore();
			// The paint is shared, so its size is put back afterwards; a size of 0.06 becomes 60
			// on a canvas shrunk 1000-fold and still reads as 0.06 units.
			paint.setTextSize(oldTextSize);
		}
	}

	private void drawTitle(Canvas canvas) {
		drawScaledText(canvas, getTitle(), 0.49999997F, 0.61F, this.titlePaint);
	}

	private void drawLogo(Canvas canvas) {
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// Centres the 0.2-unit-wide logo on the dial centre.
		canvas.translate(
				0.5F - this.logoBitmap.getWidth() * this.logoScale / 2.0F,
				0.41F - this.logoBitmap.getHeight() * this.logoScale / 2.0F);
		canvas.drawBitmap(this.logoBitmap, this.logoMatrix, this.logoPaint);
		canvas.restore();
	}

	public void setNeedleValue(float value) {
		this.needleValue = value;
	}

	private void drawNeedle(Canvas canvas) {
		handInitialized = true;

		if (handInitialized) {
			// handAngle turns the value into the same rotation the tick loop uses for that degree.
			float needleAngle = handAngle(this.needleValue);
			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			canvas.rotate(needleAngle, 0.5F, 0.41F);
			canvas.scale(0.001F, 0.001F);
			canvas.drawPath(this.needlePath, this.needlePaint);
			canvas.restore();
			canvas.drawCircle(0.5F, 0.41F, 0.01F, this.hubPaint);
		}
	}

	private void drawBackground(Canvas canvas) {
		if (this.backgroundBitmap == null) {
			Log.w(TAG, "Background not created");
		} else {
			canvas.drawBitmap(this.backgroundBitmap, 0.0F, 0.0F,
					this.backgroundPaint);
		}
	}

	/**
	 * Each frame blits the cached dial and then draws the moving parts on top; while the hand is
	 * moving, animateHand invalidates again, so frames keep coming until it settles.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilt before it is drawn, so new labels show in this frame and no bitmap drawn in
		// this frame is recycled.
		if (this.backgroundDirty) {
			rebuildBackground();
			this.backgroundDirty = false;
		}
		drawBackground(canvas);

		float scale = getWidth();
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.scale(scale, scale);

		drawLogo(canvas);
		drawTitle(canvas);
		drawUnit(canvas);
		drawNeedle(canvas);
		canvas.restore();

		if (isHandMoving())
			animateHand();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Log.d(TAG, "Size changed to " + w + "x" + h);

		rebuildBackground();
	}

	/**
	 * Recycles the previous bitmap before allocating a new one at the current pixel size.
	 * createBitmap needs a positive width and height, so a zero size keeps the old one.
	 */
	private void rebuildBackground() {
		if (getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		if (this.backgroundBitmap != null) {
			this.backgroundBitmap.recycle();
		}
		this.backgroundBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);

		Canvas backgroundCanvas = new Canvas(this.backgroundBitmap);

		// Uses the same unit-space scaling as onDraw, so the cached arcs and ticks line up with
		// the needle and labels.
		float scale = getWidth();
		backgroundCanvas.scale(scale, scale);
		drawOuter(backgroundCanvas);
		drawInnerDial(backgroundCanvas);
		drawTicks(backgroundCanvas);
	}

	private boolean isHandMoving() {
		return Math.abs(this.handPosition - this.handTarget) > 0.01F;
	}

	private void animateHand() {
		if (!isHandMoving()) {
			return;
		}
		// The first step only stamps the time and recurses, so the next step has a measured
		// interval to integrate over.
		if (this.lastHandMoveTime != -1L) {
			float elapsedSeconds = (float) (System.currentTimeMillis() - this.lastHandMoveTime) / 1000.0F;

			float direction = Math.signum(this.handVelocity);

			// A spring-like pull of 5 × the remaining distance, dropped once the speed reaches 90
			// units/s; moving from position 80 toward 100 gives an acceleration of 100.
			if (Math.abs(this.handVelocity) < 90.0F) {
				this.handAcceleration = (5.0F * (this.handTarget - this.handPosition));
			} else {
				this.handAcceleration = 0.0F;
			}
			this.handPosition += this.handVelocity * elapsedSeconds;
			this.handVelocity += this.handAcceleration * elapsedSeconds;

			// Snaps onto the target once the hand reaches it along its direction of travel, give
			// or take 0.01; with zero velocity the sign is 0 and no snap happens.
			if ((this.handTarget - this.handPosition) * direction < 0.01F
					* direction) {
				this.handPosition = this.handTarget;
				this.handVelocity = 0.0F;
				this.handAcceleration = 0.0F;
				this.lastHandMoveTime = -1L;
			} else {
				this.lastHandMoveTime = System.currentTimeMillis();
			}
			invalidate();
		} else {
			this.lastHandMoveTime = System.currentTimeMillis();
			animateHand();
		}
	}

	private float handAngle(float value) {
		// Rotation in degrees for a value is (value − 80) × 1.5, so 80 points up, 0 gives −120°
		// and 160 gives +120°, which matches tick i's 3·i° turn.
		return (value - 80.0F) / 2.0F * 3.0F;
	}

	private int tickAngle(int tickIndex) {
		int v = 2 * tickIndex;
		// Indices from 60 on wrap back by 240 so they land left of the top: i 60 gives −40, i 80
		// gives 0 and i 119 gives 78.
		v = tickIndex < 120 / 2 ? v : v - 240;
		return 80 + v;
	}

	private int getPreferredSize() {
		return 600;
	}

	public void setElapsedTime(int elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public int getElapsedTime() {
		return elapsedTime;
	}

	public void setAvgSpeed(float avgSpeed) {
		this.avgSpeed = avgSpeed;
	}

	public float getAvgSpeed() {
		return avgSpeed;
	}

	public void setSentDataSize(long sentDataSize) {
		this.sentDataSize = sentDataSize;
	}

	public long getSentDataSize() {
		return sentDataSize;
	}

	public String getFaceColor() {
		return faceColor;
	}

	public void setFaceColor(String faceColor) {
		this.faceColor = faceColor;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	/**
	 * The top of the 0–160 scale shared by the ticks and handAngle.
	 */
	public int getDegree() {
		return 160;
	}
}

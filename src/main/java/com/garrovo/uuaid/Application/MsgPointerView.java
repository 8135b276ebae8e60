package com.garrovo.uuaid.Application;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Pointer of the maintenance gauge in MsgActivity: a dial arc of 290 degrees open at the bottom
 * and a pointer line from its centre. The pointer angle is measured clockwise from straight up,
 * from -145 (start of the dial) to 145 (end).
 */
public class MsgPointerView extends View {
	private static final float HALF_SPAN = 145f;

	private Paint m_DialPaint;
	private Paint m_PointerPaint;
	private RectF m_DialRect = new RectF();
	/** Pointer angle in degrees, clockwise from straight up. */
	private float m_Angle = -HALF_SPAN;

	public MsgPointerView(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		m_DialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_DialPaint.setStyle(Paint.Style.STROKE);
		m_DialPaint.setStrokeWidth(6 * density);
		m_DialPaint.setColor(0xFFB0BEC5);
		m_PointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_PointerPaint.setStyle(Paint.Style.STROKE);
		m_PointerPaint.setStrokeWidth(4 * density);
		m_PointerPaint.setStrokeCap(Paint.Cap.ROUND);
		m_PointerPaint.setColor(0xFFE53935);
	}

	/**
	 * Sets the pointer: degrees counted from the start of the dial when fromStart is true, from
	 * its end backwards otherwise.
	 */
	public void drawImage(float degrees, boolean fromStart) {
		m_Angle = fromStart ? degrees - HALF_SPAN : HALF_SPAN - degrees;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) - m_DialPaint.getStrokeWidth();
		m_DialRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// Canvas angles start at 3 o'clock; straight up is -90.
		canvas.drawArc(m_DialRect, -90 - HALF_SPAN, 2 * HALF_SPAN, false, m_DialPaint);
		double rad = Math.toRadians(m_Angle);
		float length = radius * 0.85f;
		canvas.drawLine(cx, cy, cx + (float) (length * Math.sin(rad)),
				cy - (float) (length * Math.cos(rad)), m_PointerPaint);
	}
}

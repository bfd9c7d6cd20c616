/*
 * Draws a gray track arc and a green progress arc over it, both with a 12 px stroke. setValue
 * clamps the value to 0–100 and triggers a redraw, and onDraw sweeps that fraction of the track.
 * Subclasses choose the arc through the protected constructor.
 */
package bluetooth.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：显示电量百分比（0~100）
 */
public class CircleProgress extends View {
    private final float startAngle;
    private final float sweepAngle;
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float mValue = 0;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        // Canvas angles are in degrees clockwise from 3 o'clock, so a start of 270 is 12 o'clock
        // and a sweep of 360 is a full ring.
        this(context, attrs, 270, 360);
    }

    /** An arc of sweepAngle degrees from startAngle; the value fills it. */
    protected CircleProgress(Context context, AttributeSet attrs, float startAngle, float sweepAngle) {
        super(context, attrs);
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(12);
        bgPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(12);
        arcPaint.setColor(Color.rgb(0x2E, 0xB8, 0x72));
    }

    public float getValue() {
        return mValue;
    }

    public void setValue(float value) {
        // Example: 150 is stored as 100, and -5 as 0.
        mValue = Math.max(0, Math.min(100, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = arcPaint.getStrokeWidth();
        // The arc is inset by a full stroke width on every side, so the stroke, which is centred
        // on the path, is not clipped at the view edge.
        rect.set(pad, pad, getWidth() - pad, getHeight() - pad);
        canvas.drawArc(rect, startAngle, sweepAngle, false, bgPaint);
        // Example: a value of 40 on the 360° ring sweeps 144°.
        canvas.drawArc(rect, startAngle, sweepAngle * mValue / 100, false, arcPaint);
    }
}

/*
 * Draws a circular progress ring: a light grey full circle with a blue arc on top whose length
 * comes from setSweepAngle. Both are inset 10dp from each edge so the 5dp stroke stays inside the
 * view.
 */
package valledor.com.netbasestation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import valledor.com.netbasestation.R;

public class PbView extends View {
    private Paint paint;
    private float startAngle,sweepAngle;
    private int dp10;
    private Paint bgPaint;

    public PbView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        dp10 = getResources().getDimensionPixelSize(R.dimen.dp10);

        paint = new Paint();
        paint.setColor(Color.parseColor("#3480BC"));
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dp5));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#E7E7E7"));
        bgPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dp5));
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        RectF bigRecF = new RectF(dp10, dp10, getWidth()-dp10, getHeight()-dp10);

        // Rotating by -90 degrees about the centre moves angle 0 from three o'clock to twelve, so
        // with startAngle left at 0 the arc starts at the top and grows clockwise.
        canvas.rotate(-90,getWidth()/2, getHeight()/2);
        canvas.drawArc(bigRecF, 0,360,false,bgPaint);
        canvas.drawArc(bigRecF, startAngle, sweepAngle, false, paint);
    }

    /**
     * Sweep is in degrees: 180 fills half the ring and 360 the whole, and invalidate schedules the
     * redraw.
     */
    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
        invalidate();
    }
}

/*
 * Draws a five-bar signal indicator. setRssi maps a dBm reading to a level from 0 to 5, and onDraw
 * gives bar i the accent colour when the level is at least i and grey otherwise, with bars growing
 * taller from left to right.
 */
package valledor.com.netbasestation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import valledor.com.netbasestation.R;

public class Rssi extends View {
    private Paint paint;
    private int rssiNum;
    private float rssi;
    private int yesColor;
    private int noColor;
    private float paintWidth;

    public Rssi(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        yesColor = getResources().getColor(R.color.colorAccent);
        noColor = Color.parseColor("#A0A0A0");
        paintWidth = getResources().getDimension(R.dimen.rssiWidth);
        paint = new Paint();
        paint.setStrokeWidth(paintWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(yesColor);
        rssiNum = 5;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        for (int i = 1; i <= rssiNum; i++) {
            paint.setColor(noColor);
            if(rssi >= i){
                paint.setColor(yesColor);
            }
            // Integer division: with width 100, bar 3 sits at x = 60 minus half the stroke and
            // rises from the bottom edge to height - height/5*3.
            canvas.drawLine(width/rssiNum*i - paintWidth/2,
                    height-(height/rssiNum*i),
                    width/rssiNum*i - paintWidth/2,
                    getHeight(),paint);
        }
    }

    /**
     * A reading of -40 or stronger gives 5 bars, -55 gives 4, -85 gives 1, and anything below -90
     * gives 0.
     */
    public void setRssi(int dbm) {
        if(dbm >= -40){
            rssi = 5;
        }else if(dbm < -40 && dbm >= -60){
            rssi = 4;
        }else if(dbm < -60 && dbm >= -70){
            rssi = 3;
        }else if(dbm < -70 && dbm >= -80){
            rssi = 2;
        }else if(dbm < -80 && dbm >= -90){
            rssi = 1;
        }else {
            rssi = 0;
        }
        invalidate();
    }
}

// Stands in for mini-equalizer-library's EqualizerView: three bars that bounce while animating.
package es.claucookie.miniequalizerlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class EqualizerView extends View {
    private static final int BARS = 3;
    private final Paint paint = new Paint();
    private float phase;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            phase += 0.3f;
            invalidate();
            postDelayed(this, 50);
        }
    };

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bars are always white and always three; XML attributes, such as the library's color
        // setting, are not read.
        paint.setColor(Color.WHITE);
    }

    public void animateBars() {
        removeCallbacks(tick);
        post(tick);
    }

    public void stopBars() {
        removeCallbacks(tick);
        phase = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (BARS * 2f - 1), h = getHeight();
        for (int i = 0; i < BARS; i++) {
            float level = 0.2f + 0.8f * (float) Math.abs(Math.sin(phase + i * 1.1));
            float left = i * 2 * w;
            canvas.drawRect(left, h * (1 - level), left + w, h, paint);
        }
    }
}

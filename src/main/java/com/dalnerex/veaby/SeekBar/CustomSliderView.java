/*
 * Draws a horizontal bar whose filled part shows a percentage from 0 to 100, held in scaledValue.
 * A touch sets the value from its x position and then passes the event to an optional delegate
 * listener. The delegate therefore sees getScaledValue already updated for that touch.
 */
package com.dalnerex.veaby.SeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

// Müzik ilerleme çubuğu: değer yüzde (0-100) olarak tutulur, dokunulan yer değeri belirler
public class CustomSliderView extends View {

    private int scaledValue;
    private OnTouchListener delegateOnTouchListener;
    private final Paint trackPaint = new Paint();
    private final Paint fillPaint = new Paint();

    public CustomSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0xFF90A4AE);
        fillPaint.setColor(0xFFEF6C00);
    }

    public void setScaledValue(int value) {
        // Values outside 0 to 100 are clamped, so 150 becomes 100 and -5 becomes 0.
        scaledValue = Math.max(0, Math.min(100, value));
        invalidate();
    }

    public int getScaledValue() {
        return scaledValue;
    }

    public void setDelegateOnTouchListener(OnTouchListener listener) {
        delegateOnTouchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The width check avoids dividing by zero before layout. A touch at x = 200 on a 400 px
        // wide view gives 50, and touches dragged past either edge clamp to 0 or 100.
        if (getWidth() > 0)
            setScaledValue((int) (event.getX() * 100 / getWidth()));
        // When a delegate is set, its return value decides whether the event is consumed. Without
        // one, every event is consumed, so the view keeps receiving the rest of the gesture.
        if (delegateOnTouchListener != null)
            return delegateOnTouchListener.onTouch(this, event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bar fills the middle third of the height. The fill spans width × scaledValue / 100,
        // for example 300 px at 75 on a 400 px view.
        float top = getHeight() / 3f, bottom = getHeight() * 2 / 3f;
        canvas.drawRect(0, top, getWidth(), bottom, trackPaint);
        canvas.drawRect(0, top, getWidth() * scaledValue / 100f, bottom, fillPaint);
    }
}

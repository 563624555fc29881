/*
 * Draws one circle per page of a ViewPager's adapter: the selected page's circle is filled and the
 * others are outlined. setViewPager must be called before anything is drawn. It registers this
 * view as the pager's page-change listener and copies the current item. After that, onPageSelected
 * keeps currentPage in step and asks for a redraw. The scroll callbacks do nothing, so only a
 * finished selection moves the filled circle.
 */
package com.dalnerex.veaby.BeginningSlider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

// Sayfa başına bir daire; o anki sayfanın dairesi dolu
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private int currentPage;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(0xFF1565C0);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(0xFF1565C0);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The outline is 2 dp converted to pixels through the screen density, so on a density of 3
        // it is 6 px wide.
        strokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setViewPager has been called and while the pager has no adapter.
        if (viewPager == null || viewPager.getAdapter() == null)
            return;
        int count = viewPager.getAdapter().getCount();
        // The radius is a quarter of the height, so each circle's diameter is half the view's
        // height.
        float radius = getHeight() / 4f;
        float gap = radius * 3;
        // Circle centres sit 3 radii apart and the row is centred horizontally. For example, with
        // height 40 (radius 10, gap 30), width 300 and 3 pages, startX is (300 - 60) / 2 = 120,
        // giving centres at 120, 150 and 180.
        float startX = (getWidth() - (count - 1) * gap) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++)
            canvas.drawCircle(startX + i * gap, cy, radius, i == currentPage ? fillPaint : strokePaint);
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

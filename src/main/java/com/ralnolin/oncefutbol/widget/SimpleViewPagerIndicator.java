/*
 * Draws one filled circle per adapter page, centred horizontally, with the current item in the
 * active colour. setViewPager binds the pager and caches its page count. onMeasure sizes the view
 * from that count plus padding, and onDraw reads the pager's current item on each draw. The cached
 * count is updated only by notifyDataSetChanged, so that method must be called again when the
 * adapter's count changes.
 */
package com.ralnolin.oncefutbol.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.ralnolin.oncefutbol.R;

/**
 * Indicador de páginas: un punto por cada página del adapter del ViewPager, con la página actual
 * en otro color.
 */
public class SimpleViewPagerIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radio;
    private final float separacion;
    private final int colorActivo;
    private final int colorInactivo;

    private ViewPager viewPager;
    private int numeroPaginas;

    public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float densidad = getResources().getDisplayMetrics().density;
        // A 4dp radius and an 8dp gap, converted to pixels. At density 2 that gives 8px and 16px.
        radio = 4 * densidad;
        separacion = 8 * densidad;
        colorActivo = ContextCompat.getColor(context, R.color.colorSecondaryText);
        colorInactivo = ContextCompat.getColor(context, R.color.indicadorInactivo);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * El ViewPager ya debe tener su adapter. El indicador se redibuja con cada cambio de página.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only a redraw is needed here because the page count has not changed.
                invalidate();
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Vuelve a leer la cantidad de páginas del adapter.
     */
    public void notifyDataSetChanged() {
        // With no pager or no adapter the count is 0, so nothing is drawn and the width is only
        // the padding.
        numeroPaginas = (viewPager != null && viewPager.getAdapter() != null) ? viewPager.getAdapter().getCount() : 0;
        // The measured width depends on the page count, so a new layout pass is requested.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is n diameters plus n-1 gaps. For example, 3 pages with an 8px radius and a 16px
        // gap give 48 + 32 = 80px.
        int anchoPuntos = numeroPaginas > 0 ? (int) Math.ceil(numeroPaginas * 2 * radio + (numeroPaginas - 1) * separacion) : 0;
        int ancho = anchoPuntos + getPaddingLeft() + getPaddingRight();
        int alto = (int) Math.ceil(2 * radio) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(ancho, widthMeasureSpec), resolveSize(alto, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (numeroPaginas <= 0) {
            return;
        }
        // A positive count implies that viewPager has been set.
        int actual = viewPager.getCurrentItem();
        float anchoPuntos = numeroPaginas * 2 * radio + (numeroPaginas - 1) * separacion;
        float anchoDisponible = getWidth() - getPaddingLeft() - getPaddingRight();
        // Starts at the first dot's centre, shifted by half the leftover width.
        float x = getPaddingLeft() + (anchoDisponible - anchoPuntos) / 2 + radio;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < numeroPaginas; i++) {
            paint.setColor(i == actual ? colorActivo : colorInactivo);
            canvas.drawCircle(x, y, radio, paint);
            x += 2 * radio + separacion;
        }
    }
}

/*
 * Draws one filled, anti-aliased circle whose colour string and size come from XML attributes or
 * setters. The circle is centred at (circleSize, circleSize) with radius circleSize, so it fills a
 * square of side 2·circleSize starting at the top-left corner. The setters do not invalidate, so
 * changes show at the next redraw.
 */
package cn.draromex.browser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.draromex.browser.R;

//圆点视图
public class MyCircleDotView extends View {
    private String circleColor = "#fbd1c5";
    private float circleSize = 10;
    private Paint paint;

    public MyCircleDotView(Context context) {
        super(context);
        initPaint();
    }

    public MyCircleDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        //获得控件属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyCircleDotView);
        // A missing color attribute keeps the default above.
        if (typedArray.hasValue(R.styleable.MyCircleDotView_circleColor)) {
            circleColor = typedArray.getString(R.styleable.MyCircleDotView_circleColor);
        }
        // Read as an integer rather than a dimension, so the value is raw pixels. For example, 10
        // gives a circle centred at (10, 10) that reaches (20, 20).
        circleSize = typedArray.getInteger(R.styleable.MyCircleDotView_circleSize, 10);
        typedArray.recycle();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The colour string is parsed on every draw, so it must stay in a form that
        // Color.parseColor accepts.
        paint.setColor(Color.parseColor(circleColor));
        canvas.drawCircle(circleSize, circleSize, circleSize, paint);
    }

    public float getCircleSize() {
        return circleSize;
    }

    public void setCircleSize(float circleSize) {
        this.circleSize = circleSize;
    }

    public String getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(String circleColor) {
        this.circleColor = circleColor;
    }
}

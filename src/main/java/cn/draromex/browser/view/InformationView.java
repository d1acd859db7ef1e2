/*
 * Draws an icon bitmap with an optional filled circle near its top-right corner. The icon
 * resource, the circle's radius and colour, and the on/off flag come from XML attributes or
 * setters. The icon is drawn one radius plus a diagonal offset down from the top, and the circle
 * is centred that offset past the icon's width. The setters only store values and do not call
 * invalidate, so a change shows at the next redraw requested elsewhere.
 */
package cn.draromex.browser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.draromex.browser.R;

//带提示红点的图标
public class InformationView extends View {
    /**
     * Radius of the circle in pixels. The XML constructor replaces this 50 with the radius
     * attribute, or with 18 when the attribute is absent.
     */
    private float radius = 50;
    //小红点的数目
    private int num = 1;
    //小红点中数字的字体大小，暂时用不到
    private float textSize = 6;
    private String textColor = "#de3031";
    private String infoColor = "#ffffff";
    private Paint paint;
    private Bitmap icon;
    private boolean hasInfo = false;
    private int resId = R.drawable.me_13;

    public InformationView(Context context) {
        super(context);
        initPaint(context);
    }

    public InformationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InformationView);
        resId = typedArray.getResourceId(R.styleable.InformationView_infoIcon, R.drawable.me_13);
        // Read as a plain integer rather than a dimension, so the value is not scaled for screen
        // density.
        radius = typedArray.getInteger(R.styleable.InformationView_radius, 18);
        hasInfo = typedArray.getBoolean(R.styleable.InformationView_hasInfo, false);
        textSize = typedArray.getDimensionPixelSize(R.styleable.InformationView_infoTextSize, 12);
        // An absent colour attribute keeps the field default above.
        if (typedArray.hasValue(R.styleable.InformationView_infoTextColor)) {
            // Kept as a string and parsed by Color.parseColor at draw time, so it must be in a
            // form that method accepts, such as #RRGGBB.
            textColor = typedArray.getString(R.styleable.InformationView_infoTextColor);
        }
        if (typedArray.hasValue(R.styleable.InformationView_infoColor)) {
            infoColor = typedArray.getString(R.styleable.InformationView_infoColor);
        }
        num = typedArray.getInteger(R.styleable.InformationView_num, 1);
        typedArray.recycle();
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // space is radius times √2/2, the offset of a point at 45° on the circle. With radius 18,
        // space is about 12.73. The icon's top then sits at y ≈ 30.73, and the circle is centred
        // at (12.73 + icon width, 18), reaching down to y = 36.
        float space = (float) ((Math.sqrt(2) / 2) * radius);
        // The bitmap is decoded from resId on every draw, so a new value from setResId shows at
        // the next draw.
        icon = BitmapFactory.decodeResource(getResources(), resId);
        canvas.drawBitmap(icon, 0, radius + space, null);
        if (hasInfo) {
            // Only infoColor colours the circle, and it is parsed again on each draw.
            paint.setColor(Color.parseColor(infoColor));
            canvas.drawCircle(space + icon.getWidth(), radius, radius, paint);
        }
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setHasInfo(boolean hasInfo) {
        this.hasInfo = hasInfo;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}

/*
 * A ProgressBar that draws a centred line of white text over itself. Each setProgress call
 * rebuilds that text from the device's total and available storage before the bar updates.
 */
package cn.draromex.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import cn.draromex.browser.network.DeviceUtils;
import cn.draromex.browser.network.DisplayUtils;

public class TextProgressBar extends ProgressBar {
    private String text;
    private Paint paint;
    private Context context;

    public TextProgressBar(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaint();
    }
    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }
    @Override
    public void setProgress(int progress) {
        // The text is rebuilt before super.setProgress, so the redraw that call requests uses the
        // new values.
        setText(progress);
        super.setProgress(progress);
    }
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centring works as follows. With width 200 and text bounds centred at x 40, x is 60.
        // Bounds are measured from the baseline, so a centerY of -5 in a 40-pixel-high bar gives a
        // baseline y of 25.
        Rect rect = new Rect();
        this.paint.getTextBounds(this.text, 0, this.text.length(), rect);
        int x = (getWidth() / 2) - rect.centerX();
        int y = (getHeight() / 2) - rect.centerY();
        canvas.drawText(this.text, x, y, this.paint);
    }
    private void initPaint()
    {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setColor(Color.WHITE);
        this.paint.setTextSize(DisplayUtils.spToPx(context, 12.0F));
    }
    private void setText(int progress)
    {
        long availableSpace = DeviceUtils.getAvailableStorage();
        long totalSpace = DeviceUtils.getTotalStorage();
        // Both sizes are formatted with Formatter.formatFileSize into labelled total and available
        // parts, joined by a slash.
        this.text = ("总空间" + ":" + Formatter.formatFileSize(getContext(), totalSpace) + "/" +"可用空间" + ":" + Formatter.formatFileSize(getContext(), availableSpace));
    }
}

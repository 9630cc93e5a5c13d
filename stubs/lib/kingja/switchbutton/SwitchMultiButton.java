// Stand-in for lib.kingja.switchbutton SwitchMultiButton (not served): a row of tabs, one selected, its tabs and colour from the layout (R.styleable).
package lib.kingja.switchbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class SwitchMultiButton extends View {

    public interface OnSwitchListener {
        void onSwitch(int position, String tabText);
    }

    private String[] tabs = new String[0];
    private final int selectedColor;
    private final float strokeWidth;
    private int selectedTab;
    private OnSwitchListener onSwitchListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SwitchMultiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchMultiButton);
        CharSequence[] texts = a.getTextArray(R.styleable.SwitchMultiButton_switchTabs);
        if (texts != null) {
            tabs = new String[texts.length];
            for (int i = 0; i < texts.length; i++) tabs[i] = texts[i].toString();
        }
        selectedColor = a.getColor(R.styleable.SwitchMultiButton_selectedColor, Color.parseColor("#EB7B00"));
        a.recycle();
        strokeWidth = 2 * getResources().getDisplayMetrics().density;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.onSwitchListener = onSwitchListener;
    }

    /** Selects the tab and tells the listener, as a touch on it does. */
    public void setSelectedTab(int index) {
        selectedTab = index;
        invalidate();
        if (onSwitchListener != null) onSwitchListener.onSwitch(index, tabs[index]);
    }

    /** Leaves no tab selected; the listener is not told. */
    public void clearSelection() {
        selectedTab = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = isEnabled() ? selectedColor : Color.LTGRAY;
        float half = strokeWidth / 2;
        float tabWidth = getWidth() / (float) Math.max(tabs.length, 1);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
        for (int i = 0; i < tabs.length; i++) {
            float left = i * tabWidth;
            if (i > 0) canvas.drawLine(left, 0, left, getHeight(), paint);
            paint.setStyle(Paint.Style.FILL);
            if (i == selectedTab) {
                canvas.drawRect(left + half, half, left + tabWidth - half, getHeight() - half, paint);
                paint.setColor(Color.WHITE);
            }
            float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(tabs[i], left + tabWidth / 2, baseline, paint);
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || tabs.length == 0) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = (int) (event.getX() / (getWidth() / (float) tabs.length));
            setSelectedTab(Math.max(0, Math.min(tabs.length - 1, index)));
        }
        return true;
    }
}

/*
 * Text view that reports how many lines its text takes after each draw. Once the normal drawing is
 * done, it lays the text out again with StaticLayout at the view's full width and passes the line
 * count to the registered listener. The listener runs on every draw, even when the count has not
 * changed. Null or empty text skips the report.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LineTextView extends androidx.appcompat.widget.AppCompatTextView {
    private LineCountChange mLineCountChange;

    public LineTextView(Context context) {
        this(context, null);
    }

    public LineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence text = getText();
        // getWidth includes padding, so with nonzero padding this count can differ from the lines
        // actually shown.
        int width = getWidth();
        TextPaint paint = getPaint();
        if (text == null) return;
        String string = text.toString();
        if (string.isEmpty()) return;
        // Builds a separate layout only to count lines; the drawn text has no styling spans, since
        // only toString is measured.
        StaticLayout staticLayout = StaticLayout.Builder.obtain(string, 0, string.length(), paint, width)
                .build();
        int lineCount = staticLayout.getLineCount();
        if (mLineCountChange != null) {
            mLineCountChange.onChange(lineCount);
        }
    }

    /**
     * Passing null stops the reports.
     */
    public void setLineCountChange(LineCountChange lineCountChange) {
        mLineCountChange = lineCountChange;
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface LineCountChange {
        void onChange(int count);
    }
}

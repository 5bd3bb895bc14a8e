// Stand-in for SmartTable: a view that draws a title row with one column per @SmartColumn field of
// the row bean, then one row per bean, with the styles, formats and grid of its TableConfig.
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.bin.david.form.annotation.SmartColumn;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.draw.IDrawFormat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class SmartTable<T> extends View {
    /** Called once for every column as it is built from the row bean, before it is measured or drawn. */
    public interface ColumnsHandler {
        void onIntercept(Column column, boolean isReverse);
    }

    /** Called when the size the table content needs (px) changes. */
    public interface OnViewSizeChange {
        void onSizeChange(int width, int height);
    }

    private final TableConfig config = new TableConfig();
    private final List<T> rows = new ArrayList<>();
    private final List<Column> columns = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect rect = new Rect();
    private final CellInfo cellInfo = new CellInfo();
    private ColumnsHandler columnsHandler;
    private OnViewSizeChange viewSizeChange;
    private int titleHeight;
    private int[] rowHeights = new int[0];
    private int tableWidth;
    private int tableHeight;

    public SmartTable(Context context) {
        super(context);
    }

    public SmartTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TableConfig getConfig() {
        return config;
    }

    public void setColumnsHandler(ColumnsHandler columnsHandler) {
        this.columnsHandler = columnsHandler;
    }

    public void setViewSizeChange(OnViewSizeChange viewSizeChange) {
        this.viewSizeChange = viewSizeChange;
    }

    public void setData(List<T> data) {
        rows.clear();
        rows.addAll(data);
        columns.clear();
        notifyDataChanged();
    }

    /** isFoot: append below the rows shown, else insert above them. */
    public void addData(List<T> data, boolean isFoot) {
        if (isFoot) rows.addAll(data);
        else rows.addAll(0, data);
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        if (columns.isEmpty() && !rows.isEmpty()) parseColumns(rows.get(0).getClass());
        measureTable();
        requestLayout();
        invalidate();
    }

    private void parseColumns(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            SmartColumn sc = field.getAnnotation(SmartColumn.class);
            if (sc != null) columns.add(new Column(sc.id(), sc.name().isEmpty() ? field.getName() : sc.name(), field));
        }
        columns.sort(Comparator.comparingInt(Column::getId));
        if (columnsHandler != null) for (Column c : columns) columnsHandler.onIntercept(c, false);
    }

    private int textHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    private void measureTable() {
        config.getColumnTitleStyle().fillPaint(paint);
        titleHeight = textHeight() + 2 * config.getColumnTitleVerticalPadding();
        rowHeights = new int[rows.size()];
        int width = 0;
        for (Column c : columns) {
            c.fillData(rows);
            config.getColumnTitleStyle().fillPaint(paint);
            int w = (int) paint.measureText(c.getColumnName() == null ? "" : c.getColumnName()) + 2 * config.getColumnTitleHorizontalPadding();
            config.getContentStyle().fillPaint(paint);
            IDrawFormat format = c.getDrawFormat();
            for (int r = 0; r < rows.size(); r++) {
                int cw, ch;
                if (format != null) {
                    cw = format.measureWidth(c, r, config);
                    ch = format.measureHeight(c, r, config);
                } else {
                    cw = (int) paint.measureText(valueOf(c.getDatas().get(r)));
                    ch = textHeight();
                }
                w = Math.max(w, cw + 2 * config.getHorizontalPadding());
                rowHeights[r] = Math.max(rowHeights[r], ch + 2 * config.getVerticalPadding());
            }
            c.setComputeWidth(w);
            width += w;
        }
        // Columns share out whatever the minimum table width leaves over.
        if (!columns.isEmpty() && config.getMinTableWidth() > width) {
            int extra = (config.getMinTableWidth() - width) / columns.size();
            for (Column c : columns) c.setComputeWidth(c.getComputeWidth() + extra);
            width += extra * columns.size();
        }
        int height = columns.isEmpty() ? 0 : titleHeight;
        for (int h : rowHeights) height += h;
        if (width != tableWidth || height != tableHeight) {
            tableWidth = width;
            tableHeight = height;
            if (viewSizeChange != null) viewSizeChange.onSizeChange(width, height);
        }
    }

    private static String valueOf(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(tableWidth, widthMeasureSpec), resolveSize(tableHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing always starts at the view's top-left with no scroll or zoom offset, and no table
        // title row or X / Y sequence is drawn. The library's SmartTable instead shifts the grid
        // as the user scrolls or zooms, and it can draw that title and those sequences.
        if (columns.isEmpty()) return;
        int x = 0;
        for (int i = 0; i < columns.size(); i++) {
            Column c = columns.get(i);
            rect.set(x, 0, x + c.getComputeWidth(), titleHeight);
            if (config.getColumnTitleBackground() != null) config.getColumnTitleBackground().drawBackground(canvas, rect, paint);
            config.getColumnTitleStyle().fillPaint(paint);
            drawCenteredText(canvas, c.getColumnName());
            config.getColumnTitleGridStyle().fillPaint(paint);
            config.getTableGridFormat().drawColumnTitleGrid(canvas, rect, i, paint);
            x += c.getComputeWidth();
        }
        int y = titleHeight;
        for (int r = 0; r < rows.size(); r++) {
            x = 0;
            for (int i = 0; i < columns.size(); i++) {
                Column c = columns.get(i);
                Object data = c.getDatas().get(r);
                rect.set(x, y, x + c.getComputeWidth(), y + rowHeights[r]);
                cellInfo.set(c, data, valueOf(data), r);
                if (c.getDrawFormat() != null) {
                    c.getDrawFormat().draw(canvas, rect, cellInfo, config);
                } else {
                    config.getContentStyle().fillPaint(paint);
                    drawCenteredText(canvas, cellInfo.value);
                }
                config.getContentGridStyle().fillPaint(paint);
                config.getTableGridFormat().drawContentGrid(canvas, i, r, rect, cellInfo, paint);
                x += c.getComputeWidth();
            }
            y += rowHeights[r];
        }
    }

    private void drawCenteredText(Canvas canvas, String text) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(text == null ? "" : text, rect.centerX(), rect.centerY() - (fm.ascent + fm.descent) / 2, paint);
    }
}

// Stand-in for SmartTable's TableConfig: paddings, text / grid styles and formats of a table.
package com.bin.david.form.core;

import android.graphics.Color;

import com.bin.david.form.data.format.bg.IBackgroundFormat;
import com.bin.david.form.data.format.grid.BaseGridFormat;
import com.bin.david.form.data.format.grid.IGridFormat;
import com.bin.david.form.data.style.FontStyle;
import com.bin.david.form.data.style.LineStyle;

/** The stand-in draws no table title and no X / Y sequence (nor fixes one), whatever those switches say. */
public class TableConfig {
    private int columnTitleVerticalPadding = 10;
    private int columnTitleHorizontalPadding = 40;
    private int verticalPadding = 10;
    private int horizontalPadding = 40;
    private int minTableWidth = -1;
    private FontStyle columnTitleStyle = new FontStyle();
    private FontStyle contentStyle = new FontStyle();
    private LineStyle contentGridStyle = new LineStyle(1, Color.LTGRAY);
    private LineStyle columnTitleGridStyle = new LineStyle(1, Color.LTGRAY);
    private IBackgroundFormat columnTitleBackground;
    private IGridFormat tableGridFormat = new BaseGridFormat();

    /**
     * This stub drops the flag and keeps nothing, as do the other three switch setters. The
     * library's TableConfig stores each of these flags for the table to read when it draws.
     */
    public TableConfig setShowTableTitle(boolean showTableTitle) {
        return this;
    }

    public TableConfig setShowXSequence(boolean showXSequence) {
        return this;
    }

    public TableConfig setShowYSequence(boolean showYSequence) {
        return this;
    }

    public TableConfig setFixedXSequence(boolean fixedXSequence) {
        return this;
    }

    public TableConfig setColumnTitleVerticalPadding(int padding) {
        columnTitleVerticalPadding = padding;
        return this;
    }

    public TableConfig setColumnTitleHorizontalPadding(int padding) {
        columnTitleHorizontalPadding = padding;
        return this;
    }

    public TableConfig setVerticalPadding(int padding) {
        verticalPadding = padding;
        return this;
    }

    public TableConfig setHorizontalPadding(int padding) {
        horizontalPadding = padding;
        return this;
    }

    public TableConfig setColumnTitleStyle(FontStyle style) {
        columnTitleStyle = style;
        return this;
    }

    public TableConfig setContentStyle(FontStyle style) {
        contentStyle = style;
        return this;
    }

    public TableConfig setContentGridStyle(LineStyle style) {
        contentGridStyle = style;
        return this;
    }

    public TableConfig setColumnTitleGridStyle(LineStyle style) {
        columnTitleGridStyle = style;
        return this;
    }

    public TableConfig setColumnTitleBackground(IBackgroundFormat background) {
        columnTitleBackground = background;
        return this;
    }

    public TableConfig setTableGridFormat(IGridFormat format) {
        tableGridFormat = format;
        return this;
    }

    public int getMinTableWidth() {
        return minTableWidth;
    }

    public TableConfig setMinTableWidth(int minTableWidth) {
        this.minTableWidth = minTableWidth;
        return this;
    }

    public int getColumnTitleVerticalPadding() {
        return columnTitleVerticalPadding;
    }

    public int getColumnTitleHorizontalPadding() {
        return columnTitleHorizontalPadding;
    }

    public int getVerticalPadding() {
        return verticalPadding;
    }

    public int getHorizontalPadding() {
        return horizontalPadding;
    }

    public FontStyle getColumnTitleStyle() {
        return columnTitleStyle;
    }

    public FontStyle getContentStyle() {
        return contentStyle;
    }

    public LineStyle getContentGridStyle() {
        return contentGridStyle;
    }

    public LineStyle getColumnTitleGridStyle() {
        return columnTitleGridStyle;
    }

    public IBackgroundFormat getColumnTitleBackground() {
        return columnTitleBackground;
    }

    public IGridFormat getTableGridFormat() {
        return tableGridFormat;
    }
}

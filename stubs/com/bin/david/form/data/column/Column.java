// Stand-in for SmartTable's Column: one table column read from a @SmartColumn field of the row bean.
package com.bin.david.form.data.column;

import com.bin.david.form.data.format.draw.IDrawFormat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Column<T> {
    private final int id;
    private String columnName;
    private final Field field;
    private IDrawFormat<T> drawFormat;
    private int computeWidth;
    private final List<T> datas = new ArrayList<>();

    public Column(int id, String columnName, Field field) {
        this.id = id;
        this.columnName = columnName;
        this.field = field;
        field.setAccessible(true);
    }

    public int getId() {
        return id;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public IDrawFormat<T> getDrawFormat() {
        return drawFormat;
    }

    public void setDrawFormat(IDrawFormat<T> drawFormat) {
        this.drawFormat = drawFormat;
    }

    /** This column's values, one per table row, in row order. */
    public List<T> getDatas() {
        return datas;
    }

    /** Reads this column's value out of every row bean. */
    @SuppressWarnings("unchecked")
    public void fillData(List<?> rows) {
        datas.clear();
        try {
            for (Object row : rows) datas.add((T) field.get(row));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getComputeWidth() {
        return computeWidth;
    }

    public void setComputeWidth(int computeWidth) {
        this.computeWidth = computeWidth;
    }
}

// Stand-in for SmartTable's IGridFormat: draws the grid lines of title and content cells.
package com.bin.david.form.data.format.grid;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bin.david.form.data.CellInfo;

public interface IGridFormat {
    void drawColumnTitleGrid(Canvas canvas, Rect rect, int col, Paint paint);

    void drawContentGrid(Canvas canvas, int col, int row, Rect rect, CellInfo cellInfo, Paint paint);
}

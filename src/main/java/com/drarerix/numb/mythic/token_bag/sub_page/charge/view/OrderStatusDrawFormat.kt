/*
 * Paints a status cell as a rounded pill coloured by the status code, with the status text centred
 * in white on it. The table sizes the cell with the two measure methods, then calls draw with the
 * cell rect, and all three share one text paint.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.charge.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.bin.david.form.core.TableConfig
import com.bin.david.form.data.CellInfo
import com.bin.david.form.data.column.Column
import com.bin.david.form.data.format.draw.IDrawFormat
import com.blankj.utilcode.util.SizeUtils
import com.drarerix.numb.mythic.token_bag.sub_page.charge.bean.StoreExChangeOrderStatus

/**
 * Draws an order status as a label coloured by its code: 0 waiting, 1 done, 2 refused.
 */
class OrderStatusDrawFormat : IDrawFormat<StoreExChangeOrderStatus> {

    private val padding = SizeUtils.dp2px(6f)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = SizeUtils.sp2px(12f).toFloat()
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
    }
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bgRect = RectF()

    /**
     * Codes "1" and "2" each get their own colour, and any other code, null included, gets the
     * third.
     */
    private fun colorOf(code: String?): Int = when (code) {
        "1" -> Color.rgb(0x2E, 0x7D, 0x32)
        "2" -> Color.rgb(0xC6, 0x28, 0x28)
        else -> Color.rgb(0xEF, 0x6C, 0x00)
    }

    override fun measureWidth(column: Column<StoreExChangeOrderStatus>, position: Int, config: TableConfig): Int {
        val text = column.datas?.getOrNull(position)?.text ?: ""
        return textPaint.measureText(text).toInt() + padding * 2
    }

    override fun measureHeight(column: Column<StoreExChangeOrderStatus>, position: Int, config: TableConfig): Int {
        val fm = textPaint.fontMetricsInt
        return fm.bottom - fm.top + padding
    }

    override fun draw(c: Canvas, rect: Rect, cellInfo: CellInfo<StoreExChangeOrderStatus>, config: TableConfig) {
        val status = cellInfo.data ?: return
        val w = textPaint.measureText(status.text) + padding * 2
        val fm = textPaint.fontMetrics
        // Adds half the padding, not the whole as measureHeight does, so the pill sits inside the
        // measured cell height.
        val h = fm.bottom - fm.top + padding / 2f
        bgRect.set(rect.exactCenterX() - w / 2, rect.exactCenterY() - h / 2, rect.exactCenterX() + w / 2, rect.exactCenterY() + h / 2)
        bgPaint.color = colorOf(status.code)
        // A radius of half the height makes both ends fully round.
        c.drawRoundRect(bgRect, h / 2, h / 2, bgPaint)
        // Offsetting the baseline by half of ascent plus descent centres the glyphs vertically on
        // the cell.
        c.drawText(status.text, rect.exactCenterX(), rect.exactCenterY() - (fm.ascent + fm.descent) / 2, textPaint)
    }
}

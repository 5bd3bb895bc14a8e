/*
 * Keeps ticket text on one line by filtering each edit.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.my_issue_history

import android.text.InputFilter

/**工单内容输入过滤*/
object CharFilter {

    /**去掉换行（\n、\r）*/
    fun lineBreakFilter(): InputFilter = InputFilter { source, start, end, _, _, _ ->
        val sub = source.subSequence(start, end)
        // Null keeps an edit as typed, and only edits with a line break get replaced.
        if (sub.any { it == '\n' || it == '\r' }) sub.filterNot { it == '\n' || it == '\r' } else null
    }
}

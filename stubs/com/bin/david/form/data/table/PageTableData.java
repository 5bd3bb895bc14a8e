// Stand-in for SmartTable's PageTableData (the paged table data type; nothing here builds one).
package com.bin.david.form.data.table;

public class PageTableData<T> {
}

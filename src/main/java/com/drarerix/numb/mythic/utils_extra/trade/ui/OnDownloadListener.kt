/*
 * Callbacks reporting a save's success with an optional file, its progress, or its failure.
 */
package com.drarerix.numb.mythic.utils_extra.trade.ui

import java.io.File

interface OnDownloadListener {
    fun onDownloadSuccess(file: File?)
    fun onDownloading(progress: Int)
    fun onDownloadFailed()
}

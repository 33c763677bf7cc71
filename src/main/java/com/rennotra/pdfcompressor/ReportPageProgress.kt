/*
 * Reports finished pages as a fraction: page index 2 of 4 gives 0.75.
 */
package com.rennotra.pdfcompressor

internal fun reportPageProgress(
    onProgress: (Float) -> Unit,
    index: Int,
    pageCount: Int,
) {
    onProgress((index + 1).toFloat() / pageCount)
}

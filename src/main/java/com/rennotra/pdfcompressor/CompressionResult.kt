/*
 * Carries the input and output byte sizes and the page count of one compression run.
 */
package com.rennotra.pdfcompressor

internal data class CompressionResult(
    val inputBytes: Long,
    val outputBytes: Long,
    val pages: Int,
    val originalKept: Boolean,
)

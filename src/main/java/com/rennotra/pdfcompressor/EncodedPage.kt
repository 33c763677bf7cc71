/*
 * Pairs an encoded image file on disk with its pixel size and its PDF page size.
 */
package com.rennotra.pdfcompressor

import java.io.File

internal data class EncodedPage(
    val file: File,
    val imageWidth: Int,
    val imageHeight: Int,
    val pageWidth: Int,
    val pageHeight: Int,
)

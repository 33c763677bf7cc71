/*
 * Bundles one PDF's Uri, name and size into a value with generated equality.
 */
package com.rennotra.pdfcompressor

import android.net.Uri

data class PdfInfo(
    val uri: Uri,
    val name: String,
    val size: Long,
)

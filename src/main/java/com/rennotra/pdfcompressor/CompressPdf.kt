/*
 * Renders every page of the PDF at info.uri into a bitmap scaled by the preset and writes each one
 * as a JPEG temp file in the cache folder. PdfImageWriter then builds a new PDF in memory from
 * those JPEGs. If the new PDF is not smaller than info.size, the original bytes are copied to the
 * destination instead. Progress is reported once per page. The work runs on Dispatchers.IO, and
 * the temp files are deleted even when a step throws.
 */
package com.rennotra.pdfcompressor

import android.content.Context
import android.graphics.*
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import java.io.*
import kotlinx.coroutines.*

internal suspend fun compressPdf(
    context: Context,
    info: PdfInfo,
    uri: Uri,
    preset: CompressionPreset,
    onProgress: (Float) -> Unit,
) = withContext(Dispatchers.IO) {
    val resolver = context.contentResolver
    val pages = mutableListOf<EncodedPage>()
    try {
        PdfRenderer(resolver.openFileDescriptor(info.uri, "r")!!).use { renderer ->
            val pageCount = renderer.pageCount
            for (index in 0 until pageCount) {
                renderer.openPage(index).use { page ->
                    val scale = preset.renderScale
                    val bitmap = Bitmap.createBitmap((page.width * scale).toInt(), (page.height * scale).toInt(), Bitmap.Config.ARGB_8888)
                    // JPEG has no alpha, so the bitmap is filled with white first and transparent
                    // page areas come out white rather than black.
                    bitmap.eraseColor(Color.WHITE)
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT)
                    val file = File.createTempFile("page", ".jpg", context.cacheDir)
                    // The page is added to the list before the JPEG is written, so the finally
                    // block still deletes the file if compress throws.
                    pages += EncodedPage(file, bitmap.width, bitmap.height, page.width, page.height)
                    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, preset.jpegQuality, it) }
                }
                reportPageProgress(onProgress, index, pageCount)
            }
        }
        val output = ByteArrayOutputStream().also { PdfImageWriter.write(pages, it) }.toByteArray()
        // A tie counts as no gain: with output.size 5000 and info.size 5000, the original is kept.
        val originalKept = output.size >= info.size
        val saved = resolver.openOutputStream(uri)!!.use { destination ->
            (if (originalKept) resolver.openInputStream(info.uri)!! else output.inputStream()).use { it.copyTo(destination) }
        }
        // Because use returns the lambda's value, saved holds the byte count that copyTo wrote.
        CompressionResult(info.size, saved, pages.size, originalKept)
    } finally {
        pages.forEach { it.file.delete() }
    }
}

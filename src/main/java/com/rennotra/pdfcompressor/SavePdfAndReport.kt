/*
 * Runs compressPdf with the chosen preset and streams its progress into Compose state. It then
 * stores either the result or an error message, and clears isCompressing once either path has
 * finished.
 */
package com.rennotra.pdfcompressor

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

internal suspend fun savePdfAndReport(
    context: Context,
    info: PdfInfo,
    uri: Uri,
    preset: MutableState<CompressionPreset>,
    progress: MutableFloatState,
    result: MutableState<CompressionResult?>,
    error: MutableState<String?>,
    isCompressing: MutableState<Boolean>,
) {
    runCatching {
        compressPdf(
            context,
            info,
            uri,
            preset.value,
            { progress.floatValue = it },
        )
    }.onSuccess { result.value = it }
        .onFailure { error.value = it.message ?: "This PDF could not be compressed." }
    // This runs after success or failure, since runCatching captures any exception thrown by
    // compressPdf.
    isCompressing.value = false
}

/*
 * Shows a Compose screen whose remembered state holds the chosen PdfInfo, the preset, progress,
 * the result, the error and a busy flag. A PDF comes either from openedUri or from the
 * OpenDocument picker, and both paths go through open, which reads the name and size. Compress
 * asks CreateDocument for a destination. When one is returned, it clears the old result and error
 * and launches savePdfAndReport in the composition's scope. That call receives the state holders
 * and updates them as it runs.
 */
package com.rennotra.pdfcompressor

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.text.format.Formatter
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.io.File
import kotlinx.coroutines.launch

@Composable
fun CompressorApp(context: Context, openedUri: Uri?) {
    val info = remember { mutableStateOf<PdfInfo?>(null) }
    val preset = remember { mutableStateOf(CompressionPreset.BALANCED) }
    val progress = remember { mutableFloatStateOf(0f) }
    val result = remember { mutableStateOf<CompressionResult?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val isCompressing = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val size = { bytes: Long -> Formatter.formatFileSize(context, bytes) }
    // A file:// Uri has no provider row: use the file.
    val open: (Uri?) -> Unit = { uri ->
        if (uri != null) {
            info.value = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)
                ?.use { if (it.moveToFirst()) PdfInfo(uri, it.getString(0), it.getLong(1)) else null }
                ?: PdfInfo(uri, uri.lastPathSegment.orEmpty(), File(uri.path!!).length())
        }
    }
    // This is keyed on openedUri, so it reruns only when that Uri changes; open ignores null.
    LaunchedEffect(openedUri) { open(openedUri) }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument(), open)
    val saver = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/pdf")) { uri ->
        if (uri != null) {
            isCompressing.value = true
            result.value = null
            error.value = null
            progress.floatValue = 0f
            // info.value is set here because the save button is enabled only when a PDF is chosen,
            // and progress starts again from 0 for each run.
            scope.launch { savePdfAndReport(context, info.value!!, uri, preset, progress, result, error, isCompressing) }
        }
    }
    Column(Modifier.safeDrawingPadding().padding(16.dp), Arrangement.spacedBy(12.dp)) {
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium)
        Button({ picker.launch(arrayOf("application/pdf")) }) { Text("Choose PDF") }
        info.value?.let { Text("${it.name} • ${size(it.size)}") }
        CompressionPreset.values().forEach { entry ->
            Row(Modifier.selectable(preset.value == entry) { preset.value = entry }, Arrangement.spacedBy(8.dp)) {
                RadioButton(preset.value == entry, null)
                Text("${entry.title}\n${entry.description}")
            }
        }
        // For "report.pdf" the suggested name is "report-compressed.pdf"; a name without that
        // suffix, such as "scan", becomes "scan-compressed.pdf".
        Button(
            { saver.launch(info.value!!.name.removeSuffix(".pdf") + "-compressed.pdf") },
            enabled = info.value != null && !isCompressing.value,
        ) { Text("Compress and save") }
        // Progress is passed as a lambda, so each update is read when the bar draws.
        if (isCompressing.value) LinearProgressIndicator({ progress.floatValue })
        result.value?.let {
            Text("Saved ${size(it.outputBytes)} (was ${size(it.inputBytes)}), ${it.pages} pages")
            // This tells the user why the saved size can equal the input size.
            if (it.originalKept) Text("The original was smaller: kept it")
        }
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}

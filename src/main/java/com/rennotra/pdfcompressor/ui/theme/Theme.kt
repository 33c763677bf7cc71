/*
 * Wraps Compose content in Material 3 theming that always uses one fixed light color scheme.
 */
package com.rennotra.pdfcompressor.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Color roles not set here, such as error or outline, keep their lightColorScheme default values.
 */
private val AppColors = lightColorScheme(
    primary = Color(0xFF5B4CF0),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFFE7E3FF),
    onPrimaryContainer = Color(0xFF251B72),
    secondary = Color(0xFF147D68),
    background = Color(0xFFF7F8FC),
    surface = Color(0xFFFFFFFF),
    surfaceVariant = Color(0xFFE8E8F0),
)

@Composable
fun PDFCompressorTheme(content: @Composable () -> Unit) {
    // Only colors are overridden, so typography and shapes stay at MaterialTheme defaults, and the
    // system dark mode setting is never consulted.
    MaterialTheme(
        colorScheme = AppColors,
        content = content
    )
}

/*
 * Hosts the Compose UI: on creation it enables edge-to-edge drawing and shows CompressorApp inside
 * the app theme, passing the application context and the launching intent's data URI, which may be
 * null.
 */
package com.rennotra.pdfcompressor

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.rennotra.pdfcompressor.ui.theme.PDFCompressorTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            PDFCompressorTheme {
                CompressorApp(
                    applicationContext,
                    intent?.data,
                )
            }
        }
    }
}

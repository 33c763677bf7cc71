/*
 * Defines three fixed compression levels, each pairing a render scale with a JPEG quality; from
 * GENTLE to STRONG both values fall, trading detail for a smaller file.
 */
package com.rennotra.pdfcompressor

internal enum class CompressionPreset(
    val title: String,
    val description: String,
    val renderScale: Float,
    val jpegQuality: Int,
) {
    GENTLE(
        title = "Gentle",
        description = "Sharper text • larger file",
        renderScale = 1.4f,
        jpegQuality = 86,
    ),
    BALANCED(
        title = "Balanced",
        description = "Best for sharing and email",
        renderScale = 1.1f,
        jpegQuality = 70,
    ),
    STRONG(
        title = "Strong",
        description = "Smallest file • softer detail",
        renderScale = 0.82f,
        jpegQuality = 52,
    ),
}

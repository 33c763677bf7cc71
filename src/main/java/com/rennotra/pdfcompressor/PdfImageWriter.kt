/*
 * Writes a minimal PDF with one full-page JPEG image per page, copying each image file straight
 * into the output. Each object's start offset is taken from the counting stream and stored in an
 * array indexed by object id. After all objects are written, those offsets become the
 * cross-reference table and trailer.
 */
package com.rennotra.pdfcompressor

import java.io.BufferedOutputStream
import java.io.FileInputStream
import java.io.OutputStream
import java.util.Locale

internal object PdfImageWriter {
    fun write(
        pages: List<EncodedPage>,
        output: OutputStream,
    ) {
        val stream = CountingOutputStream(BufferedOutputStream(output))
        // Object 1 is the catalog, 2 the page tree, then image, content and page objects for each page.
        val offsets = LongArray(pages.size * 3 + 3)

        stream.write("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n".toByteArray(Charsets.ISO_8859_1))

        offsets.startObject(stream, 1)
        stream.writeAscii("<< /Type /Catalog /Pages 2 0 R >>\nendobj\n")

        offsets.startObject(stream, 2)
        // Each page object is the last of its trio, so two pages list 5 and 8.
        val kids = pages.indices.joinToString(" ") { index -> "${5 + index * 3} 0 R" }
        stream.writeAscii("<< /Type /Pages /Count ${pages.size} /Kids [$kids] >>\nendobj\n")

        pages.forEachIndexed { index, page ->
            val imageId = 3 + index * 3
            val contentId = imageId + 1
            val pageId = imageId + 2

            offsets.startObject(stream, imageId)
            // The /Length is read from the file size, so the copy below must write exactly that
            // many bytes.
            stream.writeAscii(
                "<< /Type /XObject /Subtype /Image /Width ${page.imageWidth} " +
                    "/Height ${page.imageHeight} /ColorSpace /DeviceRGB /BitsPerComponent 8 " +
                    "/Filter /DCTDecode /Length ${page.file.length()} >>\nstream\n",
            )
            FileInputStream(page.file).use { it.copyTo(stream) }
            stream.writeAscii("\nendstream\nendobj\n")

            // Maps the unit image square onto the full page size, stretching the image to fill the
            // MediaBox.
            val content = "q\n${page.pageWidth} 0 0 ${page.pageHeight} 0 0 cm\n/Im0 Do\nQ\n"
            offsets.startObject(stream, contentId)
            stream.writeAscii(
                "<< /Length ${content.toByteArray(Charsets.US_ASCII).size} >>\n" +
                    "stream\n$content" +
                    "endstream\nendobj\n",
            )

            offsets.startObject(stream, pageId)
            stream.writeAscii(
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${page.pageWidth} ${page.pageHeight}] " +
                    "/Resources << /XObject << /Im0 $imageId 0 R >> >> " +
                    "/Contents $contentId 0 R >>\nendobj\n",
            )
        }

        // Taken after every object is written, this is the byte offset that startxref points to.
        val xrefOffset = stream.count
        val xrefSize = offsets.size
        stream.writeAscii("xref\n0 $xrefSize\n0000000000 65535 f \n")
        for (objectId in 1 until xrefSize) {
            // The zero-padded ten-digit offset keeps every entry the same length, as the xref
            // format requires.
            stream.writeAscii(String.format(Locale.ROOT, "%010d 00000 n \n", offsets[objectId]))
        }
        stream.writeAscii("trailer\n<< /Size $xrefSize /Root 1 0 R >>\nstartxref\n$xrefOffset\n%%EOF\n")
        // This only flushes; closing output is left to the caller.
        stream.flush()
    }

    private fun CountingOutputStream.writeAscii(text: String) {
        write(text.toByteArray(Charsets.US_ASCII))
    }

    private fun LongArray.startObject(
        stream: CountingOutputStream,
        id: Int,
    ) {
        this[id] = stream.count
        stream.writeAscii("$id 0 obj\n")
    }
}

/*
 * Passes writes straight to the wrapped stream and keeps a running total of bytes written,
 * readable as count.
 */
package com.rennotra.pdfcompressor

import java.io.FilterOutputStream
import java.io.OutputStream

internal class CountingOutputStream(
    output: OutputStream,
) : FilterOutputStream(output) {
    var count = 0L
        private set

    override fun write(value: Int) {
        out.write(value)
        count += 1
    }

    /**
     * FilterOutputStream routes single-argument write(ByteArray) calls here, so those bytes are
     * counted too.
     */
    override fun write(
        bytes: ByteArray,
        offset: Int,
        length: Int,
    ) {
        out.write(bytes, offset, length)
        count += length
    }
}

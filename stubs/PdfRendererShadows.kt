// Stand-in for PdfRenderer, which cannot render under Robolectric: PDFBox shadows.
package stubs

import android.graphics.*
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.awt.image.BufferedImage
import java.io.FileInputStream
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.*
import org.robolectric.annotation.*
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import org.robolectric.util.ReflectionHelpers.callConstructor

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject lateinit var real: PdfRenderer
    lateinit var doc: PDDocument

    @Implementation fun __constructor__(input: ParcelFileDescriptor) {
        doc = input.use { Loader.loadPDF(FileInputStream(it.fileDescriptor).readBytes()) }
    }

    @Implementation fun getPageCount() = doc.numberOfPages

    @Implementation fun openPage(index: Int): PdfRenderer.Page =
        callConstructor(PdfRenderer.Page::class.java, from(PdfRenderer::class.java, real), from(Int::class.java, index))

    @Implementation fun close() = doc.close()
}

@Implements(PdfRenderer.Page::class)
class ShadowPage {
    lateinit var doc: PDDocument
    var index = 0

    @Implementation fun __constructor__(renderer: PdfRenderer, index: Int) {
        doc = Shadow.extract<ShadowPdfRenderer>(renderer).doc
        this.index = index
    }

    @Implementation fun getWidth() = doc.getPage(index).cropBox.width.toInt()
    @Implementation fun getHeight() = doc.getPage(index).cropBox.height.toInt()
    /**
     * Ignores clip, transform and mode and always scales the whole page to the bitmap, unlike
     * PdfRenderer, which applies them.
     */
    @Implementation fun render(bitmap: Bitmap, clip: Rect?, transform: Matrix?, mode: Int) {
        val w = bitmap.width
        val h = bitmap.height
        val image = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
        image.setRGB(0, 0, w, h, IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }, 0, w)
        val page = PDFRenderer(doc).renderImage(index, w / getWidth().toFloat(), ImageType.ARGB)
        image.createGraphics().drawImage(page, 0, 0, w, h, null)
        bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h)
    }

    /**
     * Does nothing, unlike PdfRenderer.Page.close, which frees the page.
     */
    @Implementation fun close() {}
}

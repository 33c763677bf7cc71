/*
 * Robolectric tests drive MainActivity through a Compose test rule. launch starts the activity
 * with an ACTION_VIEW intent for a file Uri. answer returns a chosen file as the result of the
 * next activity started for a result, which serves both the picker and CreateDocument. imagePdf
 * builds a two-page PDF from a random-noise JPEG. compress runs the full Strong-preset flow and
 * waits for a given text.
 */
package com.rennotra.pdfcompressor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.core.view.drawToBitmap
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.util.*
import kotlin.random.Random
import org.apache.pdfbox.Loader
import org.junit.*
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

fun launch(pdf: File?) =
    Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, pdf?.let(Uri::fromFile))).setup().get()

// not in the test run
@RunWith(AndroidJUnit4::class)
class Launcher {
    // Renders the screen for the PDF named by the "pdf" system property, or for none, and writes
    // it to target/screen.png.
    @Test fun start() {
        val screen = launch(System.getProperty("pdf")?.let(::File)).window.decorView.drawToBitmap()
        File("target/screen.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val folder = TemporaryFolder()

    private fun answer(activity: Activity, file: File) = shadowOf(activity).run {
        receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * The second argument makes this a substring match, so "2 pages" also matches the longer
     * result line, and the wait gives up after 20 seconds.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(20_000) { compose.onAllNodesWithText(text, true).fetchSemanticsNodes().isNotEmpty() }

    private fun imagePdf(size: Int) = folder.newFile().apply {
        // Random pixels barely compress, so a 1000-pixel page gives a large source, while a
        // 20-pixel one gives a small source.
        val noise = Bitmap.createBitmap(IntArray(size * size) { Random.nextInt() }, size, size, Bitmap.Config.RGB_565)
        val jpeg = folder.newFile().apply { outputStream().use { noise.compress(Bitmap.CompressFormat.JPEG, 100, it) } }
        // Both pages reuse the same JPEG, size pixels square, with a declared page size of 500 by
        // 700 points.
        outputStream().use { PdfImageWriter.write(List(2) { EncodedPage(jpeg, size, size, 500, 700) }, it) }
    }

    /**
     * Returns the file handed back as the save destination, which holds whatever the app wrote.
     */
    private fun compress(source: File, shown: String) = folder.newFile().also {
        val activity = launch(source)
        compose.onNodeWithText("Strong", true).performClick()
        compose.onNodeWithText("Compress and save").performClick()
        answer(activity, it)
        waitFor(shown)
        // The button being enabled again shows that the busy flag was cleared after the run.
        compose.onNodeWithText("Compress and save").assertIsEnabled()
    }

    @Test fun startsWithItsScreen() {
        launch(null)
        waitFor("PDF Compressor")
    }

    @Test fun showsChosenPdf() {
        val activity = launch(null)
        compose.onNodeWithText("Choose PDF").performClick()
        answer(activity, folder.newFile("chosen.pdf").apply { writeText("%PDF") })
        waitFor("chosen.pdf • 4 B")
    }

    @Test fun showsPdfOpenedFromAnotherApp() {
        launch(folder.newFile("opened.pdf"))
        waitFor("opened.pdf")
    }

    @Test fun savesSmallerImagePdf() {
        val source = imagePdf(1000)
        Locale.setDefault(Locale("ar"))
        val text = compress(source, "2 pages").readText(Charsets.ISO_8859_1)
        Assert.assertTrue(text.length < source.length())
        // ISO_8859_1 maps one byte to one char, so the startxref offset indexes the text directly.
        // rows[0] is "xref", rows[1] is the subsection header and rows[2] is object 0's entry, so
        // object id's entry is rows[id + 2], and its first 10 chars are that object's offset.
        val rows = text.substring(text.substringAfterLast("startxref\n").substringBefore('\n').toInt()).lines()
        for (id in 1..8) Assert.assertTrue(text.startsWith("$id 0 obj", rows[id + 2].take(10).toInt()))
        // Three parts after the split mean exactly two matches, one MediaBox per page.
        Assert.assertEquals(3, text.split("/MediaBox [0 0 500 700]").size)
    }

    @Test fun keepsSmallerOriginal() {
        val source = imagePdf(20)
        // With 20-pixel pages the output is not smaller, so the destination holds the original
        // bytes unchanged.
        Assert.assertArrayEquals(source.readBytes(), compress(source, "kept").readBytes())
    }

    @Test fun showsWhyNonPdfFails() {
        val notPdf = folder.newFile().apply { writeText("not a PDF") }
        // The renderer loads through PDFBox under these shadows, so the error shown must equal
        // PDFBox's own message for the same file.
        compress(notPdf, runCatching { Loader.loadPDF(notPdf) }.exceptionOrNull()!!.message!!)
    }
}

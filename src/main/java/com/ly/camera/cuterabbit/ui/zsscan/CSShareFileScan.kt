/*
 * Shares scan results with other apps and builds multi-page PDFs from pictures. Every file leaves
 * as a FileProvider content URI under the package's ".fileprovider" authority, inside a chooser
 * that grants read access. For each PDF path, imageToPDF keeps the picture paths added during this
 * process and rewrites the whole file from that list on every call. Pages therefore build up only
 * while both the process and the PDF file last.
 */
package com.ly.camera.cuterabbit.ui.zsscan

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.ByteArrayOutputStream
import java.io.File

object CSShareFileScan {
    /**
     * Picture paths for each PDF path, in page order, kept only in memory.
     */
    private val pdfPages = HashMap<String, MutableList<String>>()

    /** Opens a PDF or text file in an app that views it. */
    fun openPdfByApp(context: Context, file: File) {
        // Any name not ending in ".pdf" (case matters) is sent as plain text.
        val type = if (file.name.endsWith(".pdf")) "application/pdf" else "text/plain"
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri(context, file), type)
        start(context, intent)
    }

    /** Shares one picture. */
    fun openFileByApp(context: Context, file: File) {
        val intent = Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri(context, file))
        start(context, intent)
    }

    /** Shares several pictures, in order. */
    fun openFileByApp(context: Context, files: List<File>) {
        val uris = ArrayList(files.map { uri(context, it) })
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        start(context, intent)
    }

    /** Adds the picture as the next page of the PDF at pdfPath; a PDF file that does not exist yet starts anew. */
    fun imageToPDF(imagePath: String, pdfPath: String) {
        // A missing PDF starts a fresh list that replaces any pages remembered for that path; an
        // existing file that was never recorded also starts from an empty list.
        val pages = if (File(pdfPath).exists()) pdfPages.getOrPut(pdfPath) { mutableListOf() } else mutableListOf()
        pages.add(imagePath)
        pdfPages[pdfPath] = pages
        // A picture that fails to decode is left out of the PDF but stays in the list, so the PDF
        // can have fewer pages than the list has paths.
        writePdf(pages.mapNotNull { BitmapFactory.decodeFile(it) }, File(pdfPath))
    }

    /** One page a picture, each page the picture's size, the picture embedded as JPEG. */
    private fun writePdf(images: List<Bitmap>, file: File) {
        val out = ByteArrayOutputStream()
        val offsets = mutableListOf<Int>()
        // Numbers objects 1, 2, 3 and so on in the order they are written, and records each
        // object's byte offset for the xref table.
        fun obj(vararg parts: ByteArray) {
            offsets.add(out.size())
            out.write("${offsets.size} 0 obj\n".toByteArray())
            parts.forEach { out.write(it) }
            out.write("\nendobj\n".toByteArray())
        }
        out.write("%PDF-1.4\n".toByteArray())
        obj("<< /Type /Catalog /Pages 2 0 R >>".toByteArray())
        // After catalog 1 and page tree 2, each picture i takes three objects: page 3+3i, content
        // 4+3i and image 5+3i. Two pictures therefore give Kids [3 0 R 6 0 R].
        val kids = images.indices.joinToString(" ") { "${3 + it * 3} 0 R" }
        obj("<< /Type /Pages /Kids [$kids] /Count ${images.size} >>".toByteArray())
        images.forEachIndexed { i, bitmap ->
            val w = bitmap.width
            val h = bitmap.height
            val page = 3 + i * 3
            obj(("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $w $h] " +
                "/Resources << /XObject << /Im0 ${page + 2} 0 R >> >> /Contents ${page + 1} 0 R >>").toByteArray())
            // The cm operator scales the image's unit square up to w by h, so the picture fills
            // the MediaBox, whose size is the picture's size in pixels.
            val content = "q $w 0 0 $h 0 0 cm /Im0 Do Q".toByteArray()
            obj("<< /Length ${content.size} >>\nstream\n".toByteArray(), content, "\nendstream".toByteArray())
            val jpeg = ByteArrayOutputStream()
                .also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
            obj(("<< /Type /XObject /Subtype /Image /Width $w /Height $h /ColorSpace /DeviceRGB " +
                "/BitsPerComponent 8 /Filter /DCTDecode /Length ${jpeg.size} >>\nstream\n").toByteArray(),
                jpeg, "\nendstream".toByteArray())
        }
        // startxref must point at the byte where "xref" begins, so the offset is taken before the
        // table is written.
        val xref = out.size()
        // Entry 0 is the head of the free list, and the count is the number of objects plus one;
        // two pictures make 8 objects, which gives "0 9".
        val table = StringBuilder("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n")
        // Each offset is padded to ten digits, so every entry is exactly 20 bytes long.
        offsets.forEach { table.append(String.format("%010d 00000 n \n", it)) }
        table.append("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        out.write(table.toString().toByteArray())
        file.parentFile?.mkdirs()
        file.writeBytes(out.toByteArray())
    }

    private fun uri(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)

    private fun start(context: Context, intent: Intent) {
        // The read grant on the inner intent lets the chosen app open the content URI, and
        // NEW_TASK lets a non-activity context start the chooser.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

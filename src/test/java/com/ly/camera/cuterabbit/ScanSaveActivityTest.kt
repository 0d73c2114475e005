/*
 * Runs the scan save screen end to end in Robolectric: ScanTestBase writes n small PNG files,
 * hands their paths to MTScanSaveActivity inside a Photo extra, then drives it by clicking views
 * and typing into dialogs. Between steps the main looper is advanced or polled until a condition
 * holds, so background database and file work can finish. Stored rows are read back through
 * AppDatabase, and their JSON columns are parsed with Gson. One test covers renaming, the folder
 * dialog and 完成 opening the document screen; the other covers saving to the album and the share
 * intents.
 */
package com.ly.camera.cuterabbit

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.docs.db.model.filedao.FileDaoBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ly.camera.cuterabbit.adapter.MTFolderAdapter
import com.ly.camera.cuterabbit.dao.AppDatabase
import com.ly.camera.cuterabbit.dao.Photo
import com.ly.camera.cuterabbit.dialogutils.EditContentDialogMT
import com.ly.camera.cuterabbit.dialogutils.FileButtomDialogMT
import com.ly.camera.cuterabbit.ui.camera.MTScanComplateActivity
import com.ly.camera.cuterabbit.ui.camera.MTScanSaveActivity
import com.ly.camera.cuterabbit.util.FileUtils
import java.io.File
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Save screen, folder dialog and document screen driven through their own views. */
abstract class ScanTestBase : TestSupport() {
    /**
     * The folder named after the app under FileUtils.getRootPath(); the album save and the PDF
     * share both write here, and the tests list it to find their output.
     */
    val app get() = RuntimeEnvironment.getApplication()
    val outDir get() = File(FileUtils.getRootPath(), app.getString(R.string.app_name))

    /** FileProvider keeps its roots in a static cache, which would hold an earlier test's directories. */
    @Before
    fun clearFileProviderRoots() = (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /**
     * Moves the main looper's clock on by one second, running everything posted with a delay that
     * falls due in that time.
     */
    fun tick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    /**
     * Queried on Dispatchers.IO and blocked on, so the test gets the list synchronously; the !!
     * throws if no database instance has been created yet.
     */
    fun rows() = runBlocking(Dispatchers.IO) { AppDatabase.instance!!.fileDao().getAll() }
    /**
     * Throws NoSuchElementException when no stored row has that name.
     */
    fun row(name: String) = rows().first { it.name == name }
    /**
     * TypeToken keeps the element type, so Gson builds FileDaoBean objects rather than untyped
     * maps.
     */
    fun kids(json: String?): List<FileDaoBean> = Gson().fromJson(json, object : TypeToken<List<FileDaoBean>>() {}.type)
    fun pages(json: String?): List<String> = Gson().fromJson(json, object : TypeToken<List<String>>() {}.type)
    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Ticks before the click so pending work settles, and after it so work the click posted has
     * run before the caller checks anything.
     */
    fun View.tap(id: Int) { tick(); findViewById<View>(id).performClick(); tick() }
    /**
     * Searches the whole window through its decor view, so ids inside the activity's layout are
     * found.
     */
    fun Activity.tap(id: Int) = window.decorView.tap(id)

    /** The save screen with n real pictures, as the camera hands them over. */
    fun save(n: Int, name: String = "扫描"): MTScanSaveActivity {
        // One PNG per page, written to a temp file in filesDir, so the activity gets paths to
        // files that really decode.
        val paths = MutableList(n) {
            File.createTempFile("page", ".png", app.filesDir).apply {
                // The 40x30 size only has to produce a valid image; the pixels are never checked.
                outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            }.path
        }
        // The name becomes the screen's starting title, which is why renameAndCompleteInsertsAtTop
        // expects "扫描" after an empty rename.
        val intent = Intent(app, MTScanSaveActivity::class.java).putExtra("photos", Photo(name, null, paths, mutableListOf(), 0, 0, null))
        // setup() takes the activity through create, start and resume, so its views and observers
        // exist on return.
        return Robolectric.buildActivity(MTScanSaveActivity::class.java, intent).setup().get()
    }

    /** Types into the latest EditContentDialogMT and confirms. */
    fun enter(text: String) {
        // Uses the newest dialog, so it must be called right after the tap that opened the
        // EditContentDialogMT.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.tv_content).setText(text)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        tick()
    }

    /**
     * Opens the folder dialog and waits until the folder list has been loaded, then returns the
     * dialog found by its tag; the cast fails if no dialog was shown under that tag.
     */
    fun MTScanSaveActivity.folders(): FileButtomDialogMT {
        tap(R.id.tv_save_index)
        idleUntil { mViewModel.photoDaoList.value != null }
        return supportFragmentManager.findFragmentByTag("fileButtomDialog") as FileButtomDialogMT
    }

    fun FileButtomDialogMT.tap(id: Int) = requireView().tap(id)

    /** A new folder at the dialog's level; waits until it is stored and the list shows it. */
    fun FileButtomDialogMT.create(name: String) {
        tap(R.id.tv_new_create)
        enter(name)
        val list = requireView().findViewById<RecyclerView>(R.id.ry_save_index)
        // Waits both for the name dialog, a child fragment, to close and for the adapter to
        // contain the new name, since the row is stored and the list refreshed asynchronously.
        idleUntil { childFragmentManager.fragments.isEmpty() && (list.adapter as MTFolderAdapter).data.any { it.name == name } }
    }

    fun FileButtomDialogMT.row(i: Int) = tick().also {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the !!
        // fails for an index past the visible rows.
        requireView().findViewById<RecyclerView>(R.id.ry_save_index).findViewHolderForAdapterPosition(i)!!.itemView.performClick()
    }

    fun MTScanSaveActivity.complete(): Intent {
        tap(R.id.tv_complate)
        // Polls with peek, which leaves the recorded start in place; nextStartedActivity then
        // takes it off the queue, so a second call would see the next start.
        idleUntil { shadowOf(this).peekNextStartedActivity() != null }
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Builds the document screen from the intent 完成 produced and waits until it has loaded a row
     * with a real id, or has finished because it could not.
     */
    fun document(intent: Intent) = Robolectric.buildActivity(MTScanComplateActivity::class.java, intent).setup().get()
        .also { c -> idleUntil { c.fileDaoBean.photoId != 0 || c.isFinishing } }
}

/**
 * NATIVE graphics gives Bitmap real pixel storage, so compressing PNGs and writing the PDF produce
 * real bytes.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanSaveActivityTest : ScanTestBase() {

    /** Rename (an empty name is ignored, a hint-only setContent keeps the title), no folder chosen, 完成 inserts a top row whose id the document screen gets. */
    @Test
    fun renameAndCompleteInsertsAtTop() {
        val a = save(3)
        assertEquals("3", a.text(R.id.tv_photo_number))
        // An empty name is rejected, so the title keeps the name the intent carried.
        a.tap(R.id.tv_title); enter("")
        assertEquals("扫描", a.text(R.id.tv_title))
        a.tap(R.id.tv_title); enter("Doc")
        assertEquals("Doc", a.text(R.id.tv_title))
        (ShadowDialog.getLatestDialog() as EditContentDialogMT).setContent(hint = "名称")
        val dialog = a.folders()
        // An empty folder name only shows the toast: no row is written, as the next two assertions
        // check.
        dialog.tap(R.id.tv_new_create); enter("")
        assertEquals("文件夹名称不能为空", ShadowToast.getTextOfLatestToast())
        assertTrue(rows().isEmpty())
        // Confirming without choosing a folder labels the save target as the top level.
        dialog.tap(R.id.tv_save)
        assertEquals("文档首页", a.text(R.id.tv_save_index))

        val next = a.complete()
        // single() also checks that 完成 wrote exactly one row, the folder attempt having stored
        // none.
        val saved = rows().single()
        assertEquals(MTScanComplateActivity::class.java.name, next.component!!.className)
        // The document screen finds the row by the "id" extra, so it must equal the generated
        // photoId.
        assertEquals(saved.photoId, next.getIntExtra("id", 0))
        assertEquals("Doc", saved.name)
        assertEquals(0, saved.status)
        // images holds the page paths as a JSON array, one entry per picture: 3 here.
        assertEquals(3, pages(saved.images).size)
        assertEquals("Doc", document(next).text(R.id.tv_title))
        assertTrue(a.isFinishing)
    }

    /** Album needs storage permission; pictures go out as ACTION_SEND(_MULTIPLE), the PDF (a page a picture) as ACTION_VIEW. */
    @Test
    fun albumAndShares() {
        val a = save(3)
        a.tap(R.id.tv_save_album)
        // Without storage permission the tap opens the permission dialog instead of saving.
        assertEquals("无法使用存储权限", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.permission_tip_wm_title).text)
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        a.tap(R.id.tv_save_album)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertTrue(outDir.list()!!.any { it.endsWith(".png") })

        // Each share is started through a chooser whose EXTRA_INTENT carries the real intent;
        // calling this takes that start off the queue.
        fun shared() = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        a.tap(R.id.tv_share_photo)
        val many = shared()
        assertEquals(Intent.ACTION_SEND_MULTIPLE, many.action)
        assertEquals(3, many.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.size)
        // With a single page the picture share uses ACTION_SEND instead of ACTION_SEND_MULTIPLE.
        save(1).run { tap(R.id.tv_share_photo); assertEquals(Intent.ACTION_SEND, shadowOf(this).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action) }

        a.tap(R.id.tv_share_pdf)
        val view = shared()
        // single() also checks that exactly one PDF was written to the output folder.
        val pdf = outDir.listFiles()!!.single { it.name.endsWith(".pdf") }
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        assertTrue(view.data.toString().endsWith(pdf.name))
        // The trailing space keeps "/Type /Pages" from matching, so only page objects count;
        // ISO_8859_1 turns each byte into one char, so the binary parts of the file don't disturb
        // the search.
        assertEquals(3, Regex("/Type /Page ").findAll(pdf.readText(Charsets.ISO_8859_1)).count())
    }
}

/*
 * Works through MTScanComplateActivity document screens built with ScanTestBase helpers. It covers
 * batch selection and deletion, edit and add requests, share dialog output, renames, and documents
 * saved into nested folders. The extension helpers here chain together: delete() enters batch
 * mode, picks pages or selects all, deletes, then waits until the screen finishes or shows 批量
 * again; rename() goes through the share dialog's title. Stored rows are read back through row,
 * rows, kids and pages, so each assertion checks the database, not just the screen.
 */
package com.ly.camera.cuterabbit

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ly.camera.cuterabbit.dao.Photo
import com.ly.camera.cuterabbit.dialogutils.ShareDialogCS
import com.ly.camera.cuterabbit.ui.camera.MTCameraNewActivity
import com.ly.camera.cuterabbit.ui.camera.MTPhotoPreviewActivity
import com.ly.camera.cuterabbit.ui.camera.MTScanComplateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanComplateActivityTest : ScanTestBase() {

    /**
     * tick() runs before each tap; the page's view holder must already be bound, or the !! throws.
     */
    fun MTScanComplateActivity.choose(vararg pages: Int) = pages.forEach {
        tick()
        findViewById<RecyclerView>(R.id.ry_photo_choose).findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.tv_child_choose).performClick()
    }

    /**
     * With no pages given, a second tv_right tap selects every page, as the first test shows going
     * from 0 to 3 selected.
     */
    fun MTScanComplateActivity.delete(vararg pages: Int) {
        tap(R.id.tv_right)
        if (pages.isEmpty()) tap(R.id.tv_right) else choose(*pages)
        tap(R.id.tv_delete)
        // Finishing means every page was deleted; 批量 means batch mode ended with pages left.
        idleUntil { isFinishing || text(R.id.tv_right) == "批量" }
    }

    fun MTScanComplateActivity.share(): View {
        tap(R.id.tv_share)
        return (supportFragmentManager.findFragmentByTag("ShareDialogCS") as ShareDialogCS).requireView()
    }

    fun MTScanComplateActivity.rename(name: String) {
        share().tap(R.id.tv_title)
        enter(name)
        // Waits for the screen title to show the new name.
        idleUntil { text(R.id.tv_title) == name }
    }

    /** Batch / select all / cancel, delete some pages, edit (1008/1009), add (600/601, hidden at 20), delete all, then the deleted id. */
    @Test
    fun documentPagesEditAddAndDelete() {
        // A three-page document named Doc, already completed.
        val intent = save(3, "Doc").complete()
        val c = document(intent)
        val first = c.photos!!.images!!.toList()
        c.tap(R.id.tv_right)
        // The first tv_right tap enters selection with nothing chosen; the second selects all
        // three, and tv_left cancels back to the name.
        assertEquals("已选择0项", c.text(R.id.tv_title))
        assertEquals("取消", c.text(R.id.tv_left))
        c.tap(R.id.tv_right)
        assertEquals("已选择3项", c.text(R.id.tv_title))
        c.tap(R.id.tv_left)
        assertEquals("Doc", c.text(R.id.tv_title))
        c.delete(1)
        // delete(1) removes the middle page from the stored row.
        assertEquals(listOf(first[0], first[2]), pages(row("Doc").images))
        assertEquals(2, c.findViewById<RecyclerView>(R.id.ry_photo).adapter!!.itemCount)

        c.tap(R.id.tv_edit)
        val edit = shadowOf(c).nextStartedActivityForResult
        assertEquals(MTPhotoPreviewActivity::class.java.name, edit.intent.component!!.className)
        assertEquals(1008, edit.requestCode)
        assertTrue(edit.intent.getBooleanExtra("isEdit", false))
        // Result 1009 with a one-page Photo replaces the document's pages with that list.
        shadowOf(c).receiveResult(edit.intent, 1009, Intent().putExtra("photos", Photo("", null, mutableListOf(first[2]), null, 0, 0, null)))
        idleUntil { pages(row("Doc").images) == listOf(first[2]) }

        c.tap(R.id.tv_add)
        val add = shadowOf(c).nextStartedActivityForResult
        assertEquals(MTCameraNewActivity::class.java.name, add.intent.component!!.className)
        assertEquals(600, add.requestCode)
        assertEquals(2, add.intent.getIntExtra("isagin", 0))
        // Pages left to add are 20 minus the current count: 20-1 gives 19.
        assertEquals(19, add.intent.getIntExtra("isSelectorqNumber", 0))
        // Result 601 appends the 19 returned pages, reaching 20, which hides the add button.
        shadowOf(c).receiveResult(add.intent, 601, Intent().putExtra("photos", Photo("", null, MutableList(19) { first[0] }, null, 0, 0, null)))
        idleUntil { pages(row("Doc").images).size == 20 }
        assertEquals(View.GONE, c.findViewById<View>(R.id.tv_add).visibility)

        // Deleting every page removes the row; a new screen for the same intent finishes at once
        // with a toast.
        c.delete()
        assertTrue(rows().isEmpty())
        assertTrue(document(intent).isFinishing)
        assertEquals("当前文件已被删除", ShadowToast.getTextOfLatestToast())
    }

    /** 分享: one PDF with a page a picture, album, share chooser, and rename of row and title. */
    @Test
    fun shareDialog() {
        val c = document(save(2, "Doc").complete())
        // Storage permissions are granted before saving files.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        c.share().tap(R.id.tv_save_ben)
        assertEquals("保存本地成功", ShadowToast.getTextOfLatestToast())
        val pdf = outDir.listFiles()!!.single { it.name.endsWith(".pdf") }
        // Read as ISO-8859-1 so every byte maps to one char; two images give two page objects.
        assertEquals(2, Regex("/Type /Page ").findAll(pdf.readText(Charsets.ISO_8859_1)).count())

        c.share().run { tap(R.id.tv_photo); tap(R.id.tv_save_album) }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        c.share().tap(R.id.tv_more)
        // The more button starts a chooser whose wrapped intent is ACTION_SEND_MULTIPLE.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shadowOf(c).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)

        c.rename("Renamed")
        idleUntil { rows().single().name == "Renamed" }
    }

    /**
     * Folders made in the dialog at two levels, documents appended at level 1 and 2; renames and
     * deletes on the document screen rewrite only that document inside the parent's JSON.
     */
    @Test
    fun levelsAppendAndRewriteNestedJson() {
        val a1 = save(2, "D1")
        // Creates folders A and B at the top, S inside A and U inside B, then goes back and saves
        // into A.
        a1.folders().run {
            create("A"); create("B")
            row(0); create("S")
            tap(R.id.tv_back_level); row(1); create("U")
            tap(R.id.tv_back_level); row(0); tap(R.id.tv_save)
        }
        // The save index shows the chosen folder A.
        assertEquals("A", a1.text(R.id.tv_save_index))
        val d1 = a1.complete()
        assertEquals(listOf("U"), kids(row("B").fileDaoBeans).map { it.name })
        assertEquals(listOf("S", "D1"), kids(row("A").fileDaoBeans).map { it.name })
        // The completed intent carries the id of top-level row A, not of the document.
        assertEquals(row("A").photoId, d1.getIntExtra("id", 0))

        val a2 = save(3, "D2")
        // Creates T inside A, enters it, goes back and saves; the second opening walks A and then
        // T again.
        a2.folders().run {
            row(0); create("T")
            row(1); tap(R.id.tv_back_level); row(1); tap(R.id.tv_save)
        }
        a2.folders().run { row(0); row(1); tap(R.id.tv_save) }
        // The label shows only the innermost folder, T.
        assertEquals("T", a2.text(R.id.tv_save_index))
        val d2 = a2.complete()
        fun a() = kids(row("A").fileDaoBeans)
        // Folders stay ahead of documents, with D1 still last after T was added.
        assertEquals(listOf("S", "T", "D1"), a().map { it.name })
        assertEquals(listOf("D2"), kids(a()[1].fileDaoBeans).map { it.name })

        val c1 = document(d1)
        c1.rename("R1")
        // Renaming rewrites D1's entry inside A's children.
        idleUntil { a()[2].name == "R1" }
        c1.delete()
        assertEquals(listOf("S", "T"), a().map { it.name })
        val c2 = document(d2)
        c2.rename("R2")
        val p2 = c2.photos!!.images!!.toList()
        c2.delete(0)
        // Deleting page 0 of D2 rewrites only D2's images inside T, inside A.
        assertEquals(listOf(p2[1], p2[2]), pages(kids(a()[1].fileDaoBeans).single { it.name == "R2" }.images))
        c2.delete()
        assertTrue(kids(a()[1].fileDaoBeans).isEmpty())
        // S never received a child, so its child list stays null.
        assertEquals(null, a()[0].fileDaoBeans)
    }
}

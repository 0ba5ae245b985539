/*
 * Checks the saved lists on the Create and History pages against rows inserted through the dao
 * before MainActivity starts. rows() forces a measure and layout pass so every item has a view
 * holder, details() and icon() read each row's inner DetailsAdapter and type icon, and tap() sends
 * a real touch pair to open a row. Each test then presses deleteIv and checks that only that
 * page's kind of row is removed.
 */
package qr.code.reader.barcode.scanner.qrcodeScanner

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.item_history.view.*

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

import qr.code.reader.barcode.scanner.qrcodeScanner.adapters.DetailsAdapter
import qr.code.reader.barcode.scanner.qrcodeScanner.models.QrData

class ListsTest : AppTest() {

    /** The laid-out rows of a page's savedRcv. */
    private fun rows(page: View): List<View> {
        val rv = page.findViewById<RecyclerView>(R.id.savedRcv)
        // Without a layout pass the RecyclerView has no children in the test; the fixed height of
        // 2000 leaves room for every row, so findViewHolderForAdapterPosition never returns null
        // here.
        rv.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 2000)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * Reads the inner adapter's data rather than drawn views, so the nested list needs no layout
     * of its own.
     */
    private fun details(row: View) = (row.dataRcv.adapter as DetailsAdapter).list.map { it.detail }

    /** A finger's tap on the row's details, where a user reads it. */
    private fun tap(row: View) {
        // The touch lands in the centre of the inner details list, so the row's click must still
        // fire through that nested RecyclerView.
        val x = row.dataRcv.left + row.dataRcv.width / 2f
        val y = row.dataRcv.top + row.dataRcv.height / 2f
        val t = SystemClock.uptimeMillis()
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // The up event comes 50 ms after the down, so the pair counts as a tap rather than a long
        // press.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    private fun icon(row: View) = shadowOf(row.qrTypeIv.drawable).createdFromResId

    @Test
    fun createPageListsCreatedCodesNewestFirstAndOpensThePreview() {
        // Two created rows and one scanned row are inserted; the page must list only the created
        // ones, newest first, so "new.org" comes before "old".
        dao.insert(QrData(text = "old", isScanned = false))
        dao.insert(row())
        dao.insert(QrData(type = 2, url = "new.org", urlType = 1, isScanned = false))
        val main = startMain()
        main.viewPager.currentItem = 1
        val page = main.createQrFragment.requireView()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.savedLayout).visibility)
        val rows = rows(page)
        assertEquals(listOf(listOf("new.org"), listOf("old")), rows.map { details(it) })
        assertEquals(R.drawable.ic_fb_blue, icon(rows[0]))

        tap(rows[0])
        val opened = nextStarted()!!
        assertEquals(DisplayCreatedQrActivity::class.java.name, opened.component!!.className)
        // getAll()[2] is the third insert, the "new.org" row shown first.
        assertEquals(dao.getAll()[2], opened.getParcelableExtra<QrData>("DATA"))

        assertEquals(View.VISIBLE, main.deleteIv.visibility)
        main.deleteIv.performClick()
        // Deleting on the Create page removes created rows only, leaving the one scanned row.
        assertEquals(listOf(true), dao.getAll().map { it.isScanned })
        assertEquals(View.GONE, page.findViewById<View>(R.id.savedLayout).visibility)
        assertEquals(View.GONE, main.deleteIv.visibility)
    }

    @Test
    fun historyListsScannedCodesNewestFirstAndOpensTheResult() {
        // Three scanned rows, each with a later timestamp than the last, plus one created row that
        // History must not show.
        dao.insert(row(type = 0, time = "2024-01-01 10:00:00"))
        dao.insert(QrData(type = 5, phnNumber = "555", phnType = 1, timeStamp = "2024-01-02 11:00:00"))
        dao.insert(QrData(text = "made", isScanned = false))
        dao.insert(QrData(type = 6, phnNumber = "556", msg = "hi", timeStamp = "2024-01-03 12:00:00"))
        val main = startMain()
        main.viewPager.currentItem = 2
        idle()
        val page = main.historyFragment.requireView()
        val rows = rows(page)
        // Each row's details end with its timestamp, and rows run newest first.
        assertEquals(
            listOf(listOf("556", "hi", "2024-01-03 12:00:00"), listOf("555", "2024-01-02 11:00:00"), listOf("hello", "2024-01-01 10:00:00")),
            rows.map { details(it) }
        )
        assertEquals(listOf(R.drawable.ic_sms_type_blue, R.drawable.ic_whatsapp_blue, R.drawable.ic_text_blue), rows.map { icon(it) })

        tap(rows[1])
        val opened = nextStarted()!!
        assertEquals(DisplayResultActivity::class.java.name, opened.component!!.className)
        // rows[1] is the second insert, which is getAll()[1].
        assertEquals(dao.getAll()[1], opened.getParcelableExtra<QrData>("DATA"))

        assertEquals(View.VISIBLE, main.deleteIv.visibility)
        main.deleteIv.performClick()
        // Deleting on History removes scanned rows only, leaving the created "made" row.
        assertEquals(listOf("made"), dao.getAll().map { it.text })
        // The list is laid out again so the now-empty adapter is read afresh.
        assertEquals(0, rows(page).size)
        assertEquals(View.GONE, main.deleteIv.visibility)
    }
}

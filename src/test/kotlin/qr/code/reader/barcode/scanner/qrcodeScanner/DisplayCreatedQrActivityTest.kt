/*
 * Checks the preview screen for created codes. One test goes through CreateQrActivity so the
 * preview opens from the intent the form really sends, and the other builds a QrData by hand for
 * each remaining type, pointing it at a picture from qrPicture. rows() and icon() read back the
 * detail list and the type icon as the screen drew them.
 */
package qr.code.reader.barcode.scanner.qrcodeScanner

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText

import java.io.File

import kotlinx.android.synthetic.main.activity_display_created_qr.*
import kotlinx.android.synthetic.main.item_details.view.*

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

import qr.code.reader.barcode.scanner.qrcodeScanner.models.QrData

class DisplayCreatedQrActivityTest : AppTest() {

    private fun rows(a: DisplayCreatedQrActivity): List<String> {
        // idle lets the RecyclerView lay out its children before they are counted.
        idle()
        // Each row reads as its title followed directly by its detail, so a row with an empty
        // title reads as the bare detail, for example "hello".
        return (0 until a.dataRcv.childCount).map { a.dataRcv.getChildAt(it).run { "${titleTv.text}${detailTv.text}" } }
    }

    private fun icon(a: DisplayCreatedQrActivity) = shadowOf(a.qrTypeIv.drawable).createdFromResId

    @Test
    fun createdTextPreviewShowsTheSavedImageAndSharesIt() {
        val form = open<CreateQrActivity>(Intent(app, CreateQrActivity::class.java).putExtra("qrType", 0))
        form.findViewById<EditText>(R.id.generalEt).setText("hello")
        form.findViewById<Button>(R.id.createQr).performClick()
        val a = open<DisplayCreatedQrActivity>(nextStarted()!!)
        val path = a.qrData.filePath

        assertEquals("Preview", a.toolbarTitle.text)
        val bitmap = (a.preview.drawable as BitmapDrawable).bitmap
        assertEquals(500, bitmap.width)
        // sameAs compares pixels, so the shown bitmap must match the saved file itself, not a
        // fresh rendering of the code.
        assertTrue(bitmap.sameAs(BitmapFactory.decodeFile(path)))
        assertEquals(R.drawable.ic_text_blue, icon(a))
        assertEquals(listOf("hello"), rows(a))
        assertEquals(View.GONE, a.nativeAdView.visibility)

        a.shareQr.performClick()
        val chooser = nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real send intent under EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/jpeg", send.type)
        // The image is shared as a file: Uri built from the saved path.
        assertEquals(Uri.fromFile(File(path)), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    /** The other created types: each branch's icon and rows, "DISCARD" fields left out. */
    @Test
    fun previewListsEachTypesIconAndDetails() {
        // One picture serves every case, because only the icon and the rows are checked, not the
        // image.
        val file = qrPicture("x").path
        listOf(
            QrData(type = 1, fullName = "Ann", phnNumber = "555") to
                    (R.drawable.ic_contact_type_blue to listOf("Name : Ann", "Phn : 555")),
            QrData(type = 2, url = "https://fb.com/a", urlType = 1) to
                    (R.drawable.ic_fb_blue to listOf("Url : https://fb.com/a")),
            QrData(type = 3, emailId = "a@b.c") to (R.drawable.ic_mail_type_blue to listOf("Email Id : a@b.c")),
            QrData(type = 5, phnNumber = "555", phnType = 1) to (R.drawable.ic_whatsapp_blue to listOf("Phn : 555")),
            QrData(type = 6, phnNumber = "555") to (R.drawable.ic_sms_type_blue to listOf("Phn : 555"))
        ).forEach { (data, want) ->
            data.isScanned = false
            data.filePath = file
            val a = open<DisplayCreatedQrActivity>(
                Intent(app, DisplayCreatedQrActivity::class.java).putExtra("DATA", data)
            )
            // Icon and rows are compared as one pair, so a failure shows both.
            assertEquals(want, icon(a) to rows(a))
        }
    }
}

/*
 * Drives the Create page of MainActivity end to end. forms() taps each tile and captures the
 * intent it starts, and submit() opens that intent as CreateQrActivity, fills its fields and taps
 * create. The tests then check toasts, the rows saved through the dao, the image on disk decoded
 * back with ZXing, and the next started activity. Every test calls forms() first because it sets
 * main, which the scan round-trip test reuses to reach the scan fragment.
 */
package qr.code.reader.barcode.scanner.qrcodeScanner

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View

import com.google.zxing.BarcodeFormat
import com.google.zxing.Result

import kotlinx.android.synthetic.main.activity_create_qr.*
import kotlinx.android.synthetic.main.activity_main.*

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

import qr.code.reader.barcode.scanner.qrcodeScanner.models.QrData

class CreateQrActivityTest : AppTest() {

    /**
     * Holds one tile's view id, the qrType and extraType its intent must carry, and the form's
     * toolbar title; -1 marks a tile whose intent carries no extraType, and -1 is also the default
     * read back, so an absent extra still passes.
     */
    private class Tile(val id: Int, val type: Int, val extra: Int, val title: String)

    /**
     * Keys name the tiles both for lookups in forms() and in assertion messages. Type 2 covers six
     * link tiles, told apart by extra 0 to 5, and type 5 covers two phone tiles, told apart by
     * extra 0 and 1.
     */
    private val tiles = mapOf(
        "text" to Tile(R.id.textLayout, 0, -1, "Create Text Qr"),
        "email" to Tile(R.id.emailLayout, 3, -1, "Create Email Qr"),
        "sms" to Tile(R.id.smsLayout, 6, -1, "Create Sms Qr"),
        "phone" to Tile(R.id.phoneLayout, 5, 0, "Create Phone Qr"),
        "whatsapp" to Tile(R.id.wtsAppLayout, 5, 1, "Whatsapp Qr"),
        "contact" to Tile(R.id.vCardLayout, 1, -1, "Create Contact Qr"),
        "link" to Tile(R.id.urlLayout, 2, 0, "Create Link Qr"),
        "fb" to Tile(R.id.fbLayout, 2, 1, "Fb Link Qr"),
        "insta" to Tile(R.id.instaLayout, 2, 2, "Instagram Link Qr"),
        "twitter" to Tile(R.id.twitterLayout, 2, 3, "Twitter Link Qr"),
        "play" to Tile(R.id.playStoreLayout, 2, 4, "Playstore Link Qr"),
        "youtube" to Tile(R.id.youtubeLayout, 2, 5, "Youtube Link Qr")
    )

    /**
     * Because this is lateinit, a test that reads it before calling forms() throws.
     */
    private lateinit var main: MainActivity

    /** The intent each tile of the Create page starts. */
    private fun forms(): Map<String, Intent> {
        main = startMain()
        // Selects page 1, where the tiles live, before the fragment's view is read.
        main.viewPager.currentItem = 1
        val page = main.createQrFragment.requireView()
        // Each nextStarted call pops one intent off the started queue, so every click must be
        // paired with exactly one read; the !! fails the test if a tile starts nothing.
        return tiles.mapValues { page.findViewById<View>(it.value.id).performClick(); nextStarted()!! }
    }

    /** Opens the form, types into generalEt, secondEt, thirdEt in that order and taps create. */
    private fun submit(intent: Intent, vararg input: String): CreateQrActivity {
        val form = open<CreateQrActivity>(intent)
        // zip stops at the shorter list, so passing one or two strings leaves the later fields as
        // they were, and any strings beyond three are dropped.
        listOf(form.generalEt, form.secondEt, form.thirdEt).zip(input).forEach { it.first.setText(it.second) }
        form.createQr.performClick()
        return form
    }

    @Test
    fun textTileCreatesSavesAndOpensThePreview() {
        // The padding around the text is meant to be trimmed before the text is stored and
        // encoded.
        val form = submit(forms()["text"]!!, "  hello qr ")
        val saved = dao.getAll().single()
        assertEquals("hello qr", saved.text)
        assertFalse(saved.isScanned)
        assertEquals(0, saved.type)
        // The timestamp must be a four-digit year, then two-digit month and day, then a two-digit
        // hour, minute and second, separated by dashes, a space and colons.
        assertTrue(saved.timeStamp.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))
        // Decoding the saved file proves the picture holds the trimmed text, not only the database
        // row.
        assertEquals("hello qr", readQr(saved.filePath))
        val image = BitmapFactory.decodeFile(saved.filePath)
        assertEquals(500 to 500, image.width to image.height)
        val preview = nextStarted()!!
        assertEquals(DisplayCreatedQrActivity::class.java.name, preview.component!!.className)
        // The preview receives the row as it was before the insert gave it an id, so it is
        // compared with the saved row with its id reset to 0.
        assertEquals(saved.copy(id = 0), preview.getParcelableExtra<QrData>("DATA"))
        assertTrue(form.isFinishing)
    }

    @Test
    fun eachTileOpensItsForm() {
        forms().forEach { (name, intent) ->
            val tile = tiles[name]!!
            assertEquals(CreateQrActivity::class.java.name, intent.component!!.className)
            // A default of -9 makes a missing qrType fail, because no tile expects -9; the name
            // argument labels which tile failed.
            assertEquals(name, tile.type, intent.getIntExtra("qrType", -9))
            assertEquals(name, tile.extra, intent.getIntExtra("extraType", -1))
            // Each intent is opened as a fresh activity only to read its toolbar title.
            assertEquals(tile.title, open<CreateQrActivity>(intent).toolbarTitle.text.toString())
        }
    }

    @Test
    fun emptyOrInvalidInputToastsAndSavesNothing() {
        // One forms() call supplies the intents for all fifteen rejected submissions below.
        val f = forms()
        // Input follows the order generalEt, secondEt, thirdEt, and a field of spaces only counts
        // as empty. For example, the contact cases blank the name, phone and email in turn, and
        // for email only the third field is checked.
        listOf(
            Triple("text", arrayOf(" "), "Text cannot be empty!!"),
            Triple("contact", arrayOf("", "1", "a@b.org"), "Name cannot be empty!!"),
            Triple("contact", arrayOf("Al", " ", "a@b.org"), "Phone Number cannot be empty!!"),
            Triple("contact", arrayOf("Al", "1", ""), "Email Id cannot be empty!!"),
            Triple("link", arrayOf(""), "Invalid url"),
            Triple("link", arrayOf("not a url"), "Invalid url"),
            Triple("play", arrayOf("no url"), "Invalid url"),
            Triple("youtube", arrayOf("no url"), "Invalid url"),
            Triple("fb", arrayOf(" "), "Cannot be empty!!"),
            Triple("insta", arrayOf(""), "Cannot be empty!!"),
            Triple("twitter", arrayOf(""), "Cannot be empty!!"),
            Triple("email", arrayOf("x", "x", " "), "Email id cannot be empty!!"),
            Triple("phone", arrayOf("x", ""), "Phone number cannot be empty!!"),
            Triple("sms", arrayOf("", "", "hi"), "Phone Number cannot be empty!!"),
            Triple("sms", arrayOf("", "123", ""), "Message cannot be empty!!")
        ).forEach { (name, input, toast) ->
            val form = submit(f[name]!!, *input)
            // The message names the tile and its inputs so a failing case can be found; only the
            // latest toast is read, so every submit must show one.
            assertEquals("$name ${input.toList()}", toast, ShadowToast.getTextOfLatestToast())
            // A rejected form stays open instead of finishing.
            assertFalse(form.isFinishing)
        }
        // Nothing was inserted, and no activity started after the tile intents, which forms() had
        // already drained.
        assertTrue(dao.getAll().isEmpty())
        assertNull(nextStarted())
    }

    @Test
    fun linkFormsStoreTheUrlAndItsKind() {
        val f = forms()
        // A bare handle on a social tile gets that site's domain put in front of it, while input
        // that already holds the domain is stored as typed.
        listOf(
            Triple("link", "https://example.org/a", "https://example.org/a"),
            Triple("fb", "john", "facebook.com/john"), Triple("fb", "https://facebook.com/jo", "https://facebook.com/jo"),
            Triple("insta", "ann", "instagram.com/ann"), Triple("insta", "instagram.com/ann", "instagram.com/ann"),
            Triple("twitter", "bo", "twitter.com/bo"), Triple("twitter", "twitter.com/bo", "twitter.com/bo"),
            Triple("play", "https://play.google.com/store/apps", "https://play.google.com/store/apps"),
            Triple("youtube", "youtube.com/watch?v=1", "youtube.com/watch?v=1")
        ).forEach { (name, input, url) ->
            submit(f[name]!!, input)
            // getAll lists rows in insert order (ListsTest relies on the same), so last() is the
            // row this submit just made.
            val saved = dao.getAll().last()
            // Every link form stores type 2, and urlType carries the tile's extra.
            assertEquals(listOf(2, url, tiles[name]!!.extra), listOf(saved.type, saved.url, saved.urlType))
            assertEquals(url, readQr(saved.filePath))
        }
    }

    /**
     * Each created code is decoded and handed to the scan fragment the way a camera hit would be,
     * which inserts a scanned row. Both rows must agree on type, fullName, phnNumber, emailId and
     * msg, where "DISCARD" marks a field that type does not use.
     */
    @Test
    fun schemeFormsStoreTheirFieldsAndTheScannerReadsThemBack() {
        val f = forms()
        listOf(
            Triple("contact", arrayOf("Ann Lee", "5551234", "ann@x.org"), listOf(1, "Ann Lee", "5551234", "ann@x.org", "DISCARD")),
            Triple("email", arrayOf("", "", "bo@y.org"), listOf(3, "DISCARD", "DISCARD", "bo@y.org", "DISCARD")),
            Triple("phone", arrayOf("", "5550001"), listOf(5, "DISCARD", "5550001", "DISCARD", "DISCARD")),
            Triple("whatsapp", arrayOf("", "5550002"), listOf(5, "DISCARD", "5550002", "DISCARD", "DISCARD")),
            Triple("sms", arrayOf("", "5550003", "hi there"), listOf(6, "DISCARD", "5550003", "DISCARD", "hi there"))
        ).forEach { (name, input, fields) ->
            submit(f[name]!!, *input)
            val made = dao.getAll().last()
            // The Result carries only text and format; raw bytes and result points are null.
            main.scanFragment.handleResult(Result(readQr(made.filePath), null, null, BarcodeFormat.QR_CODE))
            val read = dao.getAll().last()
            assertTrue(read.isScanned)
            listOf(made, read).forEach {
                assertEquals(name, fields, listOf(it.type, it.fullName, it.phnNumber, it.emailId, it.msg))
            }
            // phnType is checked only on the created row: 1 for the phone tile with extra 1,
            // otherwise 0.
            assertEquals(if (name == "whatsapp") 1 else 0, made.phnType)
        }
    }
}

/*
 * Covers the result screen for scanned codes. scan() takes the real route through the scan
 * fragment's handleResult and opens the intent it starts, while screen() skips parsing and opens
 * the activity with a hand-built QrData. check() pins the title, the icon, the single visible
 * action group and the detail rows, and click() and shared() capture the intent that each action
 * button starts.
 */
package qr.code.reader.barcode.scanner.qrcodeScanner

import android.content.ClipboardManager
import android.content.Intent
import android.provider.ContactsContract.Intents.Insert
import android.view.View
import android.webkit.WebView

import com.google.zxing.BarcodeFormat
import com.google.zxing.Result

import kotlinx.android.synthetic.main.activity_display_result.*
import kotlinx.android.synthetic.main.item_details.view.*

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import qr.code.reader.barcode.scanner.qrcodeScanner.models.QrData

class DisplayResultActivityTest : AppTest() {

    private fun scan(text: String): DisplayResultActivity {
        startMain().scanFragment.handleResult(Result(text, null, null, BarcodeFormat.QR_CODE))
        // open infers the activity type from the declared return type.
        return open(nextStarted()!!)
    }

    private fun screen(data: QrData): DisplayResultActivity =
        open(Intent(app, DisplayResultActivity::class.java).putExtra("DATA", data))

    /** Title, type icon, the one visible action group and the detail rows as laid out. */
    private fun check(a: DisplayResultActivity, title: String, icon: Int, group: View, vararg rows: String) {
        idle()
        assertEquals(title, a.toolbarTitle.text)
        assertEquals(icon, shadowOf(a.qrTypeIv.drawable).createdFromResId)
        val groups = listOf(a.textTypeLayout, a.urlTypeLayout, a.mailTypeLayout, a.vCardTypeLayout,
            a.phnTypeLayout, a.smsTypeLayout)
        // Exactly one group may be visible: the list of visible groups must equal the expected
        // group alone.
        assertEquals(listOf(group), groups.filter { it.visibility == View.VISIBLE })
        val rcv = a.dataRcv
        // Title and detail are joined with nothing between them, so separators such as " : " must
        // come from the title text.
        assertEquals(rows.toList(), (0 until rcv.childCount).map {
            rcv.getChildAt(it).titleTv.text.toString() + rcv.getChildAt(it).detailTv.text
        })
    }

    private fun click(v: View): Intent {
        v.performClick()
        return nextStarted()!!
    }

    /**
     * Every share is a plain-text ACTION_SEND. Callers check only a prefix that ends in a newline,
     * leaving whatever follows unchecked.
     */
    private fun shared(v: View) = click(v).also {
        assertEquals(Intent.ACTION_SEND, it.action)
        assertEquals("text/plain", it.type)
    }.getStringExtra(Intent.EXTRA_TEXT)!!

    @Test
    fun scannedTextShowsItsScreenCopiesSharesAndGoesBack() {
        val a = scan("hello world")
        check(a, "Text", R.drawable.ic_text_blue, a.textTypeLayout, "hello world")
        assertEquals(View.GONE, a.nativeAdView.visibility)

        a.copyTextLayout.performClick()
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("hello world", clip.getItemAt(0).text)
        assertEquals("Copied to Clipboard", ShadowToast.getTextOfLatestToast())
        assertTrue(shared(a.shareTextLayout).startsWith("hello world\n"))

        a.backArrow.performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun searchAndOpenLoadTheInAppBrowser() {
        // Checks that the intent targets BrowserActivity, starts it, and returns the URL its
        // WebView last loaded.
        fun loaded(i: Intent): String {
            assertEquals(BrowserActivity::class.java.name, i.component!!.className)
            return shadowOf(open<BrowserActivity>(i).findViewById<WebView>(R.id.webView)).lastLoadedUrl
        }
        val link = scan("www.example.com/a")
        check(link, "Url", R.drawable.ic_link_blue, link.urlTypeLayout, "Url : www.example.com/a")
        val open = click(link.searchUrlLayout)
        assertTrue(open.getBooleanExtra("isLink", false))
        assertEquals("http://www.example.com/a", loaded(open))
        assertTrue(shared(link.shareUrlLayout).startsWith("www.example.com/a\n"))
        link.copyUrlLayout.performClick()
        assertEquals("www.example.com/a", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)

        val tube = screen(QrData(type = 2, url = "https://youtu.be/x", urlType = 5))
        assertEquals(R.drawable.ic_youtube_blue, shadowOf(tube.qrTypeIv.drawable).createdFromResId)
        assertEquals("https://youtu.be/x", loaded(click(tube.searchUrlLayout)))

        // Text is searched, not opened; URL encoding turns "a b&c" into "a+b%26c" in the query.
        val search = click(screen(QrData(type = 0, text = "a b&c")).searchTextLayout)
        // A default of true means a missing isLink extra fails the check.
        assertFalse(search.getBooleanExtra("isLink", true))
        assertEquals("https://www.google.com/search?q=a+b%26c", loaded(search))
    }

    @Test
    fun contactDropsDiscardedFieldsFromRowsShareAndNewContact() {
        // Only name and address are set, so each discarded field is left out of the rows.
        val a = screen(QrData(type = 1, name = "Ann", address = "1 Main St"))
        check(a, "Contact", R.drawable.ic_contact_type_blue, a.vCardTypeLayout, "Name : Ann", "Addr : 1 Main St")
        val text = shared(a.shareVcardLayout)
        // The name is followed by blank lines where the discarded fields would sit.
        assertTrue(text.startsWith("Ann\n\n\n"))
        assertFalse(text.contains("DISCARD"))
        val add = click(a.addVcardLayout)
        assertEquals(Insert.ACTION, add.action)
        // Discarded fields reach the contact form as empty strings, not as "DISCARD".
        assertEquals(listOf("Ann", "", ""), listOf(Insert.NAME, Insert.EMAIL, Insert.PHONE).map { add.getStringExtra(it) })
    }

    @Test
    fun callAndAddContactFillTheDialerAndContactForm() {
        val c = screen(QrData(type = 1, name = "Ann", fullName = "Ann Lee", phnNumber = "555", emailId = "a@b.c"))
        idle()
        // Four filled fields give four rows.
        assertEquals(4, c.dataRcv.childCount)
        val call = click(c.callVcardLayout)
        assertEquals(Intent.ACTION_DIAL, call.action)
        assertEquals("tel:555", call.dataString)
        val add = click(c.addVcardLayout)
        // Here NAME carries fullName, while the previous test, with only name set, received name.
        assertEquals(listOf("Ann Lee", "a@b.c", "555"), listOf(Insert.NAME, Insert.EMAIL, Insert.PHONE).map { add.getStringExtra(it) })
        assertEquals("mailto:a@b.c", click(c.sendVcardEmailLayout).dataString)

        val p = screen(QrData(type = 5, phnNumber = "+1 234", phnType = 1))
        check(p, "Phone Number", R.drawable.ic_whatsapp_blue, p.phnTypeLayout, "Phn : +1 234")
        // The number is placed in the tel: Uri with its space left as typed.
        assertEquals("tel:+1 234", click(p.callPhnLayout).dataString)
        val addPhone = click(p.addPhnLayout)
        assertEquals(Insert.ACTION, addPhone.action)
        assertEquals("+1 234", addPhone.getStringExtra(Insert.PHONE))
        // A phone-number code fills only the PHONE extra of the new contact.
        assertFalse(addPhone.hasExtra(Insert.NAME) || addPhone.hasExtra(Insert.EMAIL))
        assertTrue(shared(p.sharePhnLayout).startsWith("+1 234\n"))
    }

    @Test
    fun mailAndSmsActionsAddressTheirApps() {
        val plain = screen(QrData(type = 3, emailId = "a@b.c"))
        check(plain, "Email", R.drawable.ic_mail_type_blue, plain.mailTypeLayout, "Email Id : a@b.c")
        // With no subject set, EXTRA_SUBJECT is an empty string rather than missing.
        assertEquals("", click(plain.sendMailLayout).getStringExtra(Intent.EXTRA_SUBJECT))

        val m = screen(QrData(type = 4, emailId = "a@b.c", emailSubject = "Hi there", emailBody = "Body"))
        check(m, "Email", R.drawable.ic_mail_type_blue, m.mailTypeLayout, "Email Id : a@b.c", "Sub : Hi there", "Body : Body")
        val mail = click(m.sendMailLayout)
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:a@b.c", mail.dataString)
        assertEquals("Hi there", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT))
        // The share text is a mailto URI with the subject's space percent-encoded.
        assertTrue(shared(m.shareEmailLayout).startsWith("mailto:a@b.c?subject=Hi%20there&body=Body\n"))

        val s = screen(QrData(type = 6, phnNumber = "123", msg = "hi"))
        check(s, "SMS", R.drawable.ic_sms_type_blue, s.smsTypeLayout, "Phn : 123", "Msg : hi")
        val sms = click(s.sendSmsLayout)
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        // The number travels in the "address" extra, while the smsto: Uri stays bare.
        assertEquals("smsto:", sms.dataString)
        assertEquals(listOf("123", "hi"), listOf("address", "sms_body").map { sms.getStringExtra(it) })
        assertTrue(shared(s.shareSmsLayout).startsWith("123\nhi\n"))

        val bare = screen(QrData(type = 6, phnNumber = "123"))
        check(bare, "SMS", R.drawable.ic_sms_type_blue, bare.smsTypeLayout, "Phn : 123")
        assertEquals("", click(bare.sendSmsLayout).getStringExtra("sms_body"))
        // An empty message still leaves its own line in the share text, hence the two newlines.
        assertTrue(shared(bare.shareSmsLayout).startsWith("123\n\n"))
        val to = screen(QrData(type = 4, emailId = "a@b.c"))
        check(to, "Email", R.drawable.ic_mail_type_blue, to.mailTypeLayout, "Email Id : a@b.c")
        // A type 4 code without a subject also sends an empty subject.
        assertEquals("", click(to.sendMailLayout).getStringExtra(Intent.EXTRA_SUBJECT))
    }
}

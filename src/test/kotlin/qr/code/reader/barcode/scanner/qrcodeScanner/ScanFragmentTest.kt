/*
 * Exercises the Scan page of MainActivity. Text reaching ScanFragment.handleResult, from the
 * camera or from a gallery picture, is classified into a QrData row, stored and opened in
 * DisplayResultActivity; text that fails shows an "Invalid Qr Code" dialog and stores nothing. The
 * helpers scan, pick and showCamera feed input at three depths: the fragment's handler, the
 * picker's activity result and a raw camera preview frame. assertInvalidDialog dismisses the
 * dialog and checks that nothing was stored or started. Each test sets main before using screen,
 * which reads the fragment's view anew on every access.
 */
package qr.code.reader.barcode.scanner.qrcodeScanner

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.Camera
import android.net.Uri
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.zxing.qrcode.QRCodeWriter

import java.io.File

import kotlinx.android.synthetic.main.fragment_scan.view.*

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import qr.code.reader.barcode.scanner.qrcodeScanner.models.QrData

class ScanFragmentTest : AppTest() {

    /**
     * Assigned at the start of each test; screen and every helper throw until it is.
     */
    private lateinit var main: MainActivity
    private val screen get() = main.scanFragment.view!!

    /** Hands the text to the fragment as the scanner view does; the stored row, or null. */
    private fun scan(text: String): QrData? {
        // Clearing the table and the started-activity queue first ties the returned row and the
        // next nextStarted() to this scan alone; two or more rows would also return null through
        // singleOrNull.
        dao.deleteAll()
        shadowOf(app).clearNextStartedActivities()
        main.scanFragment.handleResult(Result(text, null, null, BarcodeFormat.QR_CODE))
        idle()
        return dao.getAll().singleOrNull()
    }

    private fun assertInvalidDialog() {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Invalid Qr Code", dialog.findViewById<TextView>(R.id.alertTitle)!!.text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(dao.getAll().isEmpty())
        assertNull(nextStarted())
    }

    /** Picks a file in the gallery picker the button opens; the picker's intent. */
    private fun pick(file: File): Intent {
        screen.mediaIv.performClick()
        val picker = shadowOf(main).nextStartedActivityForResult
        // A request started from a fragment reaches the activity with extra bits above the low 16,
        // so only those low bits are compared with 120.
        assertEquals(120, picker.requestCode and 0xffff)
        shadowOf(app).clearNextStartedActivities()
        // The picked file comes back as RESULT_OK with its file URI as data.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
        return picker.intent
    }

    @Test
    fun cameraScanStoresTheCodeAndOpensTheResult() {
        main = startMain()
        val row = scan("hello world")!!
        assertEquals(listOf(0, "hello world", true), listOf(row.type, row.text, row.isScanned))
        // The stored time has a four-digit year and two-digit month, day, hour, minute and second.
        assertTrue(row.timeStamp.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))
        val intent = nextStarted()!!
        assertEquals(DisplayResultActivity::class.java.name, intent.component!!.className)
        // The extra under key DATA equals the stored row with id 0, so the id seen by
        // DisplayResultActivity is not the database one.
        assertEquals(row.copy(id = 0), intent.getParcelableExtra<QrData>("DATA"))

        // Whitespace-only text stores nothing and leads to the invalid dialog.
        assertNull(scan(" \n"))
        assertInvalidDialog()
    }

    @Test
    fun galleryPictureIsScannedOrShowsTheDialog() {
        main = startMain()
        val chooser = pick(qrPicture("https://example.com"))
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val content = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_GET_CONTENT, "image/*"), listOf(content.action, content.type))
        assertEquals("https://example.com", dao.getAll().single().url)
        assertEquals(DisplayResultActivity::class.java.name, nextStarted()!!.component!!.className)

        dao.deleteAll()
        // A 100x100 PNG of one flat colour holds no code, so decoding fails.
        val blank = File.createTempFile("blank", ".png")
        blank.outputStream().use {
            Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(-1) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        pick(blank)
        assertInvalidDialog()
    }

    @Test
    fun galleryWithoutPermissionAsksAndARefusalShowsPermissionDenied() {
        main = startMain()
        // With storage reading denied, the button asks with code 100 instead of opening the
        // picker. An empty result array counts as refused and shows the toast. IntArray(2), two
        // zeros (PERMISSION_GRANTED), goes on to the picker with code 120.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        screen.mediaIv.performClick()
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(100, request.requestCode)
        main.onRequestPermissionsResult(100, request.requestedPermissions, IntArray(0))
        idle()
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast())

        screen.mediaIv.performClick()
        main.onRequestPermissionsResult(100, request.requestedPermissions, IntArray(2))
        assertEquals(120, shadowOf(main).nextStartedActivityForResult.requestCode and 0xffff)
    }

    @Test
    fun flashButtonTurnsTheTorchOnAndOff() {
        main = startMain()
        // Each click toggles the torch, and the button then shows the icon for the opposite
        // action: flash_off while the light is on.
        for ((on, toast, icon) in listOf(
            Triple(true, "Flashlight turned on", R.drawable.ic_flash_off_white),
            Triple(false, "Flashlight turned off", R.drawable.ic_flash_on_white)
        )) {
            screen.flashIv.performClick()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            assertEquals(icon, shadowOf(screen.flashIv.background).createdFromResId)
            assertEquals(on, screen.scannerView.flash)
        }
    }

    @Test
    fun scannedTextIsClassified() {
        main = startMain()
        val links = listOf(
            "https://facebook.com/a" to 1, "instagram.com/a" to 2, "twitter.com/a" to 3,
            "play.google.com/store/apps" to 4, "youtube.com/watch" to 5, "www.example.com" to 0,
            "example.org/page" to 0
        )
        for ((url, kind) in links) {
            val row = scan(url)!!
            assertEquals(listOf(2, url, kind), listOf(row.type, row.url, row.urlType))
        }
        val vcard = scan(
            "BEGIN:VCARD\nVERSION:3.0\nFN:Ann Lee\nTEL:+1 555 0100\nEMAIL:ann@x.org\n" +
                "ADR:;;1 Main St;Town;;;\nEND:VCARD"
        )!!
        // Type 1; the expected address is the ADR parts from the street on, joined with commas, so
        // ";;1 Main St;Town;;;" becomes "1 Main St,Town,,,".
        assertEquals(
            listOf(1, "Ann Lee", "+1 555 0100", "ann@x.org", "1 Main St,Town,,,"),
            listOf(vcard.type, vcard.fullName, vcard.phnNumber, vcard.emailId, vcard.address)
        )
        // mailto: gives type 3 with only the address; MATMSG gives type 4 with recipient, subject
        // and body split out.
        val mail = scan("mailto:a@b.c")!!
        assertEquals(listOf(3, "a@b.c"), listOf(mail.type, mail.emailId))
        val matmsg = scan("MATMSG:TO:a@b.c;SUB:Hi;BODY:There;;")!!
        assertEquals(
            listOf(4, "a@b.c", "Hi", "There"),
            listOf(matmsg.type, matmsg.emailId, matmsg.emailSubject, matmsg.emailBody)
        )
        // SMSTO:number:message is type 6. Both a tel: URI and a bare number are type 5, with the
        // tel: prefix removed from the stored number.
        val sms = scan("SMSTO:12345:hello")!!
        assertEquals(listOf(6, "12345", "hello"), listOf(sms.type, sms.phnNumber, sms.msg))
        for ((text, number) in listOf("tel:+15550100" to "+15550100", "+1 555 0100" to "+1 555 0100")) {
            val phone = scan(text)!!
            assertEquals(listOf(5, number), listOf(phone.type, phone.phnNumber))
        }
        // MeCardParser splits only on ';' and ':', so the name keeps "Lee,Ann". Of the telephones
        // [12345, 67890, call me], the stored number is the second, not the first or the
        // non-numeric last.
        val mecard = scan("MECARD:N:Lee,Ann;TEL:12345;TEL:67890;TEL:call me;EMAIL:ann@x.org;ADR:1 Main St;;")!!
        assertEquals(
            listOf(1, "Lee,Ann", "67890", "ann@x.org", "1 Main St"),
            listOf(mecard.type, mecard.fullName, mecard.phnNumber, mecard.emailId, mecard.address)
        )
    }

    @Test
    fun textThatFailsToClassifyShowsTheDialog() {
        main = startMain()
        // Unlike "hello world", which is stored as plain text, this text ends in the dialog with
        // no row.
        assertNull(scan("my vcard"))
        assertInvalidDialog()
    }

    /** Shows the device's camera (one 640x480 preview size) a frame with a QR code of the text in its framing rect. */
    private fun showCamera(text: String) {
        val view = screen.scannerView
        val camera = cameraOf(view)!!.mCamera
        // The preview sizes are cut to the single 640x480 entry, matching the frame built below.
        camera.parameters = camera.parameters.also {
            shadowOf(it).initSupportedPreviewSizes()
            shadowOf(it).addSupportedPreviewSize(640, 480)
        }
        val rect = view.getFramingRectInPreview(640, 480)
        // The code is square, as wide as the shorter side of the framing rect.
        val side = minOf(rect.width(), rect.height())
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side)
        // A 640x480 preview frame in the Camera's default NV21 layout is 640*480*3/2 = 460800
        // bytes, of which the first 307200 are luminance. Every byte starts at -1, and only
        // luminance bytes under dark modules are set to 0.
        val frame = ByteArray(640 * 480 * 3 / 2) { -1 }
        for (x in 0 until side) for (y in 0 until side)
            // Index = row * 640 + column, with the code's corner at the rect centre minus half the
            // side. For side 200 centred at (320, 240), module (0, 0) is row 140, column 220,
            // index 89820.
            if (code.get(x, y)) frame[(rect.centerY() - side / 2 + y) * 640 + rect.centerX() - side / 2 + x] = 0
        // The frame goes straight to the scanner view's preview callback together with the shadow
        // camera.
        view.onPreviewFrame(frame, camera)
        idle()
    }

    /** The scanner stops at a code: later frames add no row, screen or dialog until the page resumes or the dialog is dismissed. */
    @Test
    fun cameraStopsAtACodeUntilItIsHandled() {
        // Registering camera 0 gives the scanner a camera to open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        grantPermissions()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        idle()
        showCamera("hello")
        showCamera("hello")
        assertEquals(1, dao.getAll().size)
        assertEquals(DisplayResultActivity::class.java.name, nextStarted()!!.component!!.className)
        // The second identical frame started nothing, so the queue is empty after the one result
        // screen.
        assertNull(nextStarted())

        // Pausing and resuming lets the scanner decode again. Two blank-text frames then show only
        // one dialog, and a further frame shows a second dialog only after the first is dismissed.
        controller.pause().resume()
        idle()
        showCamera(" ")
        showCamera(" ")
        assertEquals(listOf(1, 1), listOf(dao.getAll().size, ShadowDialog.getShownDialogs().size))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        showCamera(" ")
        assertEquals(2, ShadowDialog.getShownDialogs().size)
    }
}

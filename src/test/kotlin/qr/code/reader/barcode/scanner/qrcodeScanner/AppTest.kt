package qr.code.reader.barcode.scanner.qrcodeScanner

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper

import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter

import java.io.File

import me.dm7.barcodescanner.core.BarcodeScannerView
import me.dm7.barcodescanner.core.CameraWrapper

import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import qr.code.reader.barcode.scanner.qrcodeScanner.models.QrData
import qr.code.reader.barcode.scanner.qrcodeScanner.room.QrDb

/** What the tests share: the app, its database and the device's parts (permissions, camera, pictures). */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app get() = RuntimeEnvironment.getApplication()
    val dao get() = QrDb.getInstance(app)!!.qrDao()

    @After
    fun closeDb() {
        QrDb.getInstance(app)!!.close()
        QrDb.destroyInstance()
    }

    fun grantPermissions() = shadowOf(app).grantPermissions(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /** MainActivity as the launcher starts it, the permissions granted; the camera thread settles. */
    fun startMain(): MainActivity {
        grantPermissions()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return activity
    }

    /** The camera the scanner view has open, or null while it has none. */
    fun cameraOf(view: BarcodeScannerView): CameraWrapper? {
        val field = BarcodeScannerView::class.java.getDeclaredField("mCameraWrapper")
        field.isAccessible = true
        return field.get(view) as CameraWrapper?
    }

    fun idle() {
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The next activity the app started, or null. */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** Starts the screen an intent of the app names, as the system would. */
    fun <T : Activity> open(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun row(type: Int = 0, scanned: Boolean = true, time: String = "") = QrData(
        type = type, text = "hello", isScanned = scanned, timeStamp = time
    )

    /** A PNG picture holding a QR code of the text. */
    fun qrPicture(text: String): File {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        for (x in 0 until 300) for (y in 0 until 300)
            bitmap.setPixel(x, y, if (matrix.get(x, y)) -0x1000000 else -1)
        val file = File.createTempFile("picture", ".png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** The text of the QR code in an image file. */
    fun readQr(path: String): String {
        val bitmap = BitmapFactory.decodeFile(path)
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }
}

package qr.code.reader.barcode.scanner.qrcodeScanner

import android.graphics.Bitmap
import android.graphics.Canvas

import java.io.File

import org.junit.Test

/**
 * The start, not a test: launches MainActivity in Robolectric as a device would (camera and storage
 * permissions granted) and writes a PNG of its screen. Run by the README's start command alone.
 */
class StartApp : AppTest() {

    @Test
    fun start() {
        val root = startMain().window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshots/main.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot of MainActivity: $file")
    }
}

package qr.code.reader.barcode.scanner.qrcodeScanner.utils

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment

import java.io.File
import java.io.FileOutputStream

object SaveImageUtil {

    /**
     * Writes the bitmap as "$name.jpg" in the app's pictures folder and returns the file's
     * absolute path.
     */
    fun save(context: Context, bitmap: Bitmap, name: String): String {
        val file = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "$name.jpg")
        FileOutputStream(file).use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
        }
        return file.absolutePath
    }
}

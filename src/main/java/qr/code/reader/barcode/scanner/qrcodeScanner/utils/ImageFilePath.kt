package qr.code.reader.barcode.scanner.qrcodeScanner.utils

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object ImageFilePath {

    /**
     * Gives the file path of a picked picture. A file: Uri gives its own path, and a content: Uri
     * is looked up in the MediaStore data column. Anything else gives "", which decodes to no
     * image.
     */
    @Suppress("DEPRECATION")
    fun getPath(context: Context, uri: Uri?): String {
        var path = ""
        if (uri == null) return path
        if ("file".equals(uri.scheme, true)) {
            path = uri.path ?: ""
        } else if ("content".equals(uri.scheme, true)) {
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) ?: ""
                }
            }
        }
        return path
    }
}

package qr.code.reader.barcode.scanner.qrcodeScanner.helpers

import android.content.Context
import android.content.SharedPreferences

/**
 * Reads the app's preferences. An unset key reads as false.
 */
class SharedPrefUtil(context: Context) {

    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    fun getBoolean(key: String): Boolean {
        return sharedPreferences.getBoolean(key, false)
    }
}

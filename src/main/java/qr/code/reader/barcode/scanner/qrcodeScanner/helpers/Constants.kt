/*
 * Holds compile-time string and integer codes in a companion object, reachable without an
 * instance.
 */
package qr.code.reader.barcode.scanner.qrcodeScanner.helpers

class Constants {
    companion object {
        const val PLACEHOLDERTEXT= "DISCARD"
        const val PHN_TYPE = 0
        const val FB_TYPE = 1
        const val IG_TYPE = 2
        const val TW_TYPE = 3
        const val GP_TYPE = 4
        const val YT_TYPE = 5
        const val WTSAPP_TYPE = 1
        const val URL_TYPE = 0

        /**
         * Numbering restarts at 0, so these codes overlap the groups above.
         */
        const val TEXT = 0
        const val VCARD = 1
        const val URL = 2
        const val MAIL = 3
        const val MAILMSG = 4
        const val PHN = 5
        const val SMS = 6
    }
}

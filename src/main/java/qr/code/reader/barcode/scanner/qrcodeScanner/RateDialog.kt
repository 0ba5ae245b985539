/*
 * A DialogFragment that holds no fields and builds its whole content as an AlertDialog in
 * onCreateDialog, so each time the fragment manager recreates the fragment the same fixed texts
 * and listeners are rebuilt from scratch.
 */
package qr.code.reader.barcode.scanner.qrcodeScanner

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class RateDialog : DialogFragment() {

    /**
     * "Rate now" opens the store page of this app's own package, and "Later" only dismisses.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireActivity() throws IllegalStateException when the fragment is detached; inside the
        // click listener it is read again at tap time, so the package name comes from whichever
        // activity hosts the dialog then.
        return AlertDialog.Builder(requireActivity())
            .setTitle("Rate us")
            .setMessage("Enjoying the app? Please take a moment to rate it.")
            .setPositiveButton("Rate now") { _, _ ->
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + requireActivity().packageName)
                    )
                )
            }
            .setNegativeButton("Later") { di, _ ->
                di.dismiss()
            }
            .create()
    }
}

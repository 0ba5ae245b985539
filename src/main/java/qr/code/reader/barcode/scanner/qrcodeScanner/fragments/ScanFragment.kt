/*
 * Scans QR codes from the live camera or from a picked image, sorts the decoded text into a QrData
 * record (link, contact, mail, SMS, phone or plain text), stores it through QrDb and opens
 * DisplayResultActivity with it. Camera results reach handleResult through ZXingScannerView.
 * Picked images go from the mediaIv tap through the storage permission check, pickImage,
 * onActivityResult and readQrFromImage. Both paths end in resultType, which needs qrDb, so
 * onViewCreated must have run before any result arrives. The fragment also loads a native ad and
 * shows it only while the "ADS" preference is true.
 */
package qr.code.reader.barcode.scanner.qrcodeScanner.fragments

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.zxing.BinaryBitmap
import com.google.zxing.LuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Reader
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

import ezvcard.Ezvcard

import it.dramefen.library.mecard.MeCard
import it.dramefen.library.mecard.MeCardParser

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.android.synthetic.main.fragment_scan.*

import me.dm7.barcodescanner.zxing.ZXingScannerView

import qr.code.reader.barcode.scanner.qrcodeScanner.DisplayResultActivity
import qr.code.reader.barcode.scanner.qrcodeScanner.R
import qr.code.reader.barcode.scanner.qrcodeScanner.helpers.Constants
import qr.code.reader.barcode.scanner.qrcodeScanner.helpers.SharedPrefUtil
import qr.code.reader.barcode.scanner.qrcodeScanner.models.QrData
import qr.code.reader.barcode.scanner.qrcodeScanner.room.QrDb
import qr.code.reader.barcode.scanner.qrcodeScanner.utils.ImageFilePath

/**
 * Being a ZXingScannerView.ResultHandler lets scannerView hand each decoded frame to handleResult
 * once this fragment is registered with setResultHandler.
 */
class ScanFragment : Fragment(), ZXingScannerView.ResultHandler {
    lateinit var sharedPrefUtil: SharedPrefUtil
    /**
     * Starts false to match the flash being off, and is flipped together with scannerView.flash so
     * the icon and the light stay in step.
     */
    var flashState: Boolean = false
    val TAG = "ScanFragment"
    lateinit var qrDb: QrDb
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_scan, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The camera starts here only when the page is marked visible; otherwise it stays off
        // until startCam is called.
        if (userVisibleHint) {
            scannerView.setResultHandler(this)
            scannerView.startCamera()

        }
    }

    override fun onPause() {
        super.onPause()
        // Stopping on every pause releases the camera while the picker or the result screen is in
        // front; onResume starts it again.
        scannerView.stopCamera()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hidden until an ad arrives and the "ADS" flag allows it, so no empty template is shown.
        nativeAdView.visibility=View.GONE
        sharedPrefUtil=SharedPrefUtil(activity!!)
        val adLoader: AdLoader =
            AdLoader.Builder(activity!!, getString(R.string.big_native_id))
                .forUnifiedNativeAd { unifiedNativeAd: UnifiedNativeAd ->
                    // The view is gone when the ad arrives after onDestroyView, so it is reached
                    // through safe calls.
                    if (sharedPrefUtil.getBoolean("ADS")) {
                        nativeAdView?.visibility = View.VISIBLE
                        nativeAdView?.setNativeAd(
                            unifiedNativeAd
                        )
                    } else {
                        nativeAdView?.visibility = View.GONE
                    }
                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(errorCode: Int) {
                        nativeAdView?.visibility = View.GONE
                    }
                })
                .withNativeAdOptions(
                    NativeAdOptions.Builder()
                        .build()
                )
                .build()
        // Only starts the request; the ad callbacks above decide later whether the view is shown.
        adLoader.loadAd(
            AdRequest.Builder()
                .build()
        )
        // getInstance returns a nullable value, and the !! makes a missing database fail here
        // rather than at the first insert.
        qrDb = QrDb.getInstance(activity!!)!!
        // The camera itself is started in onResume, and only while the page is shown.
        scannerView.setResultHandler(this)
        mediaIv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // 0 is PackageManager.PERMISSION_GRANTED. Without read access, both storage
                // permissions are requested with code 100, and the answer is handled in
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE) != 0) {
                    ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),100)
                } else {
                    pickImage()
                }
            }
        })
        flashIv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!flashState) {
                    // The icon shows what the next tap will do, so the flash-off icon appears
                    // while the light is on.
                    flashIv.setBackgroundResource(R.drawable.ic_flash_off_white)
                    Toast.makeText(activity!!, "Flashlight turned on", Toast.LENGTH_SHORT).show()
                    scannerView.flash = true
                    flashState = true
                } else {
                    if (flashState) {
                        flashIv.setBackgroundResource(R.drawable.ic_flash_on_white)
                        Toast.makeText(activity!!, "Flashlight turned off", Toast.LENGTH_SHORT)
                            .show()
                        scannerView.flash = false
                        flashState = false
                    }
                }

            }

        })

    }
    /**
     * stopCam and startCam let the fragment's owner switch the camera directly, apart from the
     * onResume and onPause handling.
     */
    fun stopCam(){
        scannerView.stopCamera()
    }
    fun startCam(){
        scannerView.startCamera()
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The picker opens only when both storage permissions were granted, and any other answer
        // shows the toast.
        if(grantResults.size==2 && grantResults.all { it == PackageManager.PERMISSION_GRANTED }){
            pickImage()
        }
        else{
            Toast.makeText(activity!!,"Permission denied",Toast.LENGTH_LONG).show()
        }
    }

    fun pickImage()
    {
        val intent=Intent()
        intent.type="image/*"
        intent.action=Intent.ACTION_GET_CONTENT
        // Code 120 is the one onActivityResult checks before reading the picked image.
        startActivityForResult(Intent.createChooser(intent,"Select a picture to scan"),120)

    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode==120 && resultCode== Activity.RESULT_OK)
        {
          // data!! fails when an OK result carries no Intent, and the path returned is read as a
          // file by BitmapFactory in readQrFromImage.
          val path= ImageFilePath.getPath(activity!!,data!!.data)

            readQrFromImage(path)
        }
        else if(resultCode!=Activity.RESULT_CANCELED){

            // Any result that is neither an OK pick with code 120 nor a cancellation lands here.
            Toast.makeText(activity!!,"Something's gone wrong!!",Toast.LENGTH_LONG).show()
        }
    }
    private fun showErrorDialog() {
        // The dialog cannot be cancelled, so the OK button is the only way out. That button is
        // what resumes the paused preview with this fragment as handler.
        AlertDialog.Builder(activity!!)
            .setTitle("Invalid Qr Code").setMessage("Qr code doesn't have any valid data.Please try scanning other codes.")
            .setCancelable(false).setPositiveButton(
                "OK",
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog?.dismiss()

                     scannerView.resumeCameraPreview(this@ScanFragment)
                    }

                }
            ).show()
    }


    /**
     * Empty or blank text and any exception while classifying all end in the error dialog. The
     * scanner view stops at a result, and scanning resumes when the dialog is dismissed or the
     * page is resumed after the result screen.
     */
    override fun handleResult(rawResult: Result?) {
        Log.e(TAG + "fs", rawResult!!.text)
        Log.e(TAG, rawResult.barcodeFormat.toString())
        if (rawResult.text.length > 0 && !rawResult.text.isBlank()) {
            try {
                // Any exception thrown while sorting or storing the result, such as a too-short
                // mailto text, ends in the error dialog.
                resultType(rawResult)
            } catch (e: Exception) {
                showErrorDialog()
            }
        } else {
            showErrorDialog()
        }
    }

    private fun determineUrlType(url: String): Int {
        var type = Constants.URL_TYPE
        // The first match wins, and URL_TYPE means none matched. Facebook's short domains
        // "fb.com" and "fb.me" count as Facebook, not any link containing the letters "fb".
        when {
            url.contains("facebook", true) || url.contains("fb.com", true) || url.contains("fb.me", true) -> type =
                Constants.FB_TYPE
            url.contains("youtube", true) || url.contains("youtu.be", true) -> type =
                Constants.YT_TYPE
            url.contains("twitter.com", true) -> type = Constants.TW_TYPE
            url.contains("instagram.com", true) -> type = Constants.IG_TYPE
            url.contains("play.google.com", true) -> type =
                Constants.GP_TYPE
        }
        return type
    }

    private fun resultType(result: Result) {
        val str = result.text
        val qrData = QrData()
        when {

            // Any text starting with one of these words counts as a link, even plain text such as
            // "fbi notes".
            str.startsWith("http", true) || str.startsWith("https", true) || str.startsWith(
                "www",
                true
            ) || str.startsWith("facebook", true) || str.startsWith("fb", true) || str.startsWith(
                "youtube", true
            ) || str.startsWith("twitter", true) || str.startsWith(
                "instagram",
                true
            ) || str.startsWith("play.google", true) -> {
                qrData.type = Constants.URL
                qrData.url = str
                qrData.urlType = determineUrlType(str)
            }

            // This catches links with none of the listed prefixes. The check uses the trimmed
            // text, but the untrimmed text is what gets stored.
            Patterns.WEB_URL.matcher(str.trim()).matches() -> {
                qrData.type = Constants.URL
                qrData.url = str
                qrData.urlType = determineUrlType(str)
            }
            // Matches "vcard" anywhere in the text, case-insensitively. If Ezvcard parses nothing,
            // first() throws, and the callers turn that into the error dialog. A card with no
            // name property keeps the default fullName.
            str.contains("vcard", true) -> {

                qrData.type = Constants.VCARD
                val vCard = Ezvcard.parse(str).first()
                // The formatted name comes first. Otherwise the family and given names are joined
                // by a space, as in "Doe John", and failing that the given name is used alone.
                if (vCard.formattedName != null) {
                    Log.e(TAG, "resultType: FN" + vCard.formattedName.value)
                    val name = vCard.formattedName.value
                    qrData.fullName = name
                } else if (vCard.structuredName?.family != null) {
                    Log.e(TAG, "resultType: NF" + vCard.structuredName.family)
                    qrData.fullName = vCard.structuredName.family
                    if (vCard.structuredName.given != null) {
                        Log.e(TAG, "resultType: NGF" + vCard.structuredName.given)
                        qrData.fullName += " " + vCard.structuredName.given
                    }
                } else if (vCard.structuredName?.given != null) {
                    Log.e(TAG, "resultType: NG" + vCard.structuredName.given)
                    qrData.fullName = vCard.structuredName.given
                }
                if (vCard.getExtendedProperty("N") != null)
                    Log.e(TAG, "resultType raw: " + vCard.getExtendedProperty("N").value)
                // Each non-empty email overwrites the previous one, so the last one wins. The
                // phone and address loops below work the same way.
                for (em in 0 until vCard.emails.size) {
                    Log.e(TAG, "resultType EMAIL : " + vCard.emails[em].value)
                    if (vCard.emails[em].value.length > 0) {
                        qrData.emailId = vCard.emails[em].value
                    }
                }
                Log.e(TAG, "resultType: E" + vCard.emails.toString())
                for (ph in 0 until vCard.telephoneNumbers.size) {
                    Log.e(TAG, "resultType: PHN " + vCard.telephoneNumbers[ph].text)
                    if (vCard.telephoneNumbers[ph].text.length > 0) {
                        qrData.phnNumber = vCard.telephoneNumbers[ph].text
                    }

                }
                Log.e(TAG, "resultType: P" + vCard.telephoneNumbers.toString())
                for (ad in 0 until vCard.addresses.size) {
                    Log.e(
                        TAG,
                        "resultType: " + getStringFromList(vCard.addresses[ad].streetAddresses) + "," + getStringFromList(
                            vCard.addresses[ad].localities
                        )
                                + "," + getStringFromList(vCard.addresses[ad].regions) + "," + getStringFromList(
                            vCard.addresses[ad].postalCodes
                        ) + "," +
                                getStringFromList(vCard.addresses[ad].countries)
                    )
                    // The parts are street, locality, region, postal code and country, joined by
                    // ",", and empty parts leave empty slots. A card with only the locality "Rome"
                    // gives ",Rome,,,".
                    qrData.address = getStringFromList(vCard.addresses[ad].streetAddresses) + "," + getStringFromList(
                        vCard.addresses[ad].localities
                    )
                    qrData.address += "," + getStringFromList(
                        vCard.addresses[ad].regions
                    ) +"," + getStringFromList(vCard.addresses[ad].postalCodes) + "," +
                            getStringFromList(vCard.addresses[ad].countries)

                }
                Log.e(TAG, "resultType: ADR" + vCard.addresses.toString())
            }

            str.startsWith("mailto", true) -> {
                qrData.type = Constants.MAIL
                qrData.emailId = str.substring(7)
            }

            str.startsWith("matmsg", true) -> {
                qrData.type = Constants.MAILMSG
                val segment = str.split(";")
                for (seg in segment) {
                    when {
                        seg.startsWith("matmsg", true) -> {
                            qrData.emailId = seg.substring(10)
                        }
                        seg.startsWith("sub", true) -> {
                            qrData.emailSubject = seg.substring(4)
                        }
                        seg.startsWith("body", true) -> {
                            qrData.emailBody = seg.substring(5)
                        }
                    }
                }
            }

            str.startsWith("smsto", true) -> {
                qrData.type = Constants.SMS
                // "SMSTO:123:hi" splits into ["SMSTO", "123", "hi"]. A colon inside the message
                // stays in it, as the split stops after the number.
                val seg = str.split(":", limit = 3)
                if (seg.size > 1)
                    qrData.phnNumber = seg[1]
                if (seg.size > 2)
                    qrData.msg = seg[2]
            }
            // Only a "tel:" URI, in any case, is taken as a phone number, so other text starting
            // with "tel" falls through to the checks below.
            str.startsWith("tel:", true) -> {
                // "tel:+123" splits into ["tel", "+123"]. Anything after a second colon is
                // dropped, and a bare "tel:" gives an empty number.
                val seg = str.split(":")
                qrData.type = Constants.PHN
                qrData.phnType = Constants.PHN_TYPE
                qrData.phnNumber = seg[1]
            }
            // The whole untrimmed text must look like a phone number, as "+1 555-0100" does, so a
            // plain run of digits is also stored as a phone number.
            Patterns.PHONE.matcher(str).matches() -> {
                qrData.type = Constants.PHN
                qrData.phnType = Constants.PHN_TYPE
                qrData.phnNumber = str
            }
            str.startsWith("mecard", true) -> {
                // This branch is reached only after the vcard check, so a MECARD text that
                // contains "vcard" anywhere is parsed as a vCard instead.
                val card: MeCard = MeCardParser.parse(str)
                qrData.type =
                    Constants.VCARD // stored as a contact, like a vcard
                if (card.name != null) {
                    qrData.fullName = card.name
                }
                if (card.email != null) {
                    qrData.emailId = card.email
                }
                if (card.address != null) {
                        qrData.address = card.address
                    }
                if (card.telephones != null && card.telephones.size > 0) {
                    for (ph in 0 until card.telephones.size) {
                        // Only entries that are non-empty and match Patterns.PHONE count, and the
                        // last one that passes is kept.
                        if (card.telephones[ph].isNotEmpty() && Patterns.PHONE.matcher(card.telephones[ph]).matches()
                        ) {
                            qrData.phnNumber = card.telephones[ph]
                        }
                    }
                }

            }


            else -> {
                qrData.type = Constants.TEXT
                qrData.text = str
            }
        }
        // The same stamping, insert and screen launch follow every branch, including plain text.
        qrData.isScanned = true
        qrData.timeStamp = getTimestamp()
        qrDb.qrDao().insert(qrData)
        val intent = Intent(activity!!, DisplayResultActivity::class.java)
        intent.putExtra("DATA", qrData)
        startActivity(intent)
    }

    private fun getTimestamp(): String {
        // Every timestamp uses the Asia/Calcutta zone whatever the device zone is. Locale.ENGLISH
        // keeps Western digits in the 24-hour "yyyy-MM-dd HH:mm:ss" pattern.
        val indianTimeZone = TimeZone.getTimeZone("Asia/Calcutta")
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        sdf.timeZone = indianTimeZone
        return sdf.format(Date())
    }

    /**
     * Items are joined by " , " with no trailing separator, so ["a", "b", "c"] gives "a , b , c".
     * An empty list gives "".
     */
    fun getStringFromList(l: List<String>): String {
        var s = ""
        for (i in 0 until l.size) {
            if (i != l.size - 1)
                s += l[i] + " , "
            else
                s += l[i]
        }
        return s
    }
    fun readQrFromImage(path:String) {
         Log.e(TAG, "readQrFromImage: "+path )
        try {
            // decodeFile returns null for an unreadable file, and assigning that to the non-null
            // Bitmap throws. The catch below turns it into the error dialog.
            val bitmap: Bitmap =BitmapFactory.decodeFile(path)
            // This holds one ARGB int per pixel, so a 1000×1000 image needs 1,000,000 ints, about
            // 4 MB. getPixels fills it row by row with a stride equal to the width.
            val intArray = IntArray(bitmap.width * bitmap.height)
            //copy pixel data from the Bitmap into the 'intArray' array
            bitmap.getPixels(
                intArray,
                0,
                bitmap.width,
                0,
                0,
                bitmap.width,
                bitmap.height
            )
            val source: LuminanceSource =
                RGBLuminanceSource(bitmap.width, bitmap.height, intArray)

            // RGBLuminanceSource turns the pixels into brightness values, and HybridBinarizer
            // turns those into the black-and-white grid the reader decodes.
            val binaryBitmap: BinaryBitmap =
                BinaryBitmap(HybridBinarizer(source))
            // Images are decoded only as QR codes. When no code is found, decode throws, and the
            // catch shows the error dialog.
            val reader: Reader = QRCodeReader()
               val result: Result = reader.decode(binaryBitmap)
            Log.e(TAG, "readQrFromImage: READ "+result.text )
            // Blank decoded text is refused here just as handleResult refuses it for camera scans.
            if(result.text.length>0 && !result.text.isBlank()){
                    resultType(result)
            }
            else{
                showErrorDialog()

            }
        } catch ( e:Exception) {

            e.printStackTrace();Log.e(TAG, "readQrFromImage:NOT FOUND " )
            showErrorDialog()
        }

    }

}

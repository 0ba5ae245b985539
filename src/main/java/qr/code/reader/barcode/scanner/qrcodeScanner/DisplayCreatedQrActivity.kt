/*
 * Shows a saved QR code image with the fields it encodes, lets the user share the image file, and
 * loads a native ad below. onCreate reads the QrData from the launching intent, decodes the image
 * from its filePath, and then calls setTypeTitle. setTypeTitle picks the detail rows and type icon
 * from qrData.type. The ad view starts hidden and is shown only when an ad arrives and the "ADS"
 * preference is true.
 */
package qr.code.reader.barcode.scanner.qrcodeScanner

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd

import java.io.File
import java.util.ArrayList

import qr.code.reader.barcode.scanner.qrcodeScanner.adapters.DetailsAdapter
import qr.code.reader.barcode.scanner.qrcodeScanner.helpers.Constants
import qr.code.reader.barcode.scanner.qrcodeScanner.helpers.SharedPrefUtil
import qr.code.reader.barcode.scanner.qrcodeScanner.models.Details
import qr.code.reader.barcode.scanner.qrcodeScanner.models.QrData

class DisplayCreatedQrActivity : AppCompatActivity() {

    val TAG = "DisplayCreatedQrActivity"

    /**
     * Set once in onCreate from the intent. Every branch of setTypeTitle and the share button read
     * it.
     */
    lateinit var qrData: QrData
    /**
     * Assigned only inside a matching branch of setTypeTitle, so it stays uninitialized for a type
     * none of them handle.
     */
    lateinit var detailsAdapter: DetailsAdapter
    /**
     * Read when the ad arrives, so the "ADS" flag is checked at that moment and not at startup.
     */
    lateinit var sharedPrefUtil: SharedPrefUtil



        override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_display_created_qr)


        // Kept hidden so the empty template takes no space unless the ad callback below shows it.
        findViewById<TemplateView>(R.id.nativeAdView).visibility=View.GONE

        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())

        // The !! throws if the activity is started without the "DATA" extra.
        qrData = intent.getParcelableExtra("DATA")!!
        sharedPrefUtil = SharedPrefUtil(this)

        findViewById<ImageView>(R.id.backArrow).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbarTitle).text = "Preview"

        // decodeFile returns null if the path is missing or not decodable, and
        // setImageBitmap(null) then leaves the preview blank.
        val myBitmap = BitmapFactory.decodeFile(qrData.filePath)
        findViewById<ImageView>(R.id.preview).setImageBitmap(myBitmap)
        findViewById<RecyclerView>(R.id.dataRcv).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        // Sends the saved file itself as a stream through a system chooser, declaring it as
        // image/jpeg.
        findViewById<Button>(R.id.shareQr).setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/jpeg"
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(qrData.filePath)))
            startActivity(Intent.createChooser(shareIntent, "Choose app to share"))
        }

        // Must run after qrData is assigned above, or reading it throws
        // UninitializedPropertyAccessException.
        setTypeTitle(qrData.type)



        // Loading is asynchronous, so one of the two callbacks below runs after onCreate has
        // returned.
        val adLoader = AdLoader.Builder(this, getString(R.string.big_native_id))
            .forUnifiedNativeAd { unifiedNativeAd ->
                if (sharedPrefUtil.getBoolean("ADS")){
                    findViewById<TemplateView>(R.id.nativeAdView).visibility=View.VISIBLE
                    findViewById<TemplateView>(R.id.nativeAdView).setNativeAd(unifiedNativeAd)
                }
                else findViewById<TemplateView>(R.id.nativeAdView).visibility=View.GONE

            }
            .withAdListener(object : AdListener() {
                // Hides the view again in case it was left visible.
                override fun onAdFailedToLoad(errorCode: Int) {

                    findViewById<TemplateView>(R.id.nativeAdView).visibility=View.GONE

                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()

        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Each branch builds a list of rows for DetailsAdapter and sets the type icon. An unmatched
     * type adds no adapter and keeps the layout's default icon.
     */
    fun setTypeTitle(type: Int) {
        when (type) {
            // text
            Constants.TEXT -> {
                val details = ArrayList<Details>()
                // Plain text gets one row with an empty prefix.
                details.add(Details("", qrData.text))
                detailsAdapter = DetailsAdapter(this, details)
                findViewById<RecyclerView>(R.id.dataRcv).adapter = detailsAdapter
                findViewById<ImageView>(R.id.qrTypeIv)
                    .setImageDrawable(resources.getDrawable(R.drawable.ic_text_blue))
            }

            // contact
            Constants.VCARD -> {
                val details = ArrayList<Details>()
                // "DISCARD" marks a field that is not present. Name and full name share the "Name
                // : " prefix, so both rows appear when both are set.
                if(qrData.name != "DISCARD")details.add(Details("Name : ", qrData.name))
                if(qrData.fullName != "DISCARD")details.add(Details("Name : ", qrData.fullName))
                // A discarded phone or email is also reset to "" in qrData. For example, name "A",
                // full name "DISCARD" and phone "DISCARD" give one row, "Name : A", and set
                // phnNumber to "".
                if(qrData.phnNumber != "DISCARD")details.add(Details("Phn : ", qrData.phnNumber))
                else qrData.phnNumber = ""
                if(qrData.emailId != "DISCARD")details.add(Details("Email Id : ", qrData.emailId))
                else qrData.emailId = ""
                // A discarded address, like the names, stays "DISCARD" in qrData and only its row
                // is skipped.
                if(qrData.address != "DISCARD")details.add(Details("Addr : ", qrData.address))


                detailsAdapter = DetailsAdapter(this, details)
                findViewById<RecyclerView>(R.id.dataRcv).adapter = detailsAdapter
                findViewById<ImageView>(R.id.qrTypeIv)
                    .setImageDrawable(resources.getDrawable(R.drawable.ic_contact_type_blue))
            }

            // link; the icon depends on the kind of URL
            Constants.URL -> {
                val details = ArrayList<Details>()
                details.add(Details("Url : ", qrData.url))
                detailsAdapter = DetailsAdapter(this, details)
                findViewById<RecyclerView>(R.id.dataRcv).adapter = detailsAdapter
                // The link icon is the default. The urlType check below overrides it, and any
                // urlType not listed keeps it.
                findViewById<ImageView>(R.id.qrTypeIv)
                    .setImageDrawable(resources.getDrawable(R.drawable.ic_link_blue))
                when(qrData.urlType){
                    Constants.URL_TYPE -> findViewById<ImageView>(R.id.qrTypeIv)
                        .setImageDrawable(resources.getDrawable(R.drawable.ic_link_blue))
                    Constants.FB_TYPE ->  findViewById<ImageView>(R.id.qrTypeIv)
                        .setImageDrawable(resources.getDrawable(R.drawable.ic_fb_blue))
                    Constants.IG_TYPE ->  findViewById<ImageView>(R.id.qrTypeIv)
                        .setImageDrawable(resources.getDrawable(R.drawable.ic_instagram_blue))
                    Constants.TW_TYPE ->  findViewById<ImageView>(R.id.qrTypeIv)
                        .setImageDrawable(resources.getDrawable(R.drawable.ic_twitter_blue))
                    Constants.GP_TYPE ->  findViewById<ImageView>(R.id.qrTypeIv)
                        .setImageDrawable(resources.getDrawable(R.drawable.ic_google_play_blue))
                    Constants.YT_TYPE ->  findViewById<ImageView>(R.id.qrTypeIv)
                        .setImageDrawable(resources.getDrawable(R.drawable.ic_youtube_blue))
                }


            }
            // e-mail address
            Constants.MAIL -> {
                val details = ArrayList<Details>()
                // Unlike VCARD, this adds the row without checking for "DISCARD".
                details.add(Details("Email Id : ", qrData.emailId))

                detailsAdapter = DetailsAdapter(this, details)
                findViewById<RecyclerView>(R.id.dataRcv).adapter = detailsAdapter
                findViewById<ImageView>(R.id.qrTypeIv)
                    .setImageDrawable(resources.getDrawable(R.drawable.ic_mail_type_blue))
            }
            // e-mail with subject and body
            Constants.MAILMSG -> {
                val details = ArrayList<Details>()
                details.add(Details("Email Id : ", qrData.emailId))
                details.add(Details("Sub : ", qrData.emailSubject))
                // All three rows are added unconditionally, even when subject or body is empty.
                details.add(Details("Body : ", qrData.emailBody))

                detailsAdapter = DetailsAdapter(this, details)
                findViewById<RecyclerView>(R.id.dataRcv).adapter = detailsAdapter
                findViewById<ImageView>(R.id.qrTypeIv)
                    .setImageDrawable(resources.getDrawable(R.drawable.ic_mail_type_blue))
            }
            // phone number
            Constants.PHN -> {
                val details = ArrayList<Details>()
                details.add(Details("Phn : ", qrData.phnNumber))
                detailsAdapter = DetailsAdapter(this, details)
                findViewById<RecyclerView>(R.id.dataRcv).adapter = detailsAdapter
                // The call icon is the default, replaced with the WhatsApp icon when phnType is
                // WTSAPP_TYPE. Other values keep the call icon.
                findViewById<ImageView>(R.id.qrTypeIv)
                    .setImageDrawable(resources.getDrawable(R.drawable.ic_call_type_blue))
                when(qrData.phnType){
                    Constants.PHN_TYPE -> findViewById<ImageView>(R.id.qrTypeIv)
                        .setImageDrawable(resources.getDrawable(R.drawable.ic_call_type_blue))
                    Constants.WTSAPP_TYPE -> findViewById<ImageView>(R.id.qrTypeIv)
                        .setImageDrawable(resources.getDrawable(R.drawable.ic_whatsapp_blue))
                }

            }
            // SMS
            Constants.SMS -> {
                val details = ArrayList<Details>()
                // The number row is always added, and the message row only when msg is not
                // "DISCARD". For example, msg "DISCARD" gives a single "Phn : " row.
                details.add(Details("Phn : ", qrData.phnNumber))
                if(qrData.msg != "DISCARD")details.add(Details("Msg : ", qrData.msg))
                detailsAdapter = DetailsAdapter(this, details)
                findViewById<RecyclerView>(R.id.dataRcv).adapter = detailsAdapter
                // SMS has one icon with no subtype check.
                findViewById<ImageView>(R.id.qrTypeIv)
                    .setImageDrawable(resources.getDrawable(R.drawable.ic_sms_type_blue))
            }


        }
    }
}

/*
 * Displays a history list that mixes saved QR records with native ad rows. getItemViewType checks
 * the runtime class of each element: a UnifiedNativeAd gets the ad layout and anything else gets
 * the history layout. onBindViewHolder then casts the element to match, so every non-ad element
 * must be a QrData. A history row fills its nested list and icon through setupView and opens one
 * of two screens when tapped, chosen by isScanned.
 */
package qr.code.reader.barcode.scanner.qrcodeScanner.adapters

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.formats.UnifiedNativeAd

import kotlinx.android.synthetic.main.item_history.view.*

import qr.code.reader.barcode.scanner.qrcodeScanner.DisplayCreatedQrActivity
import qr.code.reader.barcode.scanner.qrcodeScanner.DisplayResultActivity
import qr.code.reader.barcode.scanner.qrcodeScanner.R
import qr.code.reader.barcode.scanner.qrcodeScanner.helpers.Constants
import qr.code.reader.barcode.scanner.qrcodeScanner.models.Details
import qr.code.reader.barcode.scanner.qrcodeScanner.models.QrData

class HistoryAdapter(var context: Context, var list: List<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val TAG: String = "HistoryAdapter"

    /**
     * View-type codes; onCreateViewHolder compares only against SCANITEM, so any value other than
     * 0 inflates the ad layout.
     */
    private var SCANITEM: Int = 0
    private val AD_TYPE = 1


    /**
     * attachToRoot is false because RecyclerView attaches the returned view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == SCANITEM) {
            return HistoryViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_history,
                    parent, false
                )
            )
        } else {
            return NativeAdViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_native_ad_layout, parent, false)
            )
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * For a list [QrData, ad, QrData] this returns 0, 1, 0, and that value is the viewType passed
     * to onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return if (list[position] is UnifiedNativeAd) AD_TYPE else SCANITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type is worked out again from the position, so the cast below matches the holder
        // only if the list has not changed between create and bind.
        if (getItemViewType(position) == SCANITEM) {
            (holder as HistoryViewHolder).bindItems(list[position] as QrData)
        } else {
            (holder as NativeAdViewHolder).bindItems(list[position] as UnifiedNativeAd)
        }
    }

    inner class NativeAdViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Looks up the TemplateView on every bind and hands it the ad for this position.
         */
        fun bindItems(unifiedNativeAd: UnifiedNativeAd) {
            itemView.findViewById<TemplateView>(R.id.nativeAdView).setNativeAd(unifiedNativeAd)
        }
    }

    inner class HistoryViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bindItems(qrData: QrData) {

            // A new vertical manager replaces the old one on each bind, and it is set before
            // setupView attaches the details adapter.
            itemView.dataRcv.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            setupView(itemView, qrData)

            // The listener is set again on each bind and captures the current qrData, so a
            // recycled row opens the record it now shows.
            itemView.parentPanel.setOnClickListener {
                Log.e(TAG, "bindItems: ${qrData.isScanned}")
                // Scanned records open the result screen and created ones open the created-QR
                // screen, with the same extra key in both cases.
                if (qrData.isScanned) {
                    Log.e(TAG, "bindItems: SCANNED")
                    val i = Intent(context, DisplayResultActivity::class.java)
                    // QrData is Parcelable. The receiving screen reads it under the key "DATA".
                    i.putExtra("DATA", qrData)
                    context.startActivity(i)
                } else {
                    Log.e(TAG, "bindItems: NOTSCANNER")
                    val i = Intent(context, DisplayCreatedQrActivity::class.java)
                    i.putExtra("DATA", qrData)
                    context.startActivity(i)
                }
            }
        }
    }


    /**
     * Builds one Details entry per value to show, each with an empty first field, then installs a
     * fresh DetailsAdapter and a type icon. If the type matches no branch, nothing is set, and a
     * recycled row keeps the previous record's rows and icon.
     */
    fun setupView(itemView: View, qrData: QrData) {
        when (qrData.type) {
            Constants.TEXT -> {
                var options = ArrayList<Details>()
                options.add(Details("", qrData.text))
                // The timestamp is added as the last row only when it contains a non-whitespace
                // character; every branch below uses the same test.
                if (qrData.timeStamp.length > 0 && !qrData.timeStamp.isBlank()) {
                    options.add(Details("", qrData.timeStamp))
                }
                itemView.dataRcv.adapter = DetailsAdapter(context, options)
                itemView.qrTypeIv.setImageDrawable(context.resources.getDrawable(R.drawable.ic_text_blue))
            }

            Constants.VCARD -> {
                var options = ArrayList<Details>()
                // Fields marked "DISCARD" are left out of the list
                if (qrData.name != "DISCARD") {
                    options.add(Details("", qrData.name))
                }
                if (qrData.fullName != "DISCARD") {
                    options.add(Details("", qrData.fullName))
                }
                if (qrData.phnNumber != "DISCARD") {
                    options.add(Details("", qrData.phnNumber))
                } else {
                    // A discarded phone or email is cleared to an empty string on the model
                    // itself, so the QrData later passed by the click carries "" there. Name,
                    // fullName and address keep the marker. For example, name "DISCARD" and phone
                    // "123" give rows fullName, "123", and so on.
                    qrData.phnNumber = ""
                }
                if (qrData.emailId != "DISCARD") {
                    options.add(Details("", qrData.emailId))
                } else {
                    qrData.emailId = ""
                }
                if (qrData.address != "DISCARD") {
                    options.add(Details("", qrData.address))
                }
                // A vCard with every field discarded and a blank timestamp yields an empty details
                // list.
                if (qrData.timeStamp.length > 0 && !qrData.timeStamp.isBlank()) {
                    options.add(Details("", qrData.timeStamp))
                }
                itemView.dataRcv.adapter = DetailsAdapter(context, options)
                itemView.qrTypeIv.setImageDrawable(context.resources.getDrawable(R.drawable.ic_contact_type_blue))
            }

            Constants.URL -> {
                var options = ArrayList<Details>()
                options.add(Details("", qrData.url))
                if (qrData.timeStamp.length > 0 && !qrData.timeStamp.isBlank()) {
                    options.add(Details("", qrData.timeStamp))
                }
                itemView.dataRcv.adapter = DetailsAdapter(context, options)
                // The link icon is set first as the default; it is replaced only when urlType
                // matches one of the six constants below.
                itemView.qrTypeIv.setImageDrawable(context.resources.getDrawable(R.drawable.ic_link_blue))
                when (qrData.urlType) {
                    Constants.URL_TYPE -> itemView.qrTypeIv.setImageDrawable(context.resources.getDrawable(R.drawable.ic_link_blue))
                    Constants.FB_TYPE -> itemView.qrTypeIv.setImageDrawable(context.resources.getDrawable(R.drawable.ic_fb_blue))
                    Constants.IG_TYPE -> itemView.qrTypeIv.setImageDrawable(context.resources.getDrawable(R.drawable.ic_instagram_blue))
                    Constants.TW_TYPE -> itemView.qrTypeIv.setImageDrawable(context.resources.getDrawable(R.drawable.ic_twitter_blue))
                    Constants.GP_TYPE -> itemView.qrTypeIv.setImageDrawable(context.resources.getDrawable(R.drawable.ic_google_play_blue))
                    Constants.YT_TYPE -> itemView.qrTypeIv.setImageDrawable(context.resources.getDrawable(R.drawable.ic_youtube_blue))
                }
            }

            Constants.MAIL -> {
                var options = ArrayList<Details>()
                options.add(Details("", qrData.emailId))
                if (qrData.timeStamp.length > 0 && !qrData.timeStamp.isBlank()) {
                    options.add(Details("", qrData.timeStamp))
                }
                itemView.dataRcv.adapter = DetailsAdapter(context, options)
                itemView.qrTypeIv.setImageDrawable(context.resources.getDrawable(R.drawable.ic_mail_type_blue))
            }

            // Address, subject and body are always added, so empty values still take up rows.
            Constants.MAILMSG -> {
                var options = ArrayList<Details>()
                options.add(Details("", qrData.emailId))
                options.add(Details("", qrData.emailSubject))
                options.add(Details("", qrData.emailBody))
                if (qrData.timeStamp.length > 0 && !qrData.timeStamp.isBlank()) {
                    options.add(Details("", qrData.timeStamp))
                }
                itemView.dataRcv.adapter = DetailsAdapter(context, options)
                itemView.qrTypeIv.setImageDrawable(context.resources.getDrawable(R.drawable.ic_mail_type_blue))
            }

            Constants.PHN -> {
                var options = ArrayList<Details>()
                options.add(Details("", qrData.phnNumber))
                if (qrData.timeStamp.length > 0 && !qrData.timeStamp.isBlank()) {
                    options.add(Details("", qrData.timeStamp))
                }
                itemView.dataRcv.adapter = DetailsAdapter(context, options)
                // The call icon is the default; only a matching phnType changes it, so an unknown
                // phnType keeps the call icon.
                itemView.qrTypeIv.setImageDrawable(context.resources.getDrawable(R.drawable.ic_call_type_blue))
                when (qrData.phnType) {
                    Constants.PHN_TYPE -> itemView.qrTypeIv.setImageDrawable(context.resources.getDrawable(R.drawable.ic_call_type_blue))
                    Constants.WTSAPP_TYPE -> itemView.qrTypeIv.setImageDrawable(context.resources.getDrawable(R.drawable.ic_whatsapp_blue))
                }
            }

            Constants.SMS -> {
                var options = ArrayList<Details>()
                // The number row is always shown. A discarded message is skipped but, unlike in
                // the vCard branch, the model is not changed.
                options.add(Details("", qrData.phnNumber))
                if (qrData.msg != "DISCARD") {
                    options.add(Details("", qrData.msg))
                }
                if (qrData.timeStamp.length > 0 && !qrData.timeStamp.isBlank()) {
                    options.add(Details("", qrData.timeStamp))
                }
                itemView.dataRcv.adapter = DetailsAdapter(context, options)
                itemView.qrTypeIv.setImageDrawable(context.resources.getDrawable(R.drawable.ic_sms_type_blue))
            }
        }
    }
}

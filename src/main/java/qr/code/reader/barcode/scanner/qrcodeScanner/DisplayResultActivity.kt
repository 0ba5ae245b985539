/*
 * Shows the details of one scanned code passed in by intent, with the actions that fit its kind.
 * onCreate reads the QrData extra, then setTypeTitle picks a branch by its type. That branch shows
 * one of six action panels, fills the RecyclerView with label/value rows, wires the panel's
 * buttons and sets the type icon. Each button hands off to a helper below, which builds and starts
 * an Intent for dialing, mail, SMS, contacts, sharing or the in-app browser, or copies text to the
 * clipboard. A native ad loads alongside and is shown only when the stored ADS flag is true.
 */
package qr.code.reader.barcode.scanner.qrcodeScanner

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import java.util.ArrayList
import kotlinx.android.synthetic.main.activity_display_result.*
import qr.code.reader.barcode.scanner.qrcodeScanner.adapters.DetailsAdapter
import qr.code.reader.barcode.scanner.qrcodeScanner.helpers.Constants
import qr.code.reader.barcode.scanner.qrcodeScanner.helpers.SharedPrefUtil
import qr.code.reader.barcode.scanner.qrcodeScanner.models.Details
import qr.code.reader.barcode.scanner.qrcodeScanner.models.QrData

/**
 * One screen per scanned result, so each instance handles exactly one QrData.
 */
class DisplayResultActivity : AppCompatActivity() {

    val TAG = "DisplayResultActivity"

    /**
     * Holds an empty placeholder until onCreate replaces it. Some branches overwrite "DISCARD"
     * fields in place, so click listeners that read it later see the cleaned values.
     */
    var qrData = QrData()
    /**
     * Assigned only inside a matching setTypeTitle branch. For a type that matches no branch it
     * stays uninitialized, and reading it would throw UninitializedPropertyAccessException.
     */
    lateinit var detailsAdapter: DetailsAdapter

    lateinit var sharedPrefUtil: SharedPrefUtil

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_display_result)

        sharedPrefUtil = SharedPrefUtil(this)

        // Kept hidden until an ad arrives and the flag allows it, so no empty ad frame shows while
        // loading or after a failure.
        nativeAdView.visibility = View.GONE

        backArrow.setOnClickListener { finish() }

        // Must run before setTypeTitle, because every branch and listener there reads qrData's
        // fields.
        qrData = intent.getParcelableExtra<QrData>("DATA")
        setTypeTitle(qrData.type)

        // The layout manager is set once here, and the branches only swap in an adapter.
        dataRcv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // Loading is asynchronous. The callbacks run later and only toggle or fill nativeAdView,
        // so the rest of the screen never waits on the ad.
        val adLoader = AdLoader.Builder(this, getString(R.string.big_native_id))
            .forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
                override fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd) {
                    // The flag is read when the ad arrives rather than at startup, so the stored
                    // value at that moment decides visibility.
                    if (sharedPrefUtil.getBoolean("ADS")) {
                        nativeAdView.visibility = View.VISIBLE
                        nativeAdView.setNativeAd(ad)
                    } else {
                        nativeAdView.visibility = View.GONE
                    }
                }

            })
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                    // Hides the view on failure so the placeholder frame does not stay on screen.
                    nativeAdView.visibility = View.GONE
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()
        adLoader.loadAd(AdRequest.Builder().build())

    }

    fun setTypeTitle(type: Int) {
        // A type that matches no constant falls through, and the title, panels and list are left
        // untouched.
        when (type) {
            Constants.TEXT -> {
                toolbarTitle.text = "Text"

                textTypeLayout.visibility = View.VISIBLE
                urlTypeLayout.visibility = View.GONE
                mailTypeLayout.visibility = View.GONE
                vCardTypeLayout.visibility = View.GONE
                phnTypeLayout.visibility = View.GONE
                smsTypeLayout.visibility = View.GONE

                val list = ArrayList<Details>()
                // An empty label, so the row shows only the scanned text.
                list.add(Details("", qrData.text))

                detailsAdapter = DetailsAdapter(this, list)

                dataRcv.adapter = detailsAdapter


                copyTextLayout.setOnClickListener {
                    copyToClipboard(this, qrData.text)
                }
                // Passes isLink false, unlike the URL branch, so the browser screen gets raw text
                // rather than a link.
                searchTextLayout.setOnClickListener {
                    browserActivity(false, qrData.text)
                }

                shareTextLayout.setOnClickListener {
                    shareData(qrData.text)
                }

                qrTypeIv.setImageDrawable(resources.getDrawable(R.drawable.ic_text_blue))
            }
            Constants.VCARD -> {
                toolbarTitle.text = "Contact"
                textTypeLayout.visibility = View.GONE
                urlTypeLayout.visibility = View.GONE
                mailTypeLayout.visibility = View.GONE
                vCardTypeLayout.visibility = View.VISIBLE
                phnTypeLayout.visibility = View.GONE
                smsTypeLayout.visibility = View.GONE

                // Fields holding "DISCARD" are left out of the details list
                var name: String? = ""
                val list = ArrayList<Details>()
                // When both name and fullName are kept, two Name rows are added and name ends up
                // as fullName because it is checked second. For example, "Ann" and "Ann Lee" give
                // two rows, and share and save use "Ann Lee". If both are "DISCARD", name stays
                // "".
                if (qrData.name != "DISCARD") {
                    name = qrData.name
                    list.add(Details("Name : ", qrData.name))
                }
                if (qrData.fullName != "DISCARD") {
                    name = qrData.fullName
                    list.add(Details("Name : ", qrData.fullName))
                }
                if (qrData.phnNumber != "DISCARD") {
                    list.add(Details("Phn : ", qrData.phnNumber))
                } else {
                    // Cleared so that call, share and save receive "" instead of the marker.
                    qrData.phnNumber = ""
                }
                if (qrData.emailId != "DISCARD") {
                    list.add(Details("Email Id : ", qrData.emailId))
                } else {
                    qrData.emailId = ""
                }
                // The address is only kept out of the list and not cleared, since no action here
                // uses it.
                if (qrData.address != "DISCARD") {
                    list.add(Details("Addr : ", qrData.address))
                }
                detailsAdapter = DetailsAdapter(this, list)

                dataRcv.adapter = detailsAdapter

                // The listener reads qrData.phnNumber when clicked, so it gets the value after the
                // clearing above.
                callVcardLayout.setOnClickListener { callNumber(qrData.phnNumber) }

                shareVcardLayout.setOnClickListener {
                    // Three lines: name, email, phone. With the email discarded, this gives
                    // "Ann\n\n555" with an empty middle line.
                    shareData(
                        "${name}\n" +
                                "${qrData.emailId}\n" +
                                "${qrData.phnNumber}"
                    )
                }

                addVcardLayout.setOnClickListener {
                    // Every argument here is non-null, so saveContact puts all three extras,
                    // including empty ones.
                    saveContact(name, qrData.emailId, qrData.phnNumber)
                }

                sendVcardEmailLayout.setOnClickListener {
                    // Only the address is filled, and the subject and body are passed as empty
                    // strings.
                    sendMail(qrData.emailId, "", "")
                }

                qrTypeIv.setImageDrawable(resources.getDrawable(R.drawable.ic_contact_type_blue))
            }
            Constants.URL -> {
                toolbarTitle.text = "Url"
                textTypeLayout.visibility = View.GONE
                urlTypeLayout.visibility = View.VISIBLE
                mailTypeLayout.visibility = View.GONE
                vCardTypeLayout.visibility = View.GONE
                phnTypeLayout.visibility = View.GONE
                smsTypeLayout.visibility = View.GONE

                val list = ArrayList<Details>()
                list.add(Details("Url : ", qrData.url))

                detailsAdapter = DetailsAdapter(this, list)

                dataRcv.adapter = detailsAdapter


                copyUrlLayout.setOnClickListener { copyToClipboard(this, qrData.url) }

                searchUrlLayout.setOnClickListener { browserActivity(true, qrData.url) }

                shareUrlLayout.setOnClickListener { shareData(qrData.url) }

                // The link icon is set first so that a urlType matching none of the cases below
                // keeps it.
                qrTypeIv.setImageDrawable(resources.getDrawable(R.drawable.ic_link_blue))
                when (qrData.urlType) {
                    Constants.URL_TYPE -> {
                        qrTypeIv.setImageDrawable(resources.getDrawable(R.drawable.ic_link_blue))
                    }
                    Constants.FB_TYPE -> {
                        qrTypeIv.setImageDrawable(resources.getDrawable(R.drawable.ic_fb_blue))
                    }
                    Constants.IG_TYPE -> {
                        qrTypeIv.setImageDrawable(resources.getDrawable(R.drawable.ic_instagram_blue))
                    }
                    Constants.TW_TYPE -> {
                        qrTypeIv.setImageDrawable(resources.getDrawable(R.drawable.ic_twitter_blue))
                    }
                    Constants.GP_TYPE -> {
                        qrTypeIv.setImageDrawable(resources.getDrawable(R.drawable.ic_google_play_blue))
                    }
                    Constants.YT_TYPE -> {
                        qrTypeIv.setImageDrawable(resources.getDrawable(R.drawable.ic_youtube_blue))
                    }
                }
            }
            Constants.MAIL -> {
                toolbarTitle.text = "Email"
                textTypeLayout.visibility = View.GONE
                urlTypeLayout.visibility = View.GONE
                mailTypeLayout.visibility = View.VISIBLE
                vCardTypeLayout.visibility = View.GONE
                phnTypeLayout.visibility = View.GONE
                smsTypeLayout.visibility = View.GONE

                val list = ArrayList<Details>()
                list.add(Details("Email Id : ", qrData.emailId))

                detailsAdapter = DetailsAdapter(this, list)

                dataRcv.adapter = detailsAdapter


                sendMailLayout.setOnClickListener { sendMail(qrData.emailId, "", "") }
                shareEmailLayout.setOnClickListener { shareData(qrData.emailId) }
                qrTypeIv.setImageDrawable(resources.getDrawable(R.drawable.ic_mail_type_blue))
            }
            Constants.MAILMSG -> {
                toolbarTitle.text = "Email"
                textTypeLayout.visibility = View.GONE
                urlTypeLayout.visibility = View.GONE
                mailTypeLayout.visibility = View.VISIBLE
                vCardTypeLayout.visibility = View.GONE
                phnTypeLayout.visibility = View.GONE
                smsTypeLayout.visibility = View.GONE

                val list = ArrayList<Details>()
                // The address row is always added in this branch, unlike the subject and body.
                list.add(Details("Email Id : ", qrData.emailId))
                // A part the code did not hold is left out and cleared, as for SMS below.
                if (qrData.emailSubject != "DISCARD") {
                    list.add(Details("Sub : ", qrData.emailSubject))
                } else {
                    qrData.emailSubject = ""
                }
                if (qrData.emailBody != "DISCARD") {
                    list.add(Details("Body : ", qrData.emailBody))
                } else {
                    qrData.emailBody = ""
                }

                detailsAdapter = DetailsAdapter(this, list)

                dataRcv.adapter = detailsAdapter


                sendMailLayout.setOnClickListener {
                    sendMail(
                        qrData.emailId,
                        qrData.emailSubject,
                        qrData.emailBody
                    )
                }
                // Built once at setup, after the clearing above, so a missing subject or body
                // becomes an empty parameter. Uri.encode percent-escapes them, so "Hi there"
                // becomes "subject=Hi%20there". emailId is inserted unescaped.
                val mailto =
                    "mailto:" + qrData.emailId + "?subject=" + Uri.encode(qrData.emailSubject) + "&body=" + Uri.encode(
                        qrData.emailBody
                    );

                // Sharing sends the whole mailto string as text, not the separate fields.
                shareEmailLayout.setOnClickListener { shareData(mailto) }
                qrTypeIv.setImageDrawable(resources.getDrawable(R.drawable.ic_mail_type_blue))
            }
            Constants.PHN -> {
                toolbarTitle.text = "Phone Number"
                textTypeLayout.visibility = View.GONE
                urlTypeLayout.visibility = View.GONE
                mailTypeLayout.visibility = View.GONE
                vCardTypeLayout.visibility = View.GONE
                phnTypeLayout.visibility = View.VISIBLE
                smsTypeLayout.visibility = View.GONE

                val list = ArrayList<Details>()
                list.add(Details("Phn : ", qrData.phnNumber))

                detailsAdapter = DetailsAdapter(this, list)

                dataRcv.adapter = detailsAdapter


                callPhnLayout.setOnClickListener { callNumber(qrData.phnNumber) }

                // Only the phone is passed. The null name and email make saveContact skip those
                // extras.
                addPhnLayout.setOnClickListener { saveContact(null, null, qrData.phnNumber) }

                sharePhnLayout.setOnClickListener { shareData(qrData.phnNumber) }

                // Same default-first icon pattern as the URL branch, with WhatsApp overriding it.
                qrTypeIv.setImageDrawable(resources.getDrawable(R.drawable.ic_call_type_blue))
                when (qrData.phnType) {
                    Constants.PHN_TYPE -> {
                        qrTypeIv.setImageDrawable(resources.getDrawable(R.drawable.ic_call_type_blue))
                    }
                    Constants.WTSAPP_TYPE -> {
                        qrTypeIv.setImageDrawable(resources.getDrawable(R.drawable.ic_whatsapp_blue))
                    }
                }
            }
            Constants.SMS -> {
                toolbarTitle.text = "SMS"
                textTypeLayout.visibility = View.GONE
                urlTypeLayout.visibility = View.GONE
                mailTypeLayout.visibility = View.GONE
                vCardTypeLayout.visibility = View.GONE
                phnTypeLayout.visibility = View.GONE
                smsTypeLayout.visibility = View.VISIBLE
                val list = ArrayList<Details>()
                // The phone row is always added, and only the message can be left out.
                list.add(Details("Phn : ", qrData.phnNumber))
                if (qrData.msg != "DISCARD") {
                    list.add(Details("Msg : ", qrData.msg))
                } else {
                    // Like the contact fields, so send and share get "" instead of the marker.
                    qrData.msg = ""
                }

                detailsAdapter = DetailsAdapter(this, list)

                dataRcv.adapter = detailsAdapter


                // The message is read at click time, so it is "" when it was discarded above.
                sendSmsLayout.setOnClickListener { sendSms(qrData.phnNumber, qrData.msg) }

                shareSmsLayout.setOnClickListener {
                    shareData(
                        "${qrData.phnNumber}\n" +
                                "${qrData.msg}"
                    )
                }

                qrTypeIv.setImageDrawable(resources.getDrawable(R.drawable.ic_sms_type_blue))
            }
        }
    }

    /**
     * Hands the text and the isLink flag to BrowserActivity, which decides how to open them.
     */
    fun browserActivity(isLink: Boolean, url: String) {
        val browserIntent = Intent(this, BrowserActivity::class.java)
        browserIntent.putExtra("isLink", isLink)
        browserIntent.putExtra("url", url)
        startActivity(browserIntent)
    }

    fun callNumber(phnNumber: String) {
        val callIntent = Intent(Intent.ACTION_DIAL)
        // ACTION_DIAL opens the dialer with the number filled in. It places no call and needs no
        // call permission.
        callIntent.data = Uri.parse("tel:$phnNumber")
        startActivity(callIntent)
    }

    fun sendMail(emailId: String, sub: String, body: String) {
        // ACTION_SENDTO with a mailto URI limits the targets to mail apps. The subject and body
        // travel as extras, not in the URI.
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.data = Uri.parse("mailto:$emailId")
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, sub)
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(emailIntent)
    }

    fun saveContact(name: String?, emailId: String?, phnNumber: String?) {
        // Insert.ACTION with the contacts content type opens a new-contact form, prefilled from
        // whichever extras are added below.
        val intent = Intent(ContactsContract.Intents.Insert.ACTION)

        intent.type = ContactsContract.Contacts.CONTENT_TYPE
        // Only when all three are null is a toast shown and no screen opened. An empty string
        // still counts as present.
        if (name == null && emailId == null && phnNumber == null) {
            Toast.makeText(this, "Cannot add contact", Toast.LENGTH_LONG).show()
        } else {
            if (name != null) {
                intent.putExtra(ContactsContract.Intents.Insert.NAME, name)
            }
            if (emailId != null) {
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, emailId)
            }

            if (phnNumber != null) {
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, phnNumber)
            }

            startActivity(intent)
        }
    }

    fun sendSms(phnNumber: String, msg: String) {
        val smsIntent = Intent(Intent.ACTION_SENDTO)
        // The smsto URI carries no number. The number goes in the "address" extra and the text in
        // "sms_body".
        smsIntent.data = Uri.parse("smsto:")
        smsIntent.putExtra("address", phnNumber)
        smsIntent.putExtra("sms_body", msg)
        startActivity(smsIntent)
    }

    fun shareData(data: String) {
        val appPackageName = packageName
        val share = Intent()
        share.action = Intent.ACTION_SEND
        // After a blank-line gap, a fixed promotional line with a store link built from this app's
        // package name is appended to every share. For example, shareData("555") sends "555\n
        // \n\n" followed by that line.
        share.putExtra(
            Intent.EXTRA_TEXT, "$data\n \n" + "\n" +
                    "Get to know all the viral and interesting stories at one place. Check out the AsViral App : https://play.google.com/store/apps/details?id=$appPackageName"
        )
        share.type = "text/plain"
        // No chooser is wrapped around the intent, so the system decides between a picker and a
        // default app.
        startActivity(share)
    }


    /**
     * The clipboard service comes from the context argument, while the toast is shown on this
     * activity.
     */
    fun copyToClipboard(context: Context, text: CharSequence) {
        val clipboard: ClipboardManager =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // "label" is the clip's description label, which is not part of the copied text.
        val clip: ClipData = ClipData.newPlainText("label", text)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, "Copied to Clipboard", Toast.LENGTH_LONG).show()
    }
}

/*
 * Builds QR codes from form input and stores them as history records. onCreate reads the qrType
 * and extraType extras, updateViews sets the toolbar title, the field hints and which of three
 * text fields are shown, and the create button runs createQr with qrType. createQr checks the
 * visible fields, renders a 500 by 500 QR image with QRGen and fills a QrData record. saveFile
 * then saves the image through SaveImageUtil, stamps the record, inserts it through qrDb's dao,
 * opens DisplayCreatedQrActivity with the record and closes this screen.
 */
package qr.code.reader.barcode.scanner.qrcodeScanner

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import net.glxn.qrgen.android.QRCode
import net.glxn.qrgen.core.scheme.EMail
import net.glxn.qrgen.core.scheme.SMS
import net.glxn.qrgen.core.scheme.Telephone
import net.glxn.qrgen.core.scheme.VCard

import qr.code.reader.barcode.scanner.qrcodeScanner.helpers.Constants
import qr.code.reader.barcode.scanner.qrcodeScanner.models.QrData
import qr.code.reader.barcode.scanner.qrcodeScanner.room.QrDb
import qr.code.reader.barcode.scanner.qrcodeScanner.utils.SaveImageUtil

/**
 * The same three fields (generalEt, secondEt, thirdEt) mean different things for each type, so
 * updateViews and createQr must agree on which field holds which value; changing one without the
 * other makes createQr read a hidden or wrong field.
 */
class CreateQrActivity : AppCompatActivity() {
    val TAG = "CreateQrActivity"
    /**
     * Main QR kind from the intent, matched against Constants such as TEXT, VCARD, URL, MAIL, PHN
     * and SMS; a value matching none leaves the form as laid out and makes the create button do
     * nothing.
     */
    var qrType = 0
    /**
     * Subtype that refines URL (URL_TYPE, FB_TYPE, IG_TYPE, TW_TYPE, GP_TYPE, YT_TYPE) and PHN
     * (PHN_TYPE, WTSAPP_TYPE); both updateViews and createQr read this property directly instead
     * of taking it as a parameter.
     */
    var extraType = -1
    /**
     * Assigned in onCreate before any click can reach saveFile, its only reader.
     */
    lateinit var qrDb: QrDb

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_qr)
        // The !! turns a null from getInstance into an immediate NullPointerException, so the form
        // never runs without a database.
        qrDb = QrDb.getInstance(this)!!
        qrType = intent.getIntExtra("qrType", 0)
        // Without the extra, extraType becomes 0 rather than the field's initial -1; if 0 matches
        // no subtype constant, a URL form keeps the generic link hint and createQr saves nothing
        // for URL, while PHN still saves with PHN_TYPE.
        extraType = intent.getIntExtra("extraType", 0)
        findViewById<ImageView>(R.id.backArrow).setOnClickListener { finish() }
        updateViews(qrType)
        // The lambda reads the qrType property when the button is clicked, not when the listener
        // is attached.
        findViewById<Button>(R.id.createQr).setOnClickListener { createQr(qrType) }

    }

    /**
     * Only toggles visibility with GONE and VISIBLE and sets hints; typed text is never cleared,
     * and the fields hidden here are the ones createQr does not read for the same type.
     */
    fun updateViews(qrType: Int) {
        when (qrType) {
            Constants.TEXT -> {
                textView(R.id.toolbarTitle).text = "Create Text Qr"
                textView(R.id.generalEt).visibility = View.VISIBLE
                textView(R.id.secondEt).visibility = View.GONE
                textView(R.id.thirdEt).visibility = View.GONE
                textView(R.id.generalEt).hint = "text"

            }
            // The contact form uses all three fields: name in generalEt, phone in secondEt and
            // email in thirdEt, the order createQr validates them in.
            Constants.VCARD -> {
                textView(R.id.toolbarTitle).text = "Create Contact Qr"
                textView(R.id.generalEt).visibility = View.VISIBLE
                textView(R.id.secondEt).visibility = View.VISIBLE
                textView(R.id.thirdEt).visibility = View.VISIBLE
                textView(R.id.generalEt).hint = "Name"
                textView(R.id.secondEt).hint = "Phone number"
                textView(R.id.thirdEt).hint = "Email Id"
            }
            // Generic link settings are applied first and then overridden by the matching subtype,
            // so an unmatched extraType keeps the plain link title and hint.
            Constants.URL -> {
                textView(R.id.toolbarTitle).text = "Create Link Qr"
                textView(R.id.generalEt).visibility = View.VISIBLE
                textView(R.id.secondEt).visibility = View.GONE
                textView(R.id.thirdEt).visibility = View.GONE
                textView(R.id.generalEt).hint = "url"
                when (extraType) {
                    Constants.URL_TYPE -> {
                        textView(R.id.generalEt).hint = "url"
                        textView(R.id.toolbarTitle).text = "Create Link Qr"
                    }
                    Constants.FB_TYPE -> {
                        textView(R.id.generalEt).hint = "facebook url / profile id"
                        textView(R.id.toolbarTitle).text = "Fb Link Qr"
                    }
                    Constants.IG_TYPE -> {
                        textView(R.id.generalEt).hint = "instagram url / profile id"
                        textView(R.id.toolbarTitle).text = "Instagram Link Qr"
                    }
                    Constants.TW_TYPE -> {
                        textView(R.id.generalEt).hint = "twitter url / handle"
                        textView(R.id.toolbarTitle).text = "Twitter Link Qr"
                    }
                    Constants.GP_TYPE -> {
                        textView(R.id.generalEt).hint = "play store app link"
                        textView(R.id.toolbarTitle).text = "Playstore Link Qr"
                    }
                    Constants.YT_TYPE -> {
                        textView(R.id.generalEt).hint = "youtube link"
                        textView(R.id.toolbarTitle).text = "Youtube Link Qr"
                    }
                }

            }
            // Email uses thirdEt alone, the same field that holds the email in the contact form,
            // which is why createQr reads thirdEt for MAIL.
            Constants.MAIL -> {
                textView(R.id.toolbarTitle).text = "Create Email Qr"
                textView(R.id.generalEt).visibility = View.GONE
                textView(R.id.secondEt).visibility = View.GONE
                textView(R.id.thirdEt).visibility = View.VISIBLE
                textView(R.id.thirdEt).hint = "Email id"
            }
            // Phone and WhatsApp share secondEt; only the title and hint change with the subtype.
            Constants.PHN -> {
                textView(R.id.toolbarTitle).text = "Create Phone Qr"
                textView(R.id.generalEt).visibility = View.GONE
                textView(R.id.secondEt).visibility = View.VISIBLE
                textView(R.id.thirdEt).visibility = View.GONE
                textView(R.id.secondEt).hint = "Phone number"
                when (extraType) {
                    Constants.PHN_TYPE -> {
                        textView(R.id.toolbarTitle).text = "Create Phone Qr"
                        textView(R.id.secondEt).hint = "Phone number"
                    }
                    Constants.WTSAPP_TYPE -> {
                        textView(R.id.toolbarTitle).text = "Whatsapp Qr"
                        textView(R.id.secondEt).hint = "Whatsapp number"
                    }
                }
            }
            // SMS shows secondEt for the number and thirdEt for the message.
            Constants.SMS -> {
                textView(R.id.toolbarTitle).text = "Create Sms Qr"
                textView(R.id.generalEt).visibility = View.GONE
                textView(R.id.secondEt).visibility = View.VISIBLE
                textView(R.id.thirdEt).visibility = View.VISIBLE
                textView(R.id.secondEt).hint = "Phone number"
                textView(R.id.thirdEt).hint = "message"
            }
        }

    }

    /**
     * On valid input each branch builds the QR and calls saveFile, which leaves the screen;
     * otherwise a toast names the first failing field and the user stays on the form. Each matched
     * branch returns right after, so nothing shared runs after the when.
     */
    fun createQr(qrType: Int) {
        when (qrType) {
            Constants.TEXT -> {
                // Text is trimmed before the check, so a field of only spaces counts as empty, and
                // the trimmed text is what gets encoded and stored.
                if (textView(R.id.generalEt).text.toString().trim().isNotEmpty()) {
                    // QRGen renders the string at 500 by 500 pixels and file() returns a File
                    // holding the image, which saveFile decodes again.
                    val qrFile = QRCode.from(textView(R.id.generalEt).text.toString().trim()).withSize(500, 500).file()
                    val qrData = QrData()
                    qrData.type = Constants.TEXT
                    qrData.text = textView(R.id.generalEt).text.toString().trim()
                    saveFile(qrFile, qrData)
                } else
                    showToast("Text cannot be empty!!")
                return
            }
            Constants.VCARD -> {
                // Checks run name, then phone, then email, so with name filled and phone and email
                // blank the user sees only "Phone Number cannot be empty!!".
                if (textView(R.id.generalEt).text.toString().trim().isNotEmpty()) {
                    if (textView(R.id.secondEt).text.toString().trim().isNotEmpty()) {
                        if (textView(R.id.thirdEt).text.toString().trim().isNotEmpty()) {
                            // The VCard scheme turns the three values into contact text for the
                            // code, while QrData keeps them as separate fields for later display.
                            val vCard = VCard()
                            vCard.name = textView(R.id.generalEt).text.toString().trim()
                            vCard.phoneNumber = textView(R.id.secondEt).text.toString().trim()
                            vCard.email = textView(R.id.thirdEt).text.toString().trim()
                            val qrFile = QRCode.from(vCard).withSize(500, 500).file()
                            val qrData = QrData()
                            qrData.type = Constants.VCARD
                            qrData.fullName = vCard.name
                            qrData.phnNumber = vCard.phoneNumber
                            qrData.emailId = vCard.email
                            saveFile(qrFile, qrData)
                        } else
                            showToast("Email Id cannot be empty!!")
                    } else
                        showToast("Phone Number cannot be empty!!")
                } else
                    showToast("Name cannot be empty!!")
                return
            }
            Constants.URL -> {
                when (extraType) {
                    Constants.URL_TYPE -> {
                        // The WEB_URL pattern is checked before emptiness; an empty string does
                        // not match the pattern, so a blank field shows "Invalid url".
                        if (Patterns.WEB_URL.matcher(textView(R.id.generalEt).text.toString().trim()).matches()) {
                            if (textView(R.id.generalEt).text.toString().trim().isNotEmpty()) {
                                val qrFile = QRCode.from(textView(R.id.generalEt).text.toString().trim()).withSize(500, 500).file()
                                val qrData = QrData()
                                qrData.type = Constants.URL
                                qrData.url = textView(R.id.generalEt).text.toString().trim()
                                qrData.urlType = Constants.URL_TYPE
                                saveFile(qrFile, qrData)
                            } else
                                showToast("Url cannot be empty!!")
                        } else
                            showToast("Invalid url")
                        return
                    }
                    Constants.FB_TYPE -> {
                        if (textView(R.id.generalEt).text.toString().trim().isNotEmpty()) {
                            // Input already containing facebook.com is encoded as typed; anything
                            // else is treated as a profile id and prefixed, so "someid" becomes
                            // "facebook.com/someid". No scheme is added and no URL pattern is
                            // checked on this path.
                            if (textView(R.id.generalEt).text.trim().contains("facebook.com")) {
                                val qrFile = QRCode.from(textView(R.id.generalEt).text.toString().trim()).withSize(500, 500).file()
                                val qrData = QrData()
                                qrData.type = Constants.URL
                                qrData.url = textView(R.id.generalEt).text.toString().trim()
                                qrData.urlType = Constants.FB_TYPE
                                saveFile(qrFile, qrData)
                            } else {
                                // The prefixed string is built twice, once for the QR and once for
                                // qrData.url; both must stay identical so the stored url matches
                                // what the code holds.
                                val qrFile = QRCode.from("facebook.com/" + textView(R.id.generalEt).text.toString().trim()).withSize(500, 500).file()
                                val qrData = QrData()
                                qrData.type = Constants.URL
                                qrData.url = "facebook.com/" + textView(R.id.generalEt).text.toString().trim()
                                qrData.urlType = Constants.FB_TYPE
                                saveFile(qrFile, qrData)
                            }
                        } else
                            showToast("Cannot be empty!!")
                        return
                    }
                    Constants.IG_TYPE -> {
                        if (textView(R.id.generalEt).text.toString().trim().isNotEmpty()) {
                            // Same rule as the Facebook branch with instagram.com as the marker
                            // and prefix.
                            if (textView(R.id.generalEt).text.trim().contains("instagram.com")) {
                                val qrFile = QRCode.from(textView(R.id.generalEt).text.toString().trim()).withSize(500, 500).file()
                                val qrData = QrData()
                                qrData.type = Constants.URL
                                qrData.url = textView(R.id.generalEt).text.toString().trim()
                                qrData.urlType = Constants.IG_TYPE
                                saveFile(qrFile, qrData)
                            } else {
                                val qrFile = QRCode.from("instagram.com/" + textView(R.id.generalEt).text.toString().trim()).withSize(500, 500).file()
                                val qrData = QrData()
                                qrData.type = Constants.URL
                                qrData.url = "instagram.com/" + textView(R.id.generalEt).text.toString().trim()
                                qrData.urlType = Constants.IG_TYPE
                                saveFile(qrFile, qrData)
                            }
                        } else
                            showToast("Cannot be empty!!")
                        return
                    }
                    Constants.TW_TYPE -> {
                        if (textView(R.id.generalEt).text.toString().trim().isNotEmpty()) {
                            // Same rule with twitter.com, so a handle "abc" is encoded as
                            // "twitter.com/abc".
                            if (textView(R.id.generalEt).text.trim().contains("twitter.com")) {
                                val qrFile = QRCode.from(textView(R.id.generalEt).text.toString().trim()).withSize(500, 500).file()
                                val qrData = QrData()
                                qrData.type = Constants.URL
                                qrData.url = textView(R.id.generalEt).text.toString().trim()
                                qrData.urlType = Constants.TW_TYPE
                                saveFile(qrFile, qrData)
                            } else {
                                val qrFile = QRCode.from("twitter.com/" + textView(R.id.generalEt).text.toString().trim()).withSize(500, 500).file()
                                val qrData = QrData()
                                qrData.type = Constants.URL
                                qrData.url = "twitter.com/" + textView(R.id.generalEt).text.toString().trim()
                                qrData.urlType = Constants.TW_TYPE
                                saveFile(qrFile, qrData)
                            }
                        } else
                            showToast("Cannot be empty!!")
                        return
                    }
                    Constants.GP_TYPE -> {
                        // Play Store links go through the same WEB_URL check as plain links; only
                        // the stored urlType differs.
                        if (Patterns.WEB_URL.matcher(textView(R.id.generalEt).text.toString().trim()).matches()) {
                            if (textView(R.id.generalEt).text.toString().trim().isNotEmpty()) {
                                val qrFile = QRCode.from(textView(R.id.generalEt).text.toString().trim()).withSize(500, 500).file()
                                val qrData = QrData()
                                qrData.type = Constants.URL
                                qrData.url = textView(R.id.generalEt).text.toString().trim()
                                qrData.urlType = Constants.GP_TYPE
                                saveFile(qrFile, qrData)
                            } else
                                showToast("Url cannot be empty!!")
                        } else
                            showToast("Invalid url")
                        return
                    }
                    Constants.YT_TYPE -> {
                        // YouTube follows the Play Store rule: pattern check first, input encoded
                        // unchanged, urlType YT_TYPE.
                        if (Patterns.WEB_URL.matcher(textView(R.id.generalEt).text.toString().trim()).matches()) {
                            if (textView(R.id.generalEt).text.toString().trim().isNotEmpty()) {
                                val qrFile = QRCode.from(textView(R.id.generalEt).text.toString().trim()).withSize(500, 500).file()
                                val qrData = QrData()
                                qrData.type = Constants.URL
                                qrData.url = textView(R.id.generalEt).text.toString().trim()
                                qrData.urlType = Constants.YT_TYPE
                                saveFile(qrFile, qrData)
                            } else
                                showToast("Url cannot be empty!!")
                        } else
                            showToast("Invalid url")
                        return
                    }
                }

            }
            // Reads thirdEt because updateViews shows only thirdEt for the email form; the EMail
            // scheme wraps the address for the code.
            Constants.MAIL -> {
                if (textView(R.id.thirdEt).text.toString().trim().isNotEmpty()) {
                    val email = EMail()
                    email.email = textView(R.id.thirdEt).text.toString().trim()
                    val qrFile = QRCode.from(email).withSize(500, 500).file()
                    val qrData = QrData()
                    qrData.type = Constants.MAIL
                    qrData.emailId = email.email
                    saveFile(qrFile, qrData)
                } else
                    showToast("Email id cannot be empty!!")
                return
            }
            Constants.PHN -> {
                if (textView(R.id.secondEt).text.toString().trim().isNotEmpty()) {

                    // The Telephone scheme wraps the trimmed number for the code, and the same
                    // value is stored in qrData.phnNumber.
                    val telephone = Telephone()
                    telephone.telephone = textView(R.id.secondEt).text.toString().trim()
                    val qrFile = QRCode.from(telephone).withSize(500, 500).file()
                    val qrData = QrData()
                    qrData.type = Constants.PHN
                    qrData.phnNumber = telephone.telephone
                    // PHN_TYPE is set first as the default, so an extraType matching neither case
                    // still saves a phone record. The encoded QR payload is the same Telephone
                    // content for both subtypes; only phnType tells them apart.
                    qrData.phnType = Constants.PHN_TYPE
                    when (extraType) {
                        Constants.PHN_TYPE -> qrData.phnType = Constants.PHN_TYPE
                        Constants.WTSAPP_TYPE -> qrData.phnType = Constants.WTSAPP_TYPE
                    }
                    saveFile(qrFile, qrData)

                } else
                    showToast("Phone number cannot be empty!!")

                return
            }
            Constants.SMS -> {
                // The number is checked before the message, so with both blank the phone-number
                // toast appears.
                if (textView(R.id.secondEt).text.toString().trim().isNotEmpty()) {
                    if (textView(R.id.thirdEt).text.toString().trim().isNotEmpty()) {

                        val sms = SMS()
                        sms.number = textView(R.id.secondEt).text.toString().trim()
                        // The message is put in the SMS scheme's subject field and stored as
                        // qrData.msg.
                        sms.subject = textView(R.id.thirdEt).text.toString().trim()
                        val qrFile = QRCode.from(sms).withSize(500, 500).file()
                        val qrData = QrData()
                        qrData.type = Constants.SMS
                        qrData.phnNumber = sms.number
                        qrData.msg = sms.subject
                        saveFile(qrFile, qrData)
                    } else
                        showToast("Message cannot be empty!!")
                } else
                    showToast("Phone Number cannot be empty!!")
                return
            }

        }
    }


    /**
     * Long toast used for every validation message in createQr.
     */
    fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }


    /**
     * Looks the view up on each call; every field is used through the TextView type, which is
     * enough to read text and set hints and visibility.
     */
    private fun textView(id: Int): TextView {
        return findViewById<TextView>(id)
    }

    /**
     * Steps run in a fixed order: decode the rendered file, save the bitmap under a name of
     * QrScan_ plus the current time in milliseconds, fill isScanned, filePath and timeStamp,
     * insert, toast, then open the display screen with the filled record. The insert comes before
     * the intent, so the record passed on carries the same values as the stored one.
     */
    fun saveFile(inputFile: File, qrData: QrData) {
        val bitmap = BitmapFactory.decodeFile(inputFile.absolutePath)
        // The path returned by SaveImageUtil is what qrData.filePath keeps, so the record points
        // at the saved copy rather than at the file QRGen wrote.
        val path = SaveImageUtil.save(this, bitmap, "QrScan_${System.currentTimeMillis()}")
        qrData.isScanned = false
        qrData.filePath = path
        qrData.timeStamp = getTimestamp()
        // Runs on the calling thread, which here is the button's click handler on the main thread.
        qrDb.qrDao().insert(qrData)
        Toast.makeText(this, "Qr saved successfully!!", Toast.LENGTH_LONG).show()
        val intent = Intent(this, DisplayCreatedQrActivity::class.java)
        // putExtra with a QrData compiles only if QrData is Serializable or Parcelable; the record
        // travels under the key "DATA".
        intent.putExtra("DATA", qrData)
        startActivity(intent)
        // finish removes the form from the back stack, so Back from the display screen does not
        // return to the filled form.
        finish()
    }

    /**
     * Formats the current instant in the Asia/Calcutta zone as year-month-day hour:minute:second
     * on a 24-hour clock; Locale.ENGLISH keeps the digits ASCII whatever the device locale.
     * Because every part is fixed width and zero padded, the strings sort in time order when
     * compared as text.
     */
    private fun getTimestamp(): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        dateFormat.timeZone = TimeZone.getTimeZone("Asia/Calcutta")
        return dateFormat.format(Date())
    }
}

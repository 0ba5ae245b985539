/*
 * Shows the create-QR menu and, beneath it, the saved records that were created rather than
 * scanned, with native ads mixed into that list. onViewCreated calls loadData and wires each tile
 * to nextActivity, which opens CreateQrActivity with the chosen type. loadData reads every row
 * from QrDb, keeps the unscanned ones in arrayList and binds HistoryAdapter to that same list.
 * When at least ITEMS_PER_AD records are shown and the "ADS" preference is true, loadNativeAds
 * requests ads and insertAds splices them into arrayList. The adapter then refreshes, so loadData
 * must have built arrayList and historyAdapter first.
 */
package qr.code.reader.barcode.scanner.qrcodeScanner.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd

import qr.code.reader.barcode.scanner.qrcodeScanner.CreateQrActivity
import qr.code.reader.barcode.scanner.qrcodeScanner.MainActivity
import qr.code.reader.barcode.scanner.qrcodeScanner.R
import qr.code.reader.barcode.scanner.qrcodeScanner.adapters.HistoryAdapter
import qr.code.reader.barcode.scanner.qrcodeScanner.helpers.Constants
import qr.code.reader.barcode.scanner.qrcodeScanner.helpers.SharedPrefUtil
import qr.code.reader.barcode.scanner.qrcodeScanner.models.QrData
import qr.code.reader.barcode.scanner.qrcodeScanner.room.QrDb

class CreateQrFragment : Fragment() {
    lateinit var sharedPrefUtil: SharedPrefUtil
    lateinit var qrDb: QrDb
    lateinit var list: List<QrData>
    lateinit var arrayList: ArrayList<Any>
    lateinit var mainActivity: MainActivity
    lateinit var historyAdapter: HistoryAdapter
    val TAG = "CreateQrFragment"


    /**
     * Stays -1 until loadNativeAds sets it to the number of ads requested.
     */
    var noOfAdsToLoad = -1
    /**
     * One ad is requested for each group of this many records, and each ad is placed after such a
     * group.
     */
    private val ITEMS_PER_AD = 3
    lateinit var nativeAds: ArrayList<UnifiedNativeAd>
    lateinit var adLoader: AdLoader

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_create_qr, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // activity!! throws if the fragment is detached, and the cast below throws unless the host
        // is MainActivity.
        sharedPrefUtil = SharedPrefUtil(activity!!)
        mainActivity = activity!! as MainActivity
        loadData()

        requireView().findViewById<LinearLayout>(R.id.textLayout).setOnClickListener {
            nextActivity(Constants.TEXT, -1)
        }

        requireView().findViewById<LinearLayout>(R.id.emailLayout).setOnClickListener {
            nextActivity(Constants.MAIL, -1)
        }
        requireView().findViewById<LinearLayout>(R.id.smsLayout).setOnClickListener {
            nextActivity(Constants.SMS, -1)
        }
        requireView().findViewById<LinearLayout>(R.id.phoneLayout).setOnClickListener {
            nextActivity(Constants.PHN, Constants.PHN_TYPE)
        }
        requireView().findViewById<LinearLayout>(R.id.vCardLayout).setOnClickListener {
            nextActivity(Constants.VCARD, -1)
        }
        requireView().findViewById<LinearLayout>(R.id.urlLayout).setOnClickListener {
            nextActivity(Constants.URL, Constants.URL_TYPE)
        }
        requireView().findViewById<LinearLayout>(R.id.fbLayout).setOnClickListener {
            nextActivity(Constants.URL, Constants.FB_TYPE)
        }
        requireView().findViewById<LinearLayout>(R.id.instaLayout).setOnClickListener {
            nextActivity(Constants.URL, Constants.IG_TYPE)
        }
        requireView().findViewById<LinearLayout>(R.id.twitterLayout).setOnClickListener {
            nextActivity(Constants.URL, Constants.TW_TYPE)
        }
        requireView().findViewById<LinearLayout>(R.id.playStoreLayout).setOnClickListener {
            nextActivity(Constants.URL, Constants.GP_TYPE)
        }
        requireView().findViewById<LinearLayout>(R.id.youtubeLayout).setOnClickListener {
            nextActivity(Constants.URL, Constants.YT_TYPE)
        }
        requireView().findViewById<LinearLayout>(R.id.wtsAppLayout).setOnClickListener {
            nextActivity(Constants.PHN, Constants.WTSAPP_TYPE)
        }


    }

    /**
     * An extraInt of -1 means no extra, so CreateQrActivity receives only "qrType"; every other
     * value is also sent as "extraType".
     */
    fun nextActivity(qrType: Int, extraInt: Int) {
        val intent = Intent(activity!!, CreateQrActivity::class.java)
        intent.putExtra("qrType", qrType)
        if (extraInt != -1) intent.putExtra("extraType", extraInt)
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // Reloads so records created in CreateQrActivity appear on return, but only while
        // userVisibleHint is true.
        if (userVisibleHint) loadData()

    }


    private fun loadData() {
        // The forced non-null fails if getInstance returns null; getAll runs synchronously on the
        // calling thread.
        qrDb = QrDb.getInstance(activity!!)!!
        list = qrDb.qrDao().getAll()

        requireView().findViewById<RecyclerView>(R.id.savedRcv).layoutManager =
            LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
        // A fresh list on each load drops any ads inserted by an earlier load.
        arrayList = ArrayList<Any>()
        if (list.isNotEmpty()) {
            list.forEach {
                if (!it.isScanned) arrayList.add(it)
            }
        }
        // The delete icon in MainActivity is shown only while at least one created record exists.
        if (arrayList.size > 0) {
            mainActivity.showDeleteIcon()

            // This reverses the order returned by qrDao().getAll() before the rows are shown.
            arrayList.reverse()

            requireView().findViewById<LinearLayout>(R.id.savedLayout).visibility = View.VISIBLE
            //History Adapter
            historyAdapter = HistoryAdapter(activity!!, arrayList)
            requireView().findViewById<RecyclerView>(R.id.savedRcv).layoutManager =
                LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.savedRcv).adapter = historyAdapter



            // With fewer than ITEMS_PER_AD records, no ads are requested at all.
            if (arrayList.size >= ITEMS_PER_AD) {
                if (sharedPrefUtil.getBoolean("ADS")) loadNativeAds()
            }

        } else {
            requireView().findViewById<LinearLayout>(R.id.savedLayout).visibility = View.GONE
            mainActivity.hideDeleteIcon()
        }
    }

    private fun loadNativeAds() {

        nativeAds = ArrayList()
        // Integer division drops the remainder: 7 records give 7 / 3 = 2 ads, and 5 records give
        // 1.
        noOfAdsToLoad = arrayList.size / ITEMS_PER_AD

        val builder = AdLoader.Builder(
            activity!!,
            getString(R.string.big_native_id)
        )

        adLoader = builder.forUnifiedNativeAd { unifiedNativeAd ->
            nativeAds.add(unifiedNativeAd)
            // Each loaded ad arrives here, but insertAds runs only once the loader has stopped
            // loading, so all received ads are inserted in a single pass.
            if (!adLoader.isLoading) insertAds()
        }.withAdListener(
            object : AdListener() {
                // A failure also triggers insertion once loading ends, so any ads that did arrive
                // are still shown.
                override fun onAdFailedToLoad(errorCode: Int) {
                    if (!adLoader.isLoading) insertAds()
                }
            }).withNativeAdOptions(NativeAdOptions.Builder().build()).build()

        adLoader.loadAds(AdRequest.Builder().build(), noOfAdsToLoad)

    }

    private fun insertAds() {
        if (nativeAds.size > 0) {
            // Each insertion grows the list by one, so the next slot is ITEMS_PER_AD + 1 further
            // on.
            var offset = ITEMS_PER_AD + 1
            var index = ITEMS_PER_AD
            for (ad in nativeAds) {
                // For 7 records and 2 ads, the first ad goes at 3 and the size becomes 8, then the
                // second goes at 7, giving r0 r1 r2 A r3 r4 r5 A r6. The <= check lets an ad be
                // appended at the very end, and ads past the end are skipped.
                if (index <= arrayList.size) {
                    arrayList.add(index, ad)
                    index += offset
                }
            }
            // A full refresh is used because ads can be inserted at several positions at once.
            historyAdapter.notifyDataSetChanged()
        }
    }
}

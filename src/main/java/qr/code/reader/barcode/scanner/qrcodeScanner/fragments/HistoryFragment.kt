/*
 * Shows scanned history entries, newest first, in a RecyclerView, and mixes in native ads when the
 * "ADS" preference is true and there are at least three entries. loadData runs when the view is
 * created, when the fragment becomes visible, and on resume while visible. Each run rebuilds the
 * list and adapter from the database and shows or hides the activity's delete icon. loadNativeAds
 * asks for one ad per three entries, and once the loader stops loading, insertAds adds the
 * received ads to arrayList.
 */
package qr.code.reader.barcode.scanner.qrcodeScanner.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import qr.code.reader.barcode.scanner.qrcodeScanner.MainActivity
import qr.code.reader.barcode.scanner.qrcodeScanner.R
import qr.code.reader.barcode.scanner.qrcodeScanner.adapters.HistoryAdapter
import qr.code.reader.barcode.scanner.qrcodeScanner.helpers.SharedPrefUtil
import qr.code.reader.barcode.scanner.qrcodeScanner.models.QrData
import qr.code.reader.barcode.scanner.qrcodeScanner.room.QrDb

class HistoryFragment: Fragment() {

    /**
     * Stays -1 until the first loadData, which resets it to 0; loadNativeAds then sets it to the
     * number of ads requested.
     */
    var noOfAdsToLoad = -1
    private val ITEMS_PER_AD=3

    lateinit var sharedPrefUtil: SharedPrefUtil
    lateinit var mainActivity: MainActivity
    lateinit var qrDb: QrDb
    lateinit var list: List<QrData>
    lateinit var arrayList: ArrayList<Any>
    lateinit var nativeAds:ArrayList<UnifiedNativeAd>
    lateinit var historyAdapter: HistoryAdapter
    lateinit var adLoader: AdLoader

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_history,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sharedPrefUtil= SharedPrefUtil(requireActivity())
        mainActivity=requireActivity() as MainActivity
        loadData()
    }


    /**
     * Reassigns mainActivity itself rather than relying on onViewCreated having run first.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            mainActivity=requireActivity() as MainActivity
            loadData()
        }
    }

    override fun onResume() {
        super.onResume()
        if (userVisibleHint) {
            loadData()
        }
    }

    private fun loadData(){


        noOfAdsToLoad = 0
        qrDb= QrDb.getInstance(requireActivity())!!
        list=qrDb.qrDao().getAll()
        arrayList= ArrayList()

        // Keeps only entries flagged isScanned, then reverses the order that getAll returned.
        for (i in list){
            if (i.isScanned) arrayList.add(i)
        }
        arrayList.reverse()

        if (arrayList.size>0){
            mainActivity.showDeleteIcon()
        }else{
            mainActivity.hideDeleteIcon()
        }

        // A fresh adapter and layout manager are attached on every load, replacing any ads
        // inserted by an earlier run.
        historyAdapter = HistoryAdapter(requireActivity(),arrayList)
        requireView().findViewById<RecyclerView>(R.id.savedRcv).layoutManager= LinearLayoutManager(requireActivity(),LinearLayoutManager.VERTICAL,false)
        requireView().findViewById<RecyclerView>(R.id.savedRcv).adapter=historyAdapter

        if (arrayList.size>=ITEMS_PER_AD){
            if (sharedPrefUtil.getBoolean("ADS")){
                loadNativeAds()

            }
        }
    }

    private fun loadNativeAds() {

        nativeAds= ArrayList()

        // Integer division, so 10 entries request 3 ads and 5 entries request 1.
        noOfAdsToLoad = arrayList.size / ITEMS_PER_AD

        val builder = AdLoader.Builder(
            requireActivity(),
            getString(R.string.big_native_id)
        )
        adLoader = builder.forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
                override fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd) {
                    nativeAds.add(ad)
                    // isLoading turns false only after the last response of the batch, whether it
                    // succeeds or fails, so insertion waits for the whole batch.
                    if (!adLoader.isLoading) {
                        insertAds()
                    }
                }
            }).withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                    if (!adLoader.isLoading) {
                        insertAds()
                    }
                }
            }).withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()

        adLoader.loadAds(AdRequest.Builder().build(), noOfAdsToLoad)
    }

    // Places one loaded ad after every ITEMS_PER_AD history entries
    private fun insertAds() {
        if (nativeAds.size > 0) {
            // Example with 7 entries and 2 ads: the first ad goes at index 3 (size becomes 8),
            // then the offset becomes 7, which is at most 8, so the second goes at 7. That leaves
            // three entries before each ad.
            var offset = ITEMS_PER_AD
            for (ad in nativeAds) {
                // Ads whose offset would pass the end of the list are skipped.
                if (offset <= arrayList.size) {
                    arrayList.add(offset, ad)
                    // Each insertion shifts later items by one, so the step is ITEMS_PER_AD + 1.
                    offset += ITEMS_PER_AD + 1
                }
            }
            historyAdapter.notifyDataSetChanged()
        }
    }


}

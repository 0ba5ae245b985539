/*
 * Hosts the app's three pages (scan, create, history) in a ViewPager, with a custom bottom tab bar
 * and a navigation drawer, once camera and storage permissions are held. onCreate builds the pager
 * and drawer only if all three permissions are already granted; otherwise
 * onRequestPermissionsResult builds them after the user grants them. onResume reloads every saved
 * entry from the database and splits it into scanned and created lists, and highlightTab reads
 * those lists to decide whether the delete icon shows. A back press can show an interstitial ad,
 * and closing that ad leads to an exit confirmation.
 */
package qr.code.reader.barcode.scanner.qrcodeScanner

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

import kotlinx.android.synthetic.main.activity_main.*

import qr.code.reader.barcode.scanner.qrcodeScanner.adapters.BottomTabsAdapter
import qr.code.reader.barcode.scanner.qrcodeScanner.fragments.CreateQrFragment
import qr.code.reader.barcode.scanner.qrcodeScanner.fragments.HistoryFragment
import qr.code.reader.barcode.scanner.qrcodeScanner.fragments.ScanFragment
import qr.code.reader.barcode.scanner.qrcodeScanner.helpers.SharedPrefUtil
import qr.code.reader.barcode.scanner.qrcodeScanner.models.QrData
import qr.code.reader.barcode.scanner.qrcodeScanner.room.QrDb

class MainActivity : AppCompatActivity() {

    //Var
    private lateinit var mInterstitialAd: InterstitialAd
    lateinit var navHeader: View

    //Fragments
    lateinit var scanFragment: ScanFragment
    lateinit var createQrFragment: CreateQrFragment
    lateinit var historyFragment: HistoryFragment

    //QrDB
    lateinit var qrDb: QrDb
    /**
     * Holds the entries whose isScanned is true, as of the last onResume; the history page's
     * delete icon depends on its size.
     */
    var scannedQrs = ArrayList<QrData>()
    /**
     * Holds the entries whose isScanned is false, as of the last onResume; the create page's
     * delete icon depends on its size.
     */
    var createdQrs = ArrayList<QrData>()

    //Pref
    lateinit var sharedPrefUtil: SharedPrefUtil

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        qrDb = QrDb.getInstance(this)!!
        sharedPrefUtil = SharedPrefUtil(this)

        // The fragment fields are set only inside setupViewPager, so the delete listener,
        // highlightTab and the code-100 permission branch all rely on this branch (or the grant
        // path) having run first.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        ) {
            setupViewPager()
            setupNavView()
        } else
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), 102
            )

        // Page 1 is the create page, so deleteConditional(false) removes created entries; pages 0
        // and 2 both take the else branch and remove scanned ones. Page 0 never shows the icon,
        // because highlightTab and setupViewPager hide it there. Calling onResume on the fragment
        // makes it redraw its list.
        deleteIv.setOnClickListener {
            if (viewPager.currentItem == 1) {
                qrDb.qrDao().deleteConditional(false)
                createQrFragment.onResume()
            } else {
                qrDb.qrDao().deleteConditional(true)
                historyFragment.onResume()
            }
        }

        // The ad is created and loaded whether or not permissions were granted, so onBackPressed
        // can always read mInterstitialAd.
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.main_exit_id)
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        mInterstitialAd.adListener = object : AdListener() {
            // The next ad is loaded before the exit prompt appears, so a later back press can show
            // an ad again if the user answers No.
            override fun onAdClosed() {
                super.onAdClosed()
                mInterstitialAd.loadAd(AdRequest.Builder().build())
                showExitPopup()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        qrDb = QrDb.getInstance(this)!!
        // Runs on every resume, so deletions and new entries made on other screens are picked up.
        val allQrs = qrDb.qrDao().getAll()

        // New lists replace the old ones, so removed rows do not linger. For example, rows flagged
        // true, false, true give two scanned entries and one created entry.
        scannedQrs = ArrayList()
        createdQrs = ArrayList()

        for (i in allQrs) {
            if (i.isScanned) scannedQrs.add(i) else createdQrs.add(i)
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it, so the user must choose. Only Yes
     * closes the activity.
     */
    private fun showExitPopup() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setMessage("Are you sure you want to exit?")
            .setCancelable(false)
            .setPositiveButton("Yes") { di, _ ->
                di.dismiss()
                this@MainActivity.finish()
            }
            .setNegativeButton("No") { di, _ ->
                di.dismiss()
            }
            .show()
    }

    /**
     * There are three outcomes. If an ad is loaded and the ADS preference is true, the ad is
     * shown, and the exit prompt follows when it closes. If an ad is loaded but the preference is
     * false, the activity finishes at once. If no ad is loaded, the activity also finishes at
     * once.
     */
    override fun onBackPressed() {
        if (mInterstitialAd.isLoaded) {
            if (sharedPrefUtil.getBoolean("ADS")) {
                mInterstitialAd.show()
            } else {
                finish()
            }
        } else {
            finish()
        }
    }

    private fun setupViewPager() {
        // After the screen is recreated (turned, say) the pager gets back the pages the fragment
        // manager restored, so these fields must point at those, not at new ones.
        scanFragment = supportFragmentManager.fragments.filterIsInstance<ScanFragment>().firstOrNull() ?: ScanFragment()
        createQrFragment = supportFragmentManager.fragments.filterIsInstance<CreateQrFragment>().firstOrNull() ?: CreateQrFragment()
        historyFragment = supportFragmentManager.fragments.filterIsInstance<HistoryFragment>().firstOrNull() ?: HistoryFragment()

        // The order in which pages are added sets their indexes (0 scan, 1 create, 2 history). The
        // tabs, the drawer items, the delete listener and highlightTab all use those indexes.
        val bottomTabsAdapter = BottomTabsAdapter(supportFragmentManager)

        bottomTabsAdapter.addFragment(scanFragment, "")
        bottomTabsAdapter.addFragment(createQrFragment, "")
        bottomTabsAdapter.addFragment(historyFragment, "")

        viewPager.adapter = bottomTabsAdapter
        // With three pages, a limit of 2 keeps every other page within reach of the current one,
        // so no page's fragment is torn down when the user switches pages.
        viewPager.offscreenPageLimit = 2

        // Passing false jumps straight to the page without the scroll animation.
        scanLayout.setOnClickListener {
            viewPager.setCurrentItem(0, false)
        }
        createLayout.setOnClickListener {
            viewPager.setCurrentItem(1, false)
        }
        historyLayout.setOnClickListener {
            viewPager.setCurrentItem(2, false)
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Called when the selected page changes. The tabs' colors, the camera state and the
            // delete icon are all updated from here.
            override fun onPageSelected(position: Int) {
                highlightTab(position)
            }
        })

        viewPager.setCurrentItem(0, false)
        // Page 0 never shows the delete icon, so it is hidden here directly for the starting page.
        deleteIv.visibility = View.GONE
    }

    /**
     * All three tabs are reset to grey first, so only the chosen tab ends up blue no matter which
     * tab was highlighted before.
     */
    private fun highlightTab(tabPosition: Int) {
        scanTv.setTextColor(resources.getColor(R.color.grey_new))
        createTv.setTextColor(resources.getColor(R.color.grey_new))
        historyTv.setTextColor(resources.getColor(R.color.grey_new))
        scanIv.setImageDrawable(resources.getDrawable(R.drawable.ic_scan_grey))
        createIv.setImageDrawable(resources.getDrawable(R.drawable.ic_create_grey))
        historyIv.setImageDrawable(resources.getDrawable(R.drawable.ic_history_grey))

        when (tabPosition) {
            0 -> {
                deleteIv.visibility = View.GONE
                // The camera runs only while the scan page is selected; each of the other pages
                // stops it.
                scanFragment.startCam()
                scanTv.setTextColor(resources.getColor(R.color.dark_blue))
                scanIv.setImageDrawable(resources.getDrawable(R.drawable.ic_scan_blue))
            }

            1 -> {
                // The delete icon shows only if there is something to delete, going by the counts
                // from the last onResume.
                if (createdQrs.size > 0) {
                    deleteIv.visibility = View.VISIBLE
                } else {
                    deleteIv.visibility = View.GONE
                }
                scanFragment.stopCam()
                createTv.setTextColor(resources.getColor(R.color.dark_blue))
                createIv.setImageDrawable(resources.getDrawable(R.drawable.ic_create_blue))
            }

            2 -> {
                if (scannedQrs.size > 0) {
                    deleteIv.visibility = View.VISIBLE
                } else {
                    deleteIv.visibility = View.GONE
                }
                scanFragment.stopCam()
                historyTv.setTextColor(resources.getColor(R.color.dark_blue))
                historyIv.setImageDrawable(resources.getDrawable(R.drawable.ic_history_blue))
            }
        }
    }

    private fun setupNavView() {
        // Header view 0 holds the menu TextViews. navHome, navLiveTV and navMovies lead to pages
        // 0, 1 and 2.
        navHeader = navView.getHeaderView(0)

        hamBurger.setOnClickListener {
            homeNavBar.openDrawer(Gravity.LEFT, true)
        }

        navHeader.findViewById<TextView>(R.id.navHome).setOnClickListener {
            homeNavBar.closeDrawer(Gravity.LEFT, true)
            // Setting currentItem this way may animate the scroll once the pager is laid out,
            // whereas the bottom tabs jump without animation.
            viewPager.currentItem = 0
        }

        navHeader.findViewById<TextView>(R.id.navLiveTV).setOnClickListener {
            homeNavBar.closeDrawer(Gravity.LEFT, true)
            viewPager.currentItem = 1
        }

        navHeader.findViewById<TextView>(R.id.navMovies).setOnClickListener {
            homeNavBar.closeDrawer(Gravity.LEFT, true)
            viewPager.currentItem = 2
        }

        navHeader.findViewById<TextView>(R.id.navLoveApp).setOnClickListener {
            homeNavBar.closeDrawer(Gravity.LEFT, true)
            // The dialog is shown through the fragment manager under the tag RATEDIALOG.
            RateDialog().show(supportFragmentManager, "RATEDIALOG")
        }

        navHeader.findViewById<TextView>(R.id.navShareApp).setOnClickListener {
            homeNavBar.closeDrawer(Gravity.LEFT, true)
            shareApp()
        }
    }

    fun hideDeleteIcon() {
        deleteIv.visibility = View.GONE
    }

    fun showDeleteIcon() {
        // The icon is never shown on the scan page (index 0), even when a fragment asks for it.
        if (viewPager.currentItem != 0) deleteIv.visibility = View.VISIBLE
    }

    private fun shareApp() {
        // The shared text ends with a store link built from this package name, so it always points
        // at whichever build is running.
        val appPackageName = packageName

        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(
            Intent.EXTRA_TEXT,
            "Hey, I found this awesome QR & Barcode scanning app. It is fast and well designed. Get it NOW! : https://play.google.com/store/apps/details?id=$appPackageName"
        )
        sendIntent.type = "text/plain"
        // ACTION_SEND with type text/plain lets the user choose any app that accepts plain text.
        startActivity(sendIntent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Code 102 matches the request in onCreate. If any permission is still missing, all three
        // are requested again, but only while the system still asks the user: after "don't ask
        // again" a request would be refused at once, over and over.
        when (requestCode) {
            // Code 100 is handed on to scanFragment, which must already be set by setupViewPager.
            100 -> scanFragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
            102 -> {
                if (ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                ) {
                    // This is the same setup that onCreate does when permissions are already held.
                    setupViewPager()
                    setupNavView()
                } else if (permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) })
                    ActivityCompat.requestPermissions(
                        this, arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ), 102
                    )
            }
        }
    }

}

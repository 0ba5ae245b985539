/*
 * Drives MainActivity under Robolectric and checks what a user would see: the permission request
 * at start, the three pages the ViewPager holds, tab colours and icons, the Scan-only camera, the
 * delete icon, the drawer's rate and share actions, back, and the hidden ad slot. Each test starts
 * the activity through Robolectric or the shared startMain helper. It then acts through clicks,
 * touch events or direct permission-result calls, and calls idle() between an action and the
 * asserts that depend on it. cameraOn and swipeLeft are helpers the page tests share.
 */
package qr.code.reader.barcode.scanner.qrcodeScanner

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_scan.view.*
import kotlinx.android.synthetic.main.nav_header.view.*

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MainActivityTest : AppTest() {

    @Test
    fun startAsksForPermissionsThenBuildsThePages() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // The request made during setup(); its code and permission list are fed back unchanged to
        // onRequestPermissionsResult below.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(102, request.requestCode)
        assertNull(activity.viewPager.adapter)

        grantPermissions()
        // IntArray(3) is all zeros, and 0 is PERMISSION_GRANTED, so each of the three requested
        // permissions counts as granted.
        activity.onRequestPermissionsResult(102, request.requestedPermissions, IntArray(3))
        idle()
        assertEquals(3, activity.viewPager.adapter!!.count)
        listOf<Fragment>(activity.scanFragment, activity.createQrFragment, activity.historyFragment)
            .forEach { assertTrue(it.isResumed) }
        // The drawer tests reach the header through getHeaderView(0), so the activity's navHeader
        // must be that same view.
        assertEquals(activity.navHeader, activity.navView.getHeaderView(0))
    }

    /** A refusal is asked again only while the system still asks the user, not after "don't ask again". */
    @Test
    fun refusedPermissionsAreAskedAgainOnlyWhileTheUserCanAnswer() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val first = shadowOf(activity).lastRequestedPermission
        val denied = IntArray(3) { PackageManager.PERMISSION_DENIED }
        // A refusal while no rationale would be shown must not ask again: the last request is
        // still the very object from setup.
        activity.onRequestPermissionsResult(102, first.requestedPermissions, denied)
        assertSame(first, shadowOf(activity).lastRequestedPermission)

        // With the CAMERA rationale flag set, the same refusal triggers a new request object with
        // the same code 102.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        activity.onRequestPermissionsResult(102, first.requestedPermissions, denied)
        assertNotSame(first, shadowOf(activity).lastRequestedPermission)
        assertEquals(102, shadowOf(activity).lastRequestedPermission.requestCode)
    }

    /**
     * True when cameraOf returns non-null for the Scan fragment's scanner view; throws if that
     * fragment has no view yet.
     */
    private fun cameraOn(a: MainActivity) = cameraOf(a.scanFragment.view!!.scannerView) != null

    /**
     * Fakes one right-to-left drag at mid-height: DOWN at 90% of the pager width, MOVEs at 60% and
     * 30%, UP at 10%. All events share one downTime and sit 20 ms apart, so the pager sees a
     * single gesture; on a 1000 px pager the x values are 900, 600, 300 and 100.
     */
    private fun swipeLeft(a: MainActivity) {
        val t = SystemClock.uptimeMillis()
        val w = a.viewPager.width.toFloat()
        val y = a.viewPager.height / 2f
        listOf(MotionEvent.ACTION_DOWN to 0.9f, MotionEvent.ACTION_MOVE to 0.6f,
            MotionEvent.ACTION_MOVE to 0.3f, MotionEvent.ACTION_UP to 0.1f).forEachIndexed { i, (action, x) ->
            a.viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x * w, y, 0))
        }
    }

    /** Tabs, a swipe and the drawer switch pages; the selected tab is blue, the camera runs only on Scan, the delete icon only where codes are. */
    @Test
    fun tabsSwipeAndDrawerSwitchPages() {
        // One created (unscanned) row, so the delete icon is expected on Create and not on
        // History.
        dao.insert(row(scanned = false))
        val a = startMain()
        val tabs = listOf(Triple(a.scanTv, a.scanIv, "scan"), Triple(a.createTv, a.createIv, "create"),
            Triple(a.historyTv, a.historyIv, "history"))
        // Checks the whole screen for one page index. That covers the pager position, each tab's
        // text colour and its icon, the camera running only when page is 0, and the delete icon's
        // visibility.
        fun check(page: Int, delete: Int) {
            idle()
            assertEquals(page, a.viewPager.currentItem)
            tabs.forEachIndexed { i, (tv, iv, name) ->
                val shade = if (i == page) "blue" else "grey"
                val colour = if (i == page) R.color.dark_blue else R.color.grey_new
                assertEquals(ContextCompat.getColor(a, colour), tv.currentTextColor)
                // The selected tab must show ic_<name>_blue and the others ic_<name>_grey; for
                // page 2 that is ic_history_blue beside ic_scan_grey and ic_create_grey.
                val id = a.resources.getIdentifier("ic_${name}_$shade", "drawable", a.packageName)
                assertEquals(id, shadowOf(iv.drawable).createdFromResId)
            }
            assertEquals(page == 0, cameraOn(a))
            assertEquals(delete, a.deleteIv.visibility)
        }
        check(0, View.GONE)
        a.historyLayout.performClick(); check(2, View.GONE)
        a.createLayout.performClick(); check(1, View.VISIBLE)
        a.scanLayout.performClick(); check(0, View.GONE)
        // A left swipe from Scan moves to the next page, index 1.
        swipeLeft(a); check(1, View.VISIBLE)
        val header = a.navView.getHeaderView(0)
        // Drawer entries are checked by the page they open: navHome page 0, navMovies page 2,
        // navLiveTV page 1.
        header.navHome.performClick(); check(0, View.GONE)
        header.navMovies.performClick(); check(2, View.GONE)
        header.navLiveTV.performClick(); check(1, View.VISIBLE)
    }

    /** Turned on the Create page, the screen comes back there; its scan page takes no camera until it is shown. */
    @Test
    fun recreatedOnCreateTheScanPageWaitsToBeShown() {
        grantPermissions()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().createLayout.performClick()
        // recreate() replaces the activity instance, so controller.get() is read again afterwards.
        // The new instance must restore page 1 and leave the camera off until Scan is selected.
        controller.recreate()
        idle()
        val a = controller.get()
        assertEquals(1, a.viewPager.currentItem)
        assertFalse(cameraOn(a))
        a.scanLayout.performClick()
        idle()
        assertTrue(cameraOn(a))
    }

    /** With scanned codes only, the delete icon shows on History alone, not on Scan where a tap would clear them. */
    @Test
    fun deleteIconFollowsScannedCodes() {
        dao.insert(row())
        val a = startMain()
        // Scan is page 0 at start, and the icon stays gone there even though a row exists.
        assertEquals(View.GONE, a.deleteIv.visibility)
        a.historyLayout.performClick()
        assertEquals(View.VISIBLE, a.deleteIv.visibility)
        a.createLayout.performClick()
        assertEquals(View.GONE, a.deleteIv.visibility)
    }

    /** "Love the app" shows the rate dialog whose button opens the store page; "share app" shares the store link. */
    @Test
    fun drawerRatesAndSharesTheApp() {
        val a = startMain()
        val header = a.navView.getHeaderView(0)
        header.navLoveApp.performClick()
        idle()
        val dialog = (a.supportFragmentManager.findFragmentByTag("RATEDIALOG") as DialogFragment).dialog as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val rate = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals("market://details?id=${a.packageName}", rate.dataString)

        header.navShareApp.performClick()
        val share = nextStarted()!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        // Only a substring is required, so other wording around the store link in the share text
        // passes.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("play.google.com/store/apps/details?id=${a.packageName}"))
    }

    /** Back leaves the app at once: no ad has loaded, so no exit question shows. */
    @Test
    fun backLeavesTheApp() {
        val a = startMain()
        a.onBackPressed()
        assertTrue(a.isFinishing)
        // getLatestDialog is null only if no dialog was shown at all, so any exit prompt would
        // fail this.
        assertNull(ShadowDialog.getLatestDialog())
    }

    /** The scan page's native ad slot stays hidden when no ad loads. */
    @Test
    fun scanPageAdSlotStaysHidden() {
        val a = startMain()
        // Ad loads report onAdFailedToLoad before loadAd returns, so the slot is expected to be
        // GONE right after start, with no wait.
        assertEquals(View.GONE, a.scanFragment.view!!.nativeAdView.visibility)
    }
}

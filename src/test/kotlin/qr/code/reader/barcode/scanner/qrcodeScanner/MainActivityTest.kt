package qr.code.reader.barcode.scanner.qrcodeScanner

import androidx.fragment.app.Fragment

import kotlinx.android.synthetic.main.activity_main.*

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppTest() {

    @Test
    fun startAsksForPermissionsThenBuildsThePages() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(102, request.requestCode)
        assertNull(activity.viewPager.adapter)

        grantPermissions()
        activity.onRequestPermissionsResult(102, request.requestedPermissions, IntArray(3))
        idle()
        assertEquals(3, activity.viewPager.adapter!!.count)
        listOf<Fragment>(activity.scanFragment, activity.createQrFragment, activity.historyFragment)
            .forEach { assertTrue(it.isResumed) }
        assertEquals(activity.navHeader, activity.navView.getHeaderView(0))
    }
}

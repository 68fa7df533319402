/*
 * Checks what PermissionHelper.requestPermission returns on a fresh activity, and that it asks
 * under the request code it is given.
 */
package app.network

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionHelperTest {
    @Test
    fun backgroundLocationIsAskedUnderItsOwnRequestCode() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A fresh Robolectric activity holds no granted permissions, so the call returns false and
        // the request it starts is recorded with code 123.
        assertFalse(PermissionHelper.requestPermission(activity, 123))
        assertEquals(123, shadowOf(activity).lastRequestedPermission.requestCode)
    }
}

/*
 * Checks that setting the submission task's name after its id leaves the stored id unchanged.
 */
package app.prefs

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppPrefsTest {
    @Test
    fun theSubmissionTaskNameLeavesTheTaskIdAsItWas() {
        val prefs = AppPrefs.getInstance()
        prefs.setSubmissionTask("0c6b6f1e-2f4d-4b8e-9a51-6d2f0e7c9b10")
        // Written after the id, so a name stored under the id's key would overwrite it.
        prefs.setSubmissionTaskName("race upload")
        assertEquals("0c6b6f1e-2f4d-4b8e-9a51-6d2f0e7c9b10", prefs.submissionTaskId)
    }
}

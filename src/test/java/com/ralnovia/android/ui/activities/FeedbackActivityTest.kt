/*
 * Signs in and opens FeedbackActivity with the int extra "14" set to 1. Messages are sent by
 * filling the message field and clicking submit. Success is checked through the toast, the screen
 * finishing and the messages array in the server state. Failures are checked through the error
 * text and a message the server sends back.
 */
package com.ralnovia.android.ui.activities

import com.ralnovia.android.Support.shows
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ralnovia.android.R
import com.ralnovia.android.Support
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    private lateinit var feedback: FeedbackActivity

    @Before
    fun setUp() {
        Support.reset()
        Support.signIn()
        feedback = Robolectric.buildActivity(FeedbackActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), FeedbackActivity::class.java).putExtra("14", 1)).setup().get()
    }

    private fun send(message: String) {
        feedback.findViewById<EditText>(R.id.id_edit_message).setText(message)
        feedback.findViewById<View>(R.id.id_button_submit).performClick()
    }

    private fun messages() = JSONObject(StandInServer.state()).getJSONArray("messages")

    @Test
    fun aValidMessageIsStoredWithTheUserThenTheScreenCloses() {
        // A message of at least ten characters is stored with the signed-in user's email and name.
        send("The start point was easy to find.")
        Support.waitUntil { feedback.isFinishing }
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast())
        val stored = messages().getJSONObject(0)
        assertEquals(listOf("rider@example.com", "Asha Rider", "The start point was easy to find."),
            listOf("user", "name", "message").map { stored.getString(it) })
    }

    @Test
    fun aShortOrRefusedMessageStaysWithTheReason() {
        // "Too short" has nine characters, one below the minimum of ten, so the error shows and
        // nothing is sent.
        send("Too short")
        val error = feedback.findViewById<TextView>(R.id.id_text_error_message)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals("Please enter minimum 10 Characters.", error.text.toString())

        // StandInServer.failNext is set for /api/user/contactus with status 200 and this message,
        // so the refusal arrives in a successful HTTP response.
        StandInServer.failNext("/api/user/contactus", 1, 200, "Feedback is closed for today")
        send("A message long enough to send")
        // A message of valid length hides the earlier error before the server answers.
        assertEquals(View.GONE, error.visibility)
        Support.waitUntil { shows(feedback, "Feedback is closed for today") }
        assertTrue(!feedback.isFinishing && messages().length() == 0)
    }
}

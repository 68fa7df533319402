/*
 * Robolectric tests of the place search screen, whose suggestions come from the Address list held
 * by the AddressBook shadow, which setUp fills with two places. place() builds those addresses.
 * The Activity.search extension types a term and blocks until either the no-result message quoting
 * that term or a laid-out, non-empty list is showing. The tests cover a one-letter term that
 * leaves the empty view, the bold match in a title, returning a picked place, the no-match and
 * cleared states, the two-step back button, and a tap on a row made stale by a newer term.
 */
package com.ralnovia.android.ui.activities

import android.app.Activity
import android.location.Address
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.SearchModel
import com.ralnovia.android.R
import com.ralnovia.android.Support
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Locale

/**
 * The address line starts with the name, so a row's description reads, for example, "Coffee House,
 * MG Road, Bengaluru".
 */
internal fun place(name: String, line: String, latitude: Double, longitude: Double) = Address(Locale.US).apply {
    featureName = name; setAddressLine(0, "$name, $line"); this.latitude = latitude; this.longitude = longitude
}

/** Types [term] into the search field and waits for the rows Places gives for it (or the empty view). */
internal fun Activity.search(term: String): RecyclerView {
    findViewById<EditText>(R.id.id_edit_search).setText(term)
    val list = findViewById<RecyclerView>(R.id.id_recycler_view)
    // Either outcome ends the wait. The message quoting the term means no match, while a non-empty
    // adapter with children and no pending layout means rows can be read and clicked.
    Support.waitUntil { "'$term'" in findViewById<TextView>(R.id.id_text_inbox_description).text || (list.adapter!!.itemCount > 0 && list.childCount > 0 && !list.isLayoutRequested) }
    return list
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AddressBook::class])
class SearchActivityTest {
    @Before
    fun setUp() {
        freshStart()
        // Both names start with C, but only Coffee House starts with Co, the term the tests search
        // for.
        AddressBook.addresses = listOf(place("Cubbon Park", "Kasturba Road, Bengaluru", 12.9763, 77.5929),
            place("Coffee House", "MG Road, Bengaluru", 12.9750, 77.6060))
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun twoLettersGivePredictionsWithTheTermHighlightedAndAPickReturnsThePlace() {
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // With a single letter the empty view stays up and the clear icon stays hidden.
        search.findViewById<EditText>(R.id.id_edit_search).setText("c")
        assertTrue(search.findViewById<View>(R.id.id_linear_inbox_empty).isShown)
        assertFalse(search.findViewById<View>(R.id.id_image_clear).isShown)
        val rows = search.search("Co")
        val title = rows.getChildAt(0).findViewById<TextView>(R.id.id_text_title).text as Spanned
        assertEquals("Coffee House", title.toString())
        // The title must carry exactly one StyleSpan, and it must cover the typed "Co".
        assertEquals("Co", title.getSpans(0, title.length, StyleSpan::class.java).single().let { title.substring(title.getSpanStart(it), title.getSpanEnd(it)) })
        assertEquals("Coffee House, MG Road, Bengaluru", rows.getChildAt(0).findViewById<TextView>(R.id.id_text_description).text.toString())
        rows.getChildAt(0).performClick()
        assertTrue(search.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        // The result intent carries the chosen place as a SearchModel with a non-empty place id.
        assertTrue(shadowOf(search).resultIntent.getParcelableExtra<SearchModel>("13")!!.placeId!!.isNotEmpty())
    }

    @Test
    fun noMatchSaysSoThenClearAndBackEmptyTheFieldBeforeLeaving() {
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        search.search("zoo")
        assertEquals("There is No Result found by 'zoo' Keyword.", search.text(R.id.id_text_inbox_description))
        // Clear empties the field and brings back the prompt text in place of the no-match
        // message.
        search.findViewById<View>(R.id.id_image_clear).performClick()
        assertEquals("", search.text(R.id.id_edit_search))
        assertEquals("Type a place name to search", search.text(R.id.id_text_inbox_description))
        assertFalse(search.findViewById<View>(R.id.id_image_clear).isShown)
        search.findViewById<EditText>(R.id.id_edit_search).setText("park")
        // With text in the field, back only empties it; the activity finishes on the second press,
        // once the field is empty.
        search.findViewById<View>(R.id.id_image_back).performClick()
        assertEquals("", search.text(R.id.id_edit_search))
        assertFalse(search.isFinishing)
        search.findViewById<View>(R.id.id_image_back).performClick()
        assertTrue(search.isFinishing)
    }

    @Test
    fun aTapOnARowWhileTheListRefreshesIsIgnored() {
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val row = search.search("Co").getChildAt(0)
        // The row was bound for "Co"; typing "Cof" starts a refresh, and a tap on the old row must
        // neither pick a place nor finish the screen.
        search.findViewById<EditText>(R.id.id_edit_search).setText("Cof")
        row.performClick()
        assertFalse(search.isFinishing)
    }
}

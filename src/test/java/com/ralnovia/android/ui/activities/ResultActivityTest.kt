/*
 * Robolectric tests of the race results screen, each starting from freshStart() in setUp. The
 * first test reports a timed-out race to the racing API, then reads the title, status, time taken
 * and checkpoint rows of ResultActivity's list, then signs in as a user with no results and checks
 * the empty view. The second test binds ResultAdapter directly. results() builds a new, fully
 * set-up activity on each call, so the second sign-in is only seen by a fresh screen.
 */
package com.ralnovia.android.ui.activities

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ResultAdapter
import app.http.json.JsonConverter
import app.model.RaceResultModel
import com.ralnovia.android.R
import com.ralnovia.android.Support
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // both result cards on screen
class ResultActivityTest {
    @Before
    fun setUp() = freshStart()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * setup() runs create, start and resume, so the list request is already under way when the
     * activity is returned.
     */
    private fun results(): Activity = Robolectric.buildActivity(ResultActivity::class.java).setup().get()

    @Test
    fun finishedRacesAreListedWithTheirStatusAndCheckpointsAndNoneShowsTheEmptyView() {
        Support.signIn()
        // the city rally ran out of time an hour ago; the race screen reported it
        val stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        // The reported start is two hours before the end, which is why the first card's time taken
        // must read 02:00:00.
        val end = LocalDateTime.now().minusHours(1)
        racingApi("POST", "race/racecomplete", """{"participationUID":"PU-1001-01","status":4,"distanceCovered":2.5,
            "raceStartTimeStamp":"${end.minusHours(2).format(stamp)}","raceEndTimeStamp":"${end.format(stamp)}"}""")
        val result = results()
        val list = result.findViewById<RecyclerView>(R.id.id_recycler_view)
        // Rows are bound only after the reply arrives, so the test waits for exactly two children
        // before reading any of them.
        Support.waitUntil { list.childCount == 2 }
        val rows = (0 until 2).map { list.getChildAt(it) }
        assertEquals(listOf("City Clue Rally : Bib No. 101" to "Time is up", "Spring Heritage Run : Bib No. 101" to "Race finished"),
            rows.map { it.text(R.id.id_text_title) to it.text(R.id.id_text_status) })
        assertEquals("02:00:00", rows[0].text(R.id.id_text_time_taken))
        // The timed-out race hides its checkpoint section, while the finished race lists its
        // checkpoints in order.
        assertFalse(rows[0].findViewById<View>(R.id.id_parent_clues).isShown)
        val clues = rows[1].findViewById<RecyclerView>(R.id.id_recycler_view)
        assertEquals(listOf("Fort Gate", "Market Arch", "Finish"), (0 until clues.childCount).map { clues.getChildAt(it).text(R.id.id_text_name) })

        Support.signIn(email = "newbie@example.com", token = "token-newbie", name = "Nina New", mobile = null)
        val none = results()
        // The empty view appears only once the request completes, so the wait must come before the
        // visibility checks.
        Support.waitUntil { none.findViewById<View>(R.id.id_linear_inbox_empty).isShown }
        assertFalse(none.findViewById<View>(R.id.id_recycler_view).isShown)
        assertEquals("You have no race results yet.", none.findViewById<View>(android.R.id.content).text(R.id.id_text_inbox_description))
    }

    @Test
    fun aRecycledCardShowsNoTimesThatItsResultLacks() {
        Support.signIn()
        @Suppress("UNCHECKED_CAST")
        val adapter = ResultAdapter(JsonConverter.getInstance().fromJson(Array<RaceResultModel>::class.java,
            """[{"eventName":"City Clue Rally","status":3,"startTime":"2026-12-16 10:00:00","endTime":"2026-12-16 11:00:00"},
            {"eventName":"Spring Heritage Run","status":2}]""") as Array<RaceResultModel>)
        // One holder is bound first to a result with start and end times and then to one with
        // neither, as a recycled row would be. After the second bind, all three time fields must
        // be blank rather than keep the first result's values.
        val holder = adapter.onCreateViewHolder(results().findViewById(android.R.id.content), 0)
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        assertEquals(listOf("", "", ""), listOf(R.id.id_text_start_time, R.id.id_text_end_time, R.id.id_text_time_taken).map { holder.itemView.text(it) })
    }
}

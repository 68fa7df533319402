/*
 * Covers ParticipateActivity against StandInServer: listing the user's crews, adding and editing
 * one through ParticipateSheet and its CountrySheet picker, deleting, checking the sheet's field
 * rules and joining events. Helpers set up what the screen needs before it opens. event() fetches
 * the EventModel through HistoryViewModel, and crew() saves a crew through RaceRepository; both
 * block on until() for the async reply. Assertions read the screen through rows(), which lays the
 * list out by hand, and read the server through StandInServer.state() parsed as JSON. Refusals are
 * arranged with failNext before the action, so the call that follows is answered with the given
 * code and message.
 */
package com.ralnovia.android.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.actions.ActionType
import app.api.RaceRepository
import app.events.EventAdapter
import app.model.EventModel
import app.model.ParticipatedCrewModel
import app.prefs.AppPrefs
import app.sheets.CountrySheet
import app.sheets.ParticipateSheet
import app.viewmodel.HistoryViewModel
import com.ralnovia.android.R
import com.ralnovia.android.Support
import lib.android.net.volley.ErrorMessages
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class ParticipateActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = Support.reset()

    /** Waits as Support.waitUntil does, with room for a loaded machine. */
    private fun until(done: () -> Boolean) = Support.waitUntil(120_000, done)

    private fun newUser() = Support.signIn("newbie@example.com", "token-newbie", "Nina New")

    /** The event as the calling screens hold it (from the server's details). */
    private fun event(uid: String): EventModel {
        // The reply arrives asynchronously, so onEvent fills this local and until polls it; the !!
        // below holds only after the wait returns.
        var event: EventModel? = null
        HistoryViewModel().getEvent(uid, object : EventAdapter() {
            override fun onEvent(data: Any?) { event = data as EventModel }
        })
        until { event != null }
        return event!!
    }

    /** A crew saved for the signed-in user through the app's repository; returns its id. */
    private fun crew(name: String): Int {
        val model = ParticipatedCrewModel().apply { crewName = name; crewMember = "Nina New"; mobileNumber = "9876500002" }
        // until treats 0 as no reply yet, so the saved crew is expected to get a non-zero id.
        var id = 0
        RaceRepository.getInstance().saveRace(model, ActionType.ACTION_ADD, object : EventAdapter() {
            override fun onEvent(data: Any?) { id = data as Int }
        })
        until { id != 0 }
        return id
    }

    /** Opens the screen as Home, Explore and the map do, and waits for the crew list. */
    private fun open(uid: String): ParticipateActivity {
        val activity = Robolectric.buildActivity(ParticipateActivity::class.java,
            Intent(app, ParticipateActivity::class.java).putExtra("13", event(uid))).setup().get()
        // The progress bar goes GONE once the crew list request has answered, whether it succeeded
        // or was refused, as the 503 test relies on.
        until { activity.findViewById<View>(R.id.id_progress_bar).visibility == View.GONE }
        return activity
    }

    private fun rows(activity: Activity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.id_recycler_view)
        // measure(0, 0) measures with an UNSPECIFIED spec, and the 1000 by 4000 layout binds every
        // row; findViewHolderForAdapterPosition gives null for a row that was not laid out, and
        // the !! turns that into a failure.
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * The crews object is keyed by crew id as text, so the tests use has("1") and
     * getJSONObject(id) to reach a single record.
     */
    private fun crews() = JSONObject(StandInServer.state()).getJSONObject("crews")
    private fun participation(email: String, uid: String) = JSONObject(StandInServer.state()).getJSONObject("participations")
        .let { all -> all.keys().asSequence().map { all.getJSONObject(it) }.firstOrNull { it["email"] == email && it["eventUID"] == uid } }

    private fun sheetOf(activity: ParticipateActivity): Fragment? =
        activity.supportFragmentManager.fragments.firstOrNull { it is ParticipateSheet }

    private fun sheet(activity: ParticipateActivity): View {
        // The sheet is added through a fragment transaction, so its view exists only after the
        // looper has run.
        until { sheetOf(activity)?.view != null }
        return sheetOf(activity)!!.requireView()
    }

    private fun fill(sheet: View, name: String, number: String, vararg members: String) {
        sheet.findViewById<EditText>(R.id.id_edit_crew).setText(name)
        sheet.findViewById<EditText>(R.id.id_edit_number).setText(number)
        // The spinner position equals the member count, so one name selects position 1; the idle
        // then runs the posted selection callback before any member field is written.
        sheet.findViewById<Spinner>(R.id.id_spinner_persons).setSelection(members.size)
        shadowOf(Looper.getMainLooper()).idle()
        // zip stops at the shorter list, so only as many member fields as names given are set, at
        // most three.
        listOf(R.id.id_edit_member_one, R.id.id_edit_member_two, R.id.id_edit_member_three).zip(members)
            .forEach { (id, member) -> sheet.findViewById<EditText>(id).setText(member) }
    }

    @Test
    fun theCrewHistoryListsTheUsersCrewsWithTheFirstSelected() {
        Support.signIn()
        val activity = open("EV1003")
        // single() fails unless the user has exactly one crew.
        val row = rows(activity).single()
        // Member names are joined with a comma and no space, and the number carries the country
        // code prefix.
        assertEquals(listOf("Road Runners", "Asha Rider,Ravi Kumar", "+91-9876543210", "2"),
            listOf(R.id.id_text_crew_name, R.id.id_text_name, R.id.id_text_number, R.id.id_text_person_count).map { row.text(it) })
        assertTrue(row.shown(R.id.id_parent_selected))
        assertFalse(activity.window.decorView.shown(R.id.id_linear_inbox_empty))
    }

    @Test
    fun aNewCrewWithAPickedCountryIsAddedThenEdited() {
        newUser()
        crew("Dawn Patrol")
        val activity = open("EV1001")
        activity.findViewById<View>(R.id.id_button_add_team).performClick()
        var sheet = sheet(activity)
        sheet.findViewById<View>(R.id.id_text_country_code).performClick()
        val picker = sheetOf(activity)!!.childFragmentManager
        // The wait holds until the picker lists more than two countries, so that position 2
        // exists; that row gives +44.
        until { (picker.fragments.firstOrNull { it is CountrySheet }?.view?.findViewById<RecyclerView>(R.id.id_recycler_view)?.adapter?.itemCount ?: 0) > 2 }
        val countries = picker.fragments.first { it is CountrySheet }.requireView().findViewById<RecyclerView>(R.id.id_recycler_view)
        countries.measure(0, 0); countries.layout(0, 0, 1000, 4000)
        countries.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("+44", sheet.text(R.id.id_text_country_code))
        fill(sheet, "Night Owls", "7700900123", "Omar Owl")
        sheet.findViewById<View>(R.id.id_button_submit).performClick()
        // Two rows and no sheet together show that the save returned and the list was reloaded.
        until { rows(activity).size == 2 && sheetOf(activity) == null }
        // The newest crew is taken to be the last key of the server's crews object.
        val stored = crews().getJSONObject(crews().keys().asSequence().last())
        assertEquals(listOf("newbie@example.com", "Night Owls", "Nina New,Omar Owl", "7700900123", 44, 2),
            listOf("email", "crewName", "crewMember", "mobileNumber", "countryCode", "crewCount").map { stored[it] })
        // The new crew is listed ahead of the older one.
        assertEquals(listOf("Night Owls", "Dawn Patrol"), rows(activity).map { it.text(R.id.id_text_crew_name) })

        // another crew is chosen, then the new one is edited (which chooses it again)
        rows(activity)[1].findViewById<View>(R.id.id_parent_root).performClick()
        rows(activity)[0].findViewById<View>(R.id.id_parent_button_edit).performClick()
        // Edit reopens the same sheet, prefilled from the row including the picked country.
        sheet = sheet(activity)
        assertEquals(listOf("Night Owls", "+44", "7700900123", "Omar Owl"),
            listOf(R.id.id_edit_crew, R.id.id_text_country_code, R.id.id_edit_number, R.id.id_edit_member_one).map { sheet.text(it) })
        sheet.findViewById<EditText>(R.id.id_edit_crew).setText("Early Birds")
        sheet.findViewById<View>(R.id.id_button_submit).performClick()
        until { sheetOf(activity) == null }
        // The rename is checked on the server record by its id key until it lands.
        until { crews().getJSONObject(stored["id"].toString())["crewName"] == "Early Birds" }
        assertEquals(listOf("Early Birds", "Dawn Patrol"), rows(activity).map { it.text(R.id.id_text_crew_name) })
        // Editing chose the edited crew again, so only the first row shows as selected.
        assertEquals(listOf(true, false), rows(activity).map { it.shown(R.id.id_parent_selected) })
    }

    @Test
    fun deletingACrewRemovesItFromTheListAndTheServerAndKeepsTheChosenOne() {
        Support.signIn()
        val second = crew("Second Gear")
        val activity = open("EV1003")
        // The second crew is chosen first, so deleting the first one, stored under key "1", leaves
        // that choice in place.
        rows(activity)[1].findViewById<View>(R.id.id_parent_root).performClick()
        rows(activity)[0].findViewById<View>(R.id.id_parent_button_delete).performClick()
        until { !crews().has("1") }
        assertEquals(listOf("Second Gear"), rows(activity).map { it.text(R.id.id_text_crew_name) })
        assertTrue(rows(activity)[0].shown(R.id.id_parent_selected))
        activity.findViewById<View>(R.id.id_button_submit).performClick()
        until { activity.isFinishing }
        // Submitting after the delete joins with the crew that stayed chosen, so the participation
        // holds its id.
        assertEquals(second, participation("rider@example.com", "EV1003")!!.getInt("crewId"))
    }

    @Test
    fun joiningAnOpenEventSendsTheChoicesAndReturnsTheEventReadyToStart() {
        newUser()
        val id = crew("Night Owls")
        val activity = open("EV1001")
        // Spinner positions 1 and 2 reach the server as classId "2" and categoryId "3", one above
        // each position; groupId "1" is sent with no choice made here.
        activity.findViewById<Spinner>(R.id.id_spinner_class).setSelection(1)
        activity.findViewById<Spinner>(R.id.id_spinner_category).setSelection(2)
        activity.findViewById<EditText>(R.id.id_edit_reference).setText("club 7")
        activity.findViewById<View>(R.id.id_button_submit).performClick()
        until { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val returned = shadowOf(activity).resultIntent.getParcelableExtra<EventModel>("13")!!
        // Joining an open event returns the event with status 2, while EV1002 below returns status
        // 1.
        assertEquals("EV1001" to 2, returned.uid to returned.status)
        val joined = participation("newbie@example.com", "EV1001")!!
        assertEquals(listOf(id, "2", "1", "3", "club 7", 2),
            listOf("crewId", "classId", "groupId", "categoryId", "reference", "status").map { joined[it] })
    }

    @Test
    fun theSheetChecksNameNumberAndMembersBeforeSaving() {
        newUser()
        val activity = open("EV1001")
        activity.findViewById<View>(R.id.id_button_add_team).performClick()
        val sheet = sheet(activity)
        // A new sheet starts prefilled with the user's name, +91 and a default number.
        assertEquals(listOf("Nina New", "+91", "9876543210"),
            listOf(R.id.id_edit_crew, R.id.id_text_country_code, R.id.id_edit_number).map { sheet.text(it) })
        // Fills the form, submits it, asserts that the given error view is visible and returns its
        // text.
        fun refused(name: String, number: String, member: String, errorId: Int): String {
            fill(sheet, name, number, member)
            sheet.findViewById<View>(R.id.id_button_submit).performClick()
            assertTrue(sheet.shown(errorId))
            return sheet.text(errorId)
        }
        // Each call breaks one rule: a 1-character name, a leading zero, 5 digits, a first digit
        // of 5 and an empty member.
        assertEquals("Please enter minimum 2 Characters.", refused("N", "9876543210", "Omar", R.id.id_text_error_name))
        assertEquals("Enter the number without a leading zero", refused("Owls", "0987654321", "Omar", R.id.id_text_error_number))
        assertEquals("The mobile number must have 10 digits", refused("Owls", "98765", "Omar", R.id.id_text_error_number))
        assertEquals("The mobile number should start with 6, 7, 8 or 9", refused("Owls", "5876543210", "Omar", R.id.id_text_error_number))
        assertEquals("This field can't be empty", refused("Owls", "9876543210", "", R.id.id_text_error_member_one))
        shadowOf(Looper.getMainLooper()).idle()
        // The crew count on the server is still 2 and the sheet is still open, so no refused form
        // was sent.
        assertEquals(2, crews().length())
        assertTrue(sheetOf(activity) != null)
    }

    @Test
    fun aRefusedSaveShowsWhyAndTheSheetStaysUsable() {
        newUser()
        val activity = open("EV1001")
        activity.findViewById<View>(R.id.id_button_add_team).performClick()
        val sheet = sheet(activity)
        fill(sheet, "Night Owls", "9876543210")
        val submit = sheet.findViewById<View>(R.id.id_button_submit)
        // Primes the create path, submits, then waits for the progress bar to hide before checking
        // that the sheet is still open, enabled and at full alpha.
        fun refusedWith(code: Int, message: String): String {
            StandInServer.failNext("/api/user/race/history/create", 1, code, message)
            submit.performClick()
            until { !sheet.shown(R.id.id_progress_bar) }
            assertTrue(sheetOf(activity) != null && submit.isEnabled && submit.isShown)
            assertEquals(1f, sheet.alpha)
            return ShadowToast.getTextOfLatestToast()
        }
        assertEquals("Crew names must be unique", refusedWith(409, "Crew names must be unique"))
        // a reply without the new crew's id
        assertEquals(ErrorMessages.getInstance().serverError, refusedWith(200, "Crew limit reached"))
        // With nothing primed, the same untouched form now saves.
        submit.performClick()
        until { sheetOf(activity) == null }
        assertEquals("Night Owls", rows(activity).single().text(R.id.id_text_crew_name))
    }

    @Test
    fun joiningNeedsACrewShowsARefusalAndAwaitsApprovalWhereNeeded() {
        newUser()
        var activity = open("EV1002")
        // With no crews, the empty view shows and submit is refused locally with a toast.
        assertTrue(activity.window.decorView.shown(R.id.id_linear_inbox_empty))
        activity.findViewById<View>(R.id.id_button_submit).performClick()
        assertEquals("You have not added a team yet.", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        crew("Night Owls")
        activity = open("EV1002")
        // A 200 reply can still be a refusal; its message is shown as a toast and the screen stays
        // open.
        StandInServer.failNext("/api/user/participate", 1, 200, "Registration is full")
        val submit = activity.findViewById<View>(R.id.id_button_submit)
        submit.performClick()
        until { ShadowToast.getTextOfLatestToast() == "Registration is full" }
        assertTrue(submit.isShown && submit.isEnabled && !activity.isFinishing)
        submit.performClick()
        until { activity.isFinishing }
        // EV1002 comes back with status 1, and the server holds the same status for the
        // participation.
        assertEquals(1, shadowOf(activity).resultIntent.getParcelableExtra<EventModel>("13")!!.status)
        assertEquals(1, participation("newbie@example.com", "EV1002")!!["status"])
    }

    @Test
    fun aRefusedCrewListShowsWhyAndA401LogsOut() {
        Support.signIn()
        // A 503 on the crew list shows the message and leaves the empty view in place.
        StandInServer.failNext("/api/user/race/history", 1, 503, "Service unavailable")
        var activity = open("EV1003")
        assertEquals("Service unavailable", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.window.decorView.shown(R.id.id_linear_inbox_empty))
        StandInServer.failNext("/api/user/race/history", 1, 401, "Session expired")
        activity = open("EV1003")
        // A 401 finishes the screen, starts AccessAccountActivity and clears the login state.
        assertTrue(activity.isFinishing)
        assertEquals(AccessAccountActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(AppPrefs.getInstance().isLoggedIn())
    }
}

/*
 * Lets the user enter a team into one event. The user's teams are loaded through HistoryViewModel
 * into crews, and ParticipateHistoryAdapter shows the same list. Three spinners are filled from
 * the event's classes, groups and categories. crewCallback handles row actions, and sheetCallback
 * handles teams added or edited in ParticipateSheet; both change crews and then ask the adapter to
 * refresh or select. onCreate reads the event before bindData and builds the adapter before
 * loadData, so the load callback has an adapter to refresh. Submitting writes the spinner choices
 * and reference onto the selected team, then sends it with the event.
 */
package com.ralnovia.android.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.lifecycle.ViewModelProvider
import app.actions.ActionType
import app.adapter.ParticipateHistoryAdapter
import app.events.EventAdapter
import app.model.EventModel
import app.model.IdValue
import app.model.ParticipatedCrewModel
import app.sheets.ParticipateSheet
import app.ui.ToolbarHelper
import app.viewmodel.HistoryViewModel
import com.ralnovia.android.R
import com.ralnovia.android.utils.SessionManager
import com.ralnovia.android.utils.UiHelper
import io.messages.toast.core.ToastManager
import lib.common.base.activity.BaseActivity

/**
 * Joins the event passed under "13": the user picks one of their teams (or adds one), a class,
 * group and category, and submits. On success the event goes back under "13" with its new status.
 */
class ParticipateActivity : BaseActivity() {
    /**
     * Lazy, so the ViewModelProvider is asked only after the activity exists; the same
     * HistoryViewModel then serves every later call.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(HistoryViewModel::class.java) }
    private val viewHelper by lazy { UiHelper(this) }
    /**
     * Shared by reference with the adapter and filled in place by loadRaceHistory; any change here
     * needs an adapter call such as selectFirst, removeAt or notifyDataSetChanged.
     */
    private val crews = ArrayList<ParticipatedCrewModel>()
    /**
     * Null until setupRecyclerViews, which is why every use goes through ?.
     */
    private var adapter: ParticipateHistoryAdapter? = null
    /**
     * Null when the intent has no "13" extra; the spinners are then empty and submit returns
     * without sending.
     */
    private var event: EventModel? = null

    private val crewCallback: EventAdapter = object : EventAdapter() {
        override fun onActionEventIndexed(obj: Any, action: ActionType, index: Int) {
            super.onActionEventIndexed(obj, action, index)
            when (action) {
                ActionType.ACTION_DELETE -> {
                    // Deletion is passed to the view model with no callback, and the row is
                    // removed from the list at once.
                    viewModel.deleteRaceHistory(obj as ParticipatedCrewModel)
                    adapter?.removeAt(index)
                    showEmptyState(crews.isEmpty())
                }
                // The sheet gets the existing team; its answer comes back through sheetCallback's
                // non-ADD branch.
                ActionType.ACTION_UPDATE -> ParticipateSheet().show(obj as ParticipatedCrewModel, supportFragmentManager, sheetCallback)
                // ACTION_EXPLORE: the row is now the adapter's selected team
                else -> {
                }
            }
        }
    }

    private val sheetCallback: EventAdapter = object : EventAdapter() {
        override fun onActionEvent(obj: Any, action: ActionType) {
            super.onActionEvent(obj, action)
            // Any action other than ACTION_ADD is handled as an edit of the selected team.
            if (action == ActionType.ACTION_ADD) {
                // The new team goes first and becomes the selected one
                for (crew in crews) {
                    crew.isSelected = false
                }
                // Inserting at index 0 lets selectFirst pick the new team: with teams A and B,
                // adding C gives C, A, B with C selected.
                crews.add(0, obj as ParticipatedCrewModel)
                adapter?.selectFirst()
                // The list holds at least the new team, so the empty view is hidden.
                showEmptyState(false)
            } else {
                adapter?.updateSelected(obj as ParticipatedCrewModel)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_participate)
        // Read before bindData, which needs the event's choice arrays.
        event = intent.getParcelableExtra("13")
        setupToolbar()
        setupRecyclerViews()
        bindData()
        setupClickListeners()
        // Runs last, once the adapter and spinners exist.
        loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the view model's pending requests when the screen is destroyed.
        viewModel.cancelRequests()
    }

    override fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.id_app_bar))
        ToolbarHelper.showActionBarTitle(supportActionBar, R.string.string_activity_name_participate)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item is handled first, but the result still comes from super.
        viewHelper.handleHomeItem(item)
        return super.onOptionsItemSelected(item)
    }

    override fun setupRecyclerViews() {
        // The adapter keeps crews itself, so later changes to the list reach the rows.
        adapter = ParticipateHistoryAdapter(crews, crewCallback)
        viewHelper.recyclerView.adapter = adapter
    }

    override fun bindData() {
        setupChoices(R.id.id_spinner_class, event?.classes)
        setupChoices(R.id.id_spinner_group, event?.groups)
        setupChoices(R.id.id_spinner_category, event?.categories)
    }

    private fun setupChoices(spinnerId: Int, choices: Array<IdValue>?) {
        val spinner = findViewById<AppCompatSpinner>(spinnerId)
        // A null array gives an empty spinner, and a null value shows as empty text. Either way,
        // spinner positions stay aligned with the IdValue array, so chosenId can map a position
        // back to its id.
        viewHelper.setupSpinner(spinner, (choices ?: emptyArray()).map { it.value ?: "" }.toTypedArray())
    }

    /** The id of the value chosen in the spinner, or null when the event offers none. */
    private fun chosenId(spinnerId: Int, choices: Array<IdValue>?): String? {
        val position = findViewById<AppCompatSpinner>(spinnerId).selectedItemPosition
        // An empty spinner reports -1, and a position beyond the array also gives null: with 3
        // choices, position 3 gives null.
        if (choices == null || position < 0 || position >= choices.size) return null
        return choices[position].id.toString()
    }

    override fun setupClickListeners() {
        findViewById<View>(R.id.id_button_add_team).setOnClickListener {
            // A null model opens the sheet for a new team, which comes back as ACTION_ADD.
            ParticipateSheet().show(null, supportFragmentManager, sheetCallback)
        }
        findViewById<View>(R.id.id_button_submit).setOnClickListener { submit() }
    }

    override fun showEmptyState(isEmpty: Boolean) {
        // The empty view and the list always take opposite visibilities.
        findViewById<View>(R.id.id_linear_inbox_empty).visibility = if (isEmpty) View.VISIBLE else View.GONE
        findViewById<View>(R.id.id_recycler_view).visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    override fun loadData() {
        viewHelper.showProgress()
        // Cleared before each load, so a reload does not stack the same rows twice.
        crews.clear()
        viewModel.loadRaceHistory(crews, object : EventAdapter() {
            override fun onEvent(o: Any?) {
                super.onEvent(o)
                viewHelper.hideProgress()
                // With no rows there is nothing to select, so the adapter only needs a refresh;
                // otherwise selectFirst marks the first team.
                if (crews.isEmpty()) {
                    adapter?.notifyDataSetChanged()
                } else {
                    adapter?.selectFirst()
                }
                showEmptyState(crews.isEmpty())
            }

            override fun onNamedEvent(o: Any?, message: String?) {
                super.onNamedEvent(o, message)
                viewHelper.hideProgress()
                // An unauthorized reply ends the session through SessionManager instead of showing
                // its message.
                if (viewHelper.isUnauthorized(o)) {
                    SessionManager().logout(this@ParticipateActivity)
                } else {
                    // Rows from before the failure stay visible; the empty view shows only if
                    // there are none.
                    showEmptyState(crews.isEmpty())
                    ToastManager.getInstance().show(this@ParticipateActivity, message)
                }
            }
        })
    }

    private fun submit() {
        // A null adapter counts as -1. With an empty list and a selected position of 0, the check
        // 0 >= 0 fails too and the no-teams toast shows.
        val position = adapter?.selectedPosition ?: -1
        if (position < 0 || position >= crews.size) {
            ToastManager.getInstance().show(this, getString(R.string.string_inbox_no_teams))
            return
        }
        // Without an event the method returns with no message.
        val model = event ?: return
        // The selected team is changed in place, so its new choices stay on the row even if the
        // request fails.
        val crew = crews[position]
        crew.classId = chosenId(R.id.id_spinner_class, model.classes)
        crew.groupId = chosenId(R.id.id_spinner_group, model.groups)
        crew.categoryId = chosenId(R.id.id_spinner_category, model.categories)
        // The reference text is taken as typed, and may be empty.
        crew.reference = findViewById<EditText>(R.id.id_edit_reference).text.toString()

        val submitButton = findViewById<View>(R.id.id_button_submit)
        // The submit button stays in its loading state until the failure branch re-enables it; on
        // success the activity finishes instead.
        viewHelper.showLoading(submitButton, null, true)
        viewModel.participateInEvent(crew, model, object : EventAdapter() {
            override fun onEvent(o: Any?) {
                super.onEvent(o)
                // An open event (confirmation 1) goes straight to "go to start"; others await approval
                model.status = if (model.confirmation == 1) 2 else 1
                // The caller gets the updated event back under the same key it passed.
                setResult(RESULT_OK, Intent().putExtra("13", model))
                finish()
            }

            override fun onNamedEvent(o: Any?, message: String?) {
                super.onNamedEvent(o, message)
                // Re-enabling the button lets the user submit again after any failure.
                viewHelper.setViewsEnabled(arrayOf(submitButton), hide = false)
                if (viewHelper.isUnauthorized(o)) {
                    SessionManager().logout(this@ParticipateActivity)
                } else {
                    ToastManager.getInstance().show(this@ParticipateActivity, message)
                }
            }
        })
    }
}

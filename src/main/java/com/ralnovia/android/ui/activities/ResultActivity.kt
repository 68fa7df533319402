/*
 * Shows a list of race results fetched through HistoryViewModel. onCreate inflates the layout,
 * then loadResults shows the progress image and passes a callback to the view model. On success
 * the array either switches the screen to the empty-state panel or is handed to a ResultAdapter on
 * the recycler view, and on error a toast shows the message. UiHelper finds views by id from the
 * activity, so setContentView must run before any of its calls. Pending requests are cancelled on
 * back press and on destroy.
 */
package com.ralnovia.android.ui.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import lib.common.base.activity.BaseActivity
import app.events.EventAdapter
import app.ui.ToolbarHelper
import com.ralnovia.android.R
import app.model.RaceResultModel as ResultModel
import app.viewmodel.HistoryViewModel
import com.ralnovia.android.utils.UiHelper
import app.adapter.ResultAdapter
import io.messages.toast.core.ToastManager

class ResultActivity : BaseActivity() {

    private val viewModel: HistoryViewModel by lazy {
        ViewModelProvider(this).get(HistoryViewModel::class.java)
    }

    private val uiHelper: UiHelper by lazy {
        UiHelper(this)
    }

    override fun clearData() {
        super.clearData()
        viewModel.cancelRequests()
    }

    /**
     * Hides the progress image first, then shows exactly one of the list and the empty panel.
     */
    override fun showEmptyState(isEmpty: Boolean) {
        uiHelper.hideProgress()
        findViewById<View>(R.id.id_recycler_view).visibility = if (isEmpty) View.GONE else View.VISIBLE
        findViewById<View>(R.id.id_linear_inbox_empty).visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After a back press this runs again from onDestroy, so cancelRequests must tolerate being
        // called twice.
        clearData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before loadResults, because showProgress and the recycler view getter look up
        // views in this layout.
        setContentView(R.layout.activity_result)

        loadResults()
        setupToolbar()
        setupEmptyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        clearData()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        uiHelper.handleHomeItem(item)
        return super.onOptionsItemSelected(item)
    }

    override fun setupEmptyView() {
        findViewById<TextView>(R.id.id_text_inbox_description).text = getString(R.string.string_inbox_no_race_result)
        findViewById<TextView>(R.id.id_text_inbox_title).visibility = View.VISIBLE
        findViewById<View>(R.id.id_image_inbox).visibility = View.VISIBLE
    }

    override fun loadResults() {
        uiHelper.showProgress()

        viewModel.loadResults(object : EventAdapter() {
            override fun onEvent(o: Any?) {
                super.onEvent(o)
                val races = o as Array<ResultModel>
                // An empty array shows the empty panel and leaves the recycler view's adapter
                // untouched.
                if (races.isEmpty()) {
                    showEmptyState(true)
                    return
                }
                showEmptyState(false)
                uiHelper.recyclerView.adapter = ResultAdapter(races)
            }

            override fun onNamedEvent(obj: Any, errorMessage: String) {
                // On error the list area stays visible instead of the empty panel, and the
                // progress image is hidden.
                showEmptyState(false)
                ToastManager.getInstance().show(this@ResultActivity, errorMessage)
            }
        })
    }

    override fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.id_app_bar))
        ToolbarHelper.showActionBarTitle(supportActionBar, R.string.string_activity_name_results)
    }
}

package lib.common.base.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.notification.channel.NotificationChannelHelper

/**
 * Base of every screen. It makes sure the notification channels exist (creating them again is
 * harmless) and offers the set-up hooks the screens share. Each screen calls the hooks it uses
 * itself; this class calls none of them.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotificationChannelHelper(this)
    }

    open fun bindData() {}
    open fun bindEvent() {}
    open fun cancelLoading() {}
    open fun cleanUp() {}
    open fun clearData() {}
    open fun configureMap() {}
    open fun initAdapters() {}
    open fun initClickListeners() {}
    open fun initComponents() {}
    open fun initData() {}
    open fun initListeners() {}
    open fun initObservers() {}
    open fun initSettings() {}
    open fun initTextWatchers() {}
    open fun initToolbar() {}
    open fun initViews() {}
    open fun initialize() {}
    open fun loadData() {}
    open fun loadEvent() {}
    open fun loadResults() {}
    open fun observeResults() {}
    open fun releaseResources() {}
    open fun setClickListeners() {}
    open fun setupBackButton() {}
    open fun setupClickListeners() {}
    open fun setupData() {}
    open fun setupEmptyView() {}
    open fun setupListeners() {}
    open fun setupObservers() {}
    open fun setupRecycler() {}
    open fun setupRecyclerViews() {}
    open fun setupRecyclers() {}
    open fun setupSearchField() {}
    open fun setupTitle() {}
    open fun setupToolbar() {}
    open fun setupViews() {}
    open fun updateRaceInfo() {}
    open fun showEmptyState(isEmpty: Boolean) {}
    open fun toggleEmptyState(isEmpty: Boolean) {}
}

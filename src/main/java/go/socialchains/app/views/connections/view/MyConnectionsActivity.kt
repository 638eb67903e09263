package go.socialchains.app.views.connections.view

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.tabs.TabLayout

import go.socialchains.app.R
import go.socialchains.app.helper.ChatUtils
import go.socialchains.app.modal.connections.ConnectionsItem
import go.socialchains.app.views.ApplicationNavigation
import go.socialchains.app.views.connections.adapter.ConnectionsRequestAdapter
import go.socialchains.app.views.connections.adapter.MyConnectionsAdapter
import go.socialchains.app.views.connections.adapter.SendConnectionRequestAdapter
import go.socialchains.app.views.connections.listner.ConnectionClickListner
import go.socialchains.app.views.connections.repository.MyConnectionsDataSource
import go.socialchains.app.views.connections.repository.pojo.RequestObject
import go.socialchains.app.views.connections.viewmodel.MyConnectionsViewModel

import kotlinx.android.synthetic.main.activity_my_connections.*

/**
 * To display connections data
 */
class MyConnectionsActivity : AppCompatActivity(), View.OnClickListener, ConnectionClickListner {
  lateinit var viewMode: MyConnectionsViewModel
  var adapter: MyConnectionsAdapter
  var inboxAdapter: ConnectionsRequestAdapter
  var sentboxAdapter: SendConnectionRequestAdapter
  var ACTIVE_TAB = 0

  init {
    // The adapters are built at construction with this activity as their click listener, so they
    // exist before setupView attaches them.
    adapter = MyConnectionsAdapter(this)
    inboxAdapter = ConnectionsRequestAdapter(ConnectionsRequestAdapter.INBOX, this)
    sentboxAdapter = SendConnectionRequestAdapter(ConnectionsRequestAdapter.SENTBOX, this)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_my_connections)
    initViews()
    // The view model must exist before setupView, because subscribeTOObserver reads viewMode;
    // touching the lateinit earlier would throw.
    viewMode = ViewModelProvider(this).get(MyConnectionsViewModel::class.java)
    pullToRefresh.setOnRefreshListener {
      viewMode.refreshData()
    }
    pullToRefresh.setColorSchemeResources(R.color.gnt_orange)
    setupView()
    setupSearch()
  }

  private fun initViews() {
    _tbActionBar.findViewById<TextView>(R.id.title).text = getString(R.string.my_network)
  }

  /**
   * when tab is selected ACTIVE_TAB is assigned value of its selected position
   * and getting its textView by the [layoutIndexPosition] after that highlighting currently selected tab only
   */
  private fun setupView() {
    _rvConnections.adapter = adapter
    _rvSent.adapter = sentboxAdapter
    _rvInbox.adapter = inboxAdapter
    try {
      //highlighting the tabs of tablayout
      val layoutIndexPosition = 1
      // The first tab is selected before the listener is added, so onTabSelected never fires for
      // it and it is made bold here. Index 1 of each tab's LinearLayout is taken as its title
      // TextView. A different tab view layout throws a cast or null error, which is caught so only
      // the bolding is lost.
      val textView = (((tabs.getChildAt(0) as ViewGroup)
        .getChildAt(0) as LinearLayout).getChildAt(layoutIndexPosition) as TextView)
      textView.setTypeface(textView.typeface, Typeface.BOLD)
    } catch (e: Exception) {
      e.printStackTrace()
    }
    tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      override fun onTabReselected(tab: TabLayout.Tab?) {
      }
      override fun onTabSelected(tab: TabLayout.Tab?) {        //highlighting the tabs of tabLayout
        // Tab positions are 0 for connections, 1 for sent and 2 for inbox; every handler and the
        // search filter rely on this order.
        ACTIVE_TAB = tab!!.position
        try {
          val layoutIndexPosition = 1
          val textView = (((tabs.getChildAt(0) as ViewGroup)
            .getChildAt(tab!!.position) as LinearLayout).getChildAt(layoutIndexPosition) as TextView)
          textView.setTypeface(textView.typeface, Typeface.BOLD)
        } catch (e: Exception) {
          e.printStackTrace()
        }
        if (ACTIVE_TAB == 1) {
          handleSentTab()
        } else if (ACTIVE_TAB == 2) {
          handleInboxTab()
        } else {
          handleFriendsTab()
        }
      }
      override fun onTabUnselected(tab: TabLayout.Tab?) {        //unhighlight the tab, when it is deselected by the user
        try {
          val layoutIndexPosition = 1
          val textView = (((tabs.getChildAt(0) as ViewGroup)
            .getChildAt(tab!!.position) as LinearLayout).getChildAt(layoutIndexPosition) as TextView)
          textView.setTypeface(textView.typeface, Typeface.NORMAL)
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
    })
    subscribeTOObserver()
  }

  /**
   * setup display of the connectionsTabData layout, whenever user clicks at tabs
   */
  private fun handleFriendsTab() {
    //ACTIVE_TAB == 0, when we are on Connections Tabs
    if (ACTIVE_TAB == 0) {
      _rvSent.visibility = View.GONE
      _rvInbox.visibility = View.GONE
      if (adapter.itemCount > 0) {
        _rvConnections.visibility = View.VISIBLE
        nodata_found_holder.visibility = View.GONE
        tvNoData.text = ""
      } else {
        _rvConnections.visibility = View.GONE
        nodata_found_holder.visibility = View.VISIBLE
        tvNoData.setText(R.string.dont_have_friends)
      }
    }
  }

  /**
   * setup display of the sentTabData layout, whenever user clicks at sentTab
   */
  private fun handleSentTab() {
    //ACTIVE_TAB == 1, when we are on SENT Tabs
    if (ACTIVE_TAB == 1) {
      _rvInbox.visibility = View.GONE
      _rvConnections.visibility = View.GONE
      if (sentboxAdapter.itemCount > 0) {
        _rvSent.visibility = View.VISIBLE
        nodata_found_holder.visibility = View.GONE
        tvNoData.text = ""
      } else {
        _rvSent.visibility = View.GONE
        nodata_found_holder.visibility = View.VISIBLE
        tvNoData.text = "Connection request(s) you sent"
      }
    }
  }

  /**
   * setup display of the inboxTabData layout, whenever user clicks at inboxTab
   */
  private fun handleInboxTab() {
    //ACTIVE_TAB == 2, when we are on Inbox Tabs
    if (ACTIVE_TAB == 2) {
      _rvSent.visibility = View.GONE
      _rvConnections.visibility = View.GONE
      if (inboxAdapter.itemCount > 0) {
        _rvInbox.visibility = View.VISIBLE
        nodata_found_holder.visibility = View.GONE
        tvNoData.text = ""
      } else {
        _rvInbox.visibility = View.GONE
        nodata_found_holder.visibility = View.VISIBLE
        tvNoData.text = "Connection request(s) pending"
      }
    }
  }

  /**
   * Subscribing Observers to listen for the data of the view model
   */
  private fun subscribeTOObserver() {
    // One try covers every registration, so an exception in one stops all the observers after it
    // from being added.
    try {
      viewMode.connections.observe(this, Observer {
        //data will be notified to observers when live data have any notification
        if (it != null) {
          adapter.updateData(it)
          // Singular label for exactly one connection, plural otherwise, including zero.
          if (it.size == 1) {
            _connectionsCount.text = "1 Connection"
          } else {
            _connectionsCount.text = "${it.size} Connections"
          }
        }
        // Runs even when the list is null, so the connections tab visibility is reapplied on every
        // emission.
        handleFriendsTab()
      })

      //observer for listening to any update occur in inbox request list
      viewMode.inbox.observe(this, Observer {
        if (it != null) {
          inboxAdapter.updateData(it)
        }
        handleInboxTab()
      })

      //observer for listening to any update occur in sent request list
      viewMode.sentbox.observe(this, Observer {
        if (it != null) {
          sentboxAdapter.updateData(it)
        }
        handleSentTab()
      })

      //observer for listening to any update occur in all connection list
      viewMode.connectionsUpdateListner.observe(this, Observer {
        //when the update flag is true, the list of all connections is reloaded and the flag is reset
        if (it != null && it == true) {
          viewMode.getAllConnections()
          // Resets the flag after reloading; the check above ignores false, so each raised flag
          // triggers one reload.
          MyConnectionsDataSource.instance.updateConnections(false)
        }
      })

      viewMode.rejectedObserver.observe(this, Observer {
        if (it != null) {
          showMessage(it.first)
          // The request is removed from the inbox only when the pair carries one; the message is
          // shown either way.
          it.second?.let { inboxAdapter.removeRequest(it) }
        }
      })

      viewMode.acceptedObserver.observe(this, Observer {
        if (it != null) {
          showMessage(it.first)
          // An accepted request also reloads the connections list so the new connection appears.
          it.second?.let {
            inboxAdapter.removeRequest(it)
            connectionRequestAccepted()
          }
        }
      })

      observerConnectionDeletion()
      observerApi()
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * refresh the tab connected list, everytime when the request is accepted.
   */
  private fun connectionRequestAccepted() {
    viewMode.getAllConnections()
  }

  /**
   * if there is some updates on API listener, then this observer will get notify
   */
  private fun observerApi() {
    viewMode.repository.get_API_LISTNER().observe(this, Observer {
      if (it != null) {
        // The first value of the pair is true while a request is in progress, and it drives the
        // refresh spinner.
        if (it.first) {
          showProgress()
        } else {
          closeProgress()
        }
      }
    })
  }

  /**
   * when a connection is deleted, it is removed from the current list.
   */
  private fun observerConnectionDeletion() {
    viewMode.deletedConnections.observe(this, Observer {
      if (it != null) {
        adapter.deleteConnection(it)
        if (adapter.itemCount == 1) {
          _connectionsCount.text = "1 Connection"
        } else {
          _connectionsCount.text = "${adapter.itemCount} Connections"
        }
        // Clears the deleted item in the data source once this list has applied it.
        MyConnectionsDataSource.instance.resetDeletedConnection()
        showMessage("Disconnected successfully")
      }
    })
  }

  /**
   * To show a toast with the specified message
   * @param msg specify the text that is displayed in the message
   */
  fun showMessage(msg: String) {
    try {
      // Empty messages are skipped so no blank toast appears.
      if (msg.isNotEmpty()) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.backButton -> onBackPressed()
    }
  }

  private fun setupSearch() {
    _etSearchQuery.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        // Search filters only the active tab's adapter; position 1 and any other value fall
        // through to the sent list.
        if (ACTIVE_TAB == 0) {
          adapter.filter.filter(s.toString())
        } else if (ACTIVE_TAB == 2) {
          inboxAdapter.filter.filter(s.toString())
        } else {
          sentboxAdapter.filter.filter(s.toString())
        }
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      }
    })
  }

  /**
   * code to be executed to toggle pull to refresh
   */
  private fun closeProgress() {
    if (null != pullToRefresh) {
      pullToRefresh.setRefreshing(false)
    }
  }

  private fun showProgress() {
    if (null != nodata_found_holder) {
      // The no-data view is hidden while loading; the tab handlers show it again when the data
      // arrives.
      nodata_found_holder.visibility = View.GONE
    }
    if (null != pullToRefresh) {
      pullToRefresh.setRefreshing(true)
    }
  }

  override fun disconnectConnection(item: ConnectionsItem) {
    viewMode.disconnectConnection(item)
  }

  /**
   * adds the connection as chat contact and opens the conversation with it
   * @param item connection object to start conversation
   */
  override fun startConveration(item: ConnectionsItem) {
    try {
      ChatUtils.addContactAndConnection(item.connected_jid, "${item.firstName} ${item.lastName}", item.userPic)
      // Keeps only the part of the jid before "@", so "user@host" opens the conversation as
      // "user". A null jid or one without "@" throws here, and the catch below skips opening the
      // conversation.
      val jid = item.connected_jid!!.substring(0, item.connected_jid.indexOf("@"))
      ApplicationNavigation.getInstance().openConverstions(this, jid)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  override fun showProfile(item: ConnectionsItem) {
    ApplicationNavigation.getInstance().showProfileByJId(this, item.connected_jid)
  }

  override fun onConnectionClicked(item: ConnectionsItem) {
  }

  override fun acceptRequest(item: RequestObject) {
    viewMode.acceptRequest(item)
  }

  override fun rejectRequest(item: RequestObject) {
    viewMode.rejectRequest(item)
  }
}

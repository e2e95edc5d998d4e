/*
 * Shows the firmware versions held by the activity-scoped FlasherViewModel as a list and lets the
 * user pick one. Once the view exists, it observes the available versions and then calls
 * checkVersion; each emitted list builds a new adapter. A tap stores the choice in the shared view
 * model and goes back.
 */
package de.lorbetor.ucsiflasher.ui.version

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.lorbetor.ucsiflasher.R
import de.lorbetor.ucsiflasher.api.online.data.UcsiFirmwareVersionItem
import de.lorbetor.ucsiflasher.ui.adapter.RecyclerAdapter
import de.lorbetor.ucsiflasher.ui.viewmodels.FlasherViewModel

class VersionSelectFragment : Fragment() {

    companion object {
        fun newInstance() = VersionSelectFragment()
    }

    /**
     * activityViewModels shares one instance with the host activity, so the selection made here
     * stays readable after this fragment leaves.
     */
    private val viewModel: FlasherViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.version_select_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tying the observer to viewLifecycleOwner removes it when the view is destroyed, so a
        // re-created view does not add a second observer.
        viewModel.getAvailableVersions().observe(viewLifecycleOwner) {
            fillVersionsList(it)
        }
        viewModel.checkVersion()
    }

    private fun fillVersionsList(versions: List<UcsiFirmwareVersionItem>) {
        val adapter = RecyclerAdapter(versions)
        adapter.onItemClick = { version ->
            viewModel.setSelectedVersion(version)
            activity?.onBackPressed()
        }
        // The fragment's view may be null here, and then every step below does nothing.
        val listView = view?.findViewById<RecyclerView>(R.id.listView)
        listView?.layoutManager = LinearLayoutManager(context)
        listView?.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        listView?.adapter = adapter
    }
}

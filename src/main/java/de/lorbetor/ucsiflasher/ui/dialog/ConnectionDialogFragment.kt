/*
 * Dialog that shows a connection message and stretches to full screen width. Once its view exists,
 * it fetches the shared ConnectionDialogViewModel from its parent fragment, or from the activity
 * when there is no parent. It then mirrors that model's message LiveData into its text view for
 * the view's lifetime, so whoever calls setMessage on a model from the same owner updates the
 * dialog.
 */
package de.lorbetor.ucsiflasher.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import de.lorbetor.ucsiflasher.R

class ConnectionDialogFragment(

) : DialogFragment() {
    private lateinit var connectionDialogViewModel: ConnectionDialogViewModel
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) : View? {
        return inflater.inflate(R.layout.dialog_connection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val connectionMessage = view.findViewById<TextView>(R.id.textViewMessage)
        if (parentFragment != null) {
            // Using the parent's store gives the parent and the dialog one shared model instance;
            // any other owner would yield a separate model whose messages never reach this text.
            connectionDialogViewModel = ViewModelProvider(parentFragment as ViewModelStoreOwner).get(
                ConnectionDialogViewModel::class.java)

            connectionDialogViewModel.message.observe(viewLifecycleOwner, Observer {
                connectionMessage?.text = it
            })
        } else if (activity != null) {
            connectionDialogViewModel = ViewModelProvider(activity as ViewModelStoreOwner).get(ConnectionDialogViewModel::class.java)

            connectionDialogViewModel.message.observe(viewLifecycleOwner, Observer {
                connectionMessage?.text = it
            })

        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.WRAP_CONTENT
            dialog.window?.setLayout(width, height)
        }
    }
}

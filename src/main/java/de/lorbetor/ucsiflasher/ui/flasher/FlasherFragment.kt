/*
 * Shows the firmware flashing screen by copying state from an activity-scoped FlasherViewModel
 * into views and into a please-wait dialog. onCreateView inflates the binding and creates the
 * dialog's own view model. onViewCreated then resets the views and subscribes each LiveData to one
 * setter, so every later change arrives through initObserver. The binding lives only between
 * onCreateView and onDestroyView, and the observers use viewLifecycleOwner so they stop with the
 * view. The update button asks the view model to check for firmware, and the load button swaps in
 * the version selection screen.
 */
package de.lorbetor.ucsiflasher.ui.flasher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider

import de.lorbetor.ucsiflasher.App
import de.lorbetor.ucsiflasher.R
import de.lorbetor.ucsiflasher.api.adapter.adapters.DiagAdapterVersion
import de.lorbetor.ucsiflasher.api.online.data.UcsiFirmwareVersionItem
import de.lorbetor.ucsiflasher.databinding.FlasherFragmentBinding
import de.lorbetor.ucsiflasher.ui.dialog.ConnectionDialogFragment
import de.lorbetor.ucsiflasher.ui.dialog.ConnectionDialogViewModel
import de.lorbetor.ucsiflasher.ui.version.VersionSelectFragment
import de.lorbetor.ucsiflasher.ui.viewmodels.FlasherViewModel

class FlasherFragment : Fragment() {
    /**
     * Activity-scoped, so other fragments of the same activity share this flashing state.
     */
    private val viewModel: FlasherViewModel by activityViewModels()

    /**
     * Scoped to this fragment rather than the activity; the dialog's message text is pushed
     * through it.
     */
    private lateinit var connectionDialogViewModel: ConnectionDialogViewModel
    /**
     * One dialog instance is created on first use and reused for every later show and dismiss.
     */
    private val connectionDialog: ConnectionDialogFragment by lazy { ConnectionDialogFragment() }
    private var _binding: FlasherFragmentBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, when the backing field is null.
     */
    private val binding get() = _binding!!

    companion object {
        private val TAG = FlasherFragment::class.simpleName
        fun newInstance() = FlasherFragment()

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        connectionDialogViewModel = ViewModelProvider(this).get(ConnectionDialogViewModel::class.java)
        _binding = FlasherFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view hierarchy so the fragment does not keep it while it sits on the back
        // stack.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The reset runs before any observer is attached, so values the observers deliver are
        // never overwritten by it.
        initGui()
        initObserver()

    }//OnViewCreated

    private fun setVersionInfo(it: DiagAdapterVersion) {
    }

    private fun setPleaseWaitDialogState(show: Boolean) {
        if (show) {
            // Skips show while the same dialog instance is already on screen, so it is not added
            // twice.
            if (!connectionDialog.isVisible) {
                connectionDialog.show(childFragmentManager, TAG)
            }
        } else {
            connectionDialog.dismiss()
        }
    }

    private fun setPleaseWaitDialogMessage(msg: String) {
        connectionDialogViewModel.setMessage(msg)
    }

    /**
     * The error text stays shown until setUcsiFirmwareVersion receives a non-empty version, which
     * hides it again.
     */
    private fun setErrorMode(msg: String) {
        binding.textViewErrorMessage.visibility = View.VISIBLE
        binding.textViewErrorMessage.text = msg
        if (connectionDialog.isVisible) {
            connectionDialog.dismiss()
        }
    }

    private fun setBootloaderVersion(version: String) {
        binding.textViewBootloaderVersion.text = version
    }

    private fun initProgressBar(maxValue: Int) {
        binding.progressBarFirmwareUpdate.max = maxValue
        binding.progressBarFirmwareUpdate.visibility = View.VISIBLE
    }

    /**
     * Once progress reaches or passes max, for example 100 of 100, the bar is hidden. It reappears
     * only when initProgressBar receives a new max.
     */
    private fun setProgressValue(value: Int) {
        binding.progressBarFirmwareUpdate.progress = value
        if (value >= binding.progressBarFirmwareUpdate.max) {
            binding.progressBarFirmwareUpdate.visibility = View.GONE
        }
    }

    /**
     * A null item leaves the views unchanged. A version of "1.2" is shown as "v1.2". The status
     * first gets the raw type, and only production, test or beta replace it with a localized
     * string and a color. Any other type keeps its raw text and the previous color.
     */
    private fun setUcsiFirmwareVersion(version: UcsiFirmwareVersionItem?) {
        version?.let {
            if(it.version != ""){
                binding.tvVersion.setTextColor(0xFF00FF00.toInt())
                binding.tvVersion.text = "v${it.version}"
                binding.textViewErrorMessage.visibility = View.GONE

                binding.tvVersionStatus.text = it.type

                when(it.type){
                    "production"->{
                        binding.tvVersionStatus.setTextColor(0xFF00FF00.toInt())
                        binding.tvVersionStatus.text = App.context.getString(R.string.txt_firmware_status_Production)
                    }
                    "test"->{
                        binding.tvVersionStatus.setTextColor(0xFFFF0000.toInt())
                        binding.tvVersionStatus.text = App.context.getString(R.string.txt_firmware_status_Only_for_testing_purposes)
                    }
                    "beta"->{
                        binding.tvVersionStatus.setTextColor(0xFFFFFF00.toInt())
                        binding.tvVersionStatus.text = App.context.getString(R.string.txt_firmware_status_Beta)
                    }
                }

            }else{
                binding.tvVersion.setTextColor(0xFFFF0000.toInt())
                binding.tvVersion.text = "error"
            }
        }
    }

    private fun setFirmwareAvailableMode(isNewFirmwareAvailable: Boolean) {
        setUpdateFirmwareButtonVisibility(isNewFirmwareAvailable)
    }

    /**
     * Hiding here uses INVISIBLE, which keeps the button's layout space, unlike the GONE set in
     * initGui.
     */
    private fun setUpdateFirmwareButtonVisibility(visible: Boolean) {
        if (visible) {
            binding.buttonUpdate.visibility = View.VISIBLE
        } else {
            binding.buttonUpdate.visibility = View.INVISIBLE
        }
    }

    /**
     * Set the initial state of the GUI
     */
    private fun initGui() {
        binding.buttonUpdate.visibility = View.GONE
        binding.progressBarFirmwareUpdate.visibility = View.GONE
        binding.textViewErrorMessage.visibility = View.GONE
        binding.textViewErrorMessage.text = ""

        binding.buttonUpdate.setOnClickListener {
            viewModel.checkFirmwareUpdate()
        }
        binding.buttonLoadFirmware.setOnClickListener {
            // Replaces the activity's container rather than a child of this fragment, and records
            // the step on the back stack so Back returns here. Nothing happens if the fragment has
            // no activity.
            activity?.supportFragmentManager?.beginTransaction()
                ?.replace(R.id.container, VersionSelectFragment.newInstance())
                ?.addToBackStack(null)
                ?.commit()
        }
    }

    private fun initObserver() {
        viewModel.getUcsiChipVersion().observe(viewLifecycleOwner) { setVersionInfo(it) }
        viewModel.getShowPleaseWait().observe(viewLifecycleOwner) { setPleaseWaitDialogState(it) }
        viewModel.getMessage().observe(viewLifecycleOwner) { setPleaseWaitDialogMessage(it) }
        viewModel.getMessageError().observe(viewLifecycleOwner) { setErrorMode(it) }
        // This observer and the button-enabled observer below both set the update button's
        // visibility, so the one that emits last decides it.
        viewModel.getUcsiFirmwareFileAvailable().observe(viewLifecycleOwner) { setFirmwareAvailableMode(it) }
        viewModel.getProgressValue().observe(viewLifecycleOwner) { setProgressValue(it) }
        viewModel.getProgressMax().observe(viewLifecycleOwner) { initProgressBar(it) }
        viewModel.getSelectedVersion().observe(viewLifecycleOwner) { setUcsiFirmwareVersion(it) }
        viewModel.getUcsiBootloaderVersion().observe(viewLifecycleOwner) { setBootloaderVersion(it) }
        viewModel.getBtnRunUpdateEnabled().observe(viewLifecycleOwner) { setUpdateFirmwareButtonVisibility(it) }
    }//initObserver
}

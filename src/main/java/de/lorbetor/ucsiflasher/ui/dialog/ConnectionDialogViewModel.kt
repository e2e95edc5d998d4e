/*
 * Holds the latest connection message as LiveData; setMessage assigns the value directly, so it
 * must run on the main thread.
 */
package de.lorbetor.ucsiflasher.ui.dialog

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ConnectionDialogViewModel(

) : ViewModel() {

    var message = MutableLiveData<String>()

    fun setMessage(msg: String) {
        message.value = msg
    }
}

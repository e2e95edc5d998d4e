/*
 * Empty ViewModel with no state or methods.
 */
package de.lorbetor.ucsiflasher.ui.changelog

import androidx.lifecycle.ViewModel

class ChangelogViewModel : ViewModel() {

}

/*
 * Creates the landscape organizer view model for a ViewModelProvider; one shared factory instance
 * serves every fragment.
 */
package yo.host.ui.landscape

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import bb.LandscapeOrganizerViewModel

class LandscapeOrganizerViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any other class fails with IllegalArgumentException naming it.
        require(modelClass == LandscapeOrganizerViewModel::class.java) { "Unknown view model " + modelClass.name }
        return modelClass.cast(LandscapeOrganizerViewModel())
    }

    companion object {
        val instance = LandscapeOrganizerViewModelFactory()
    }
}

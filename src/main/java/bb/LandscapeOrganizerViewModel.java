package bb;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import va.LandscapeResult;

/**
 * Carries the organizer's result from its fragment to the activity that hosts it.
 */
public class LandscapeOrganizerViewModel extends ViewModel {
    private final MutableLiveData<LandscapeResult> result = new MutableLiveData<>();

    public LiveData<LandscapeResult> getResult() {
        return result;
    }

    public void publish(LandscapeResult value) {
        // setValue must be called on the main thread. Observers get only the latest value.
        result.setValue(value);
    }
}

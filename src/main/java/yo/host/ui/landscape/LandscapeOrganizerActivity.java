/*
 * Hosts the landscape organizer fragment and turns the result it publishes into this activity's
 * own result. The activity binds to the fragment-scoped view model when a new fragment reports
 * ready, or in onCreateContent when a fragment already sits in the placeholder. When the result
 * LiveData emits, the result is written into an Intent, its code is mapped and the activity
 * finishes.
 */
package yo.host.ui.landscape;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import bb.LandscapeOrganizerViewModel;

import app.AppContainer;

import ib.BaseActivity;

import va.LandscapeResult;

import yo.app.R;

public class LandscapeOrganizerActivity extends BaseActivity<LandscapeOrganizerFragment> {
    private LandscapeOrganizerViewModel viewModel;

    public LandscapeOrganizerActivity() {
        super(AppContainer.geti().activityDependencies, R.id.fragment_placeholder);
    }

    /**
     * Maps 10 to RESULT_OK and 11 to RESULT_CANCELED; any other value, e.g. 5, passes through
     * unchanged.
     */
    private int mapResultCode(LandscapeResult result) {
        int code = result.resultCode;
        //change landscapeOrganizer internal resultCode to android Activity result code
        if (code == 10) {
            return RESULT_OK;
        } else if (code == 11) {
            return RESULT_CANCELED;
        } else {
            return code;
        }
    }

    private void onFragmentReady(Fragment fragment) {
        bindViewModel(fragment);
    }

    private void onResultReceived(LandscapeResult result) {
        deliverResult(result);
    }

    private void bindViewModel(Fragment fragment) {
        // The fragment is both ViewModel owner and lifecycle owner, so this is the view model kept
        // for that fragment, and results stop arriving once it is destroyed.
        viewModel = new ViewModelProvider(fragment, LandscapeOrganizerViewModelFactory.Companion.getInstance()).get(LandscapeOrganizerViewModel.class);
        viewModel.getResult().observe(fragment, it -> {
            onResultReceived(it);
        });
    }

    private void deliverResult(LandscapeResult result) {
        Intent intent = new Intent();
        result.putInto(intent);
        finishWithResult(mapResultCode(result), intent);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.landscape_organizer_activity);

        // A fragment already in the placeholder, e.g. one restored after recreation, is not the
        // instance that got a ready listener in createFragment, so binding happens here instead.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
        if (fragment != null) {
            bindViewModel(fragment);
        }
    }

    @Override
    protected LandscapeOrganizerFragment createFragment(Bundle savedInstanceState) {
        LandscapeOrganizerFragment fragment = new LandscapeOrganizerFragment();
        fragment.setArguments(getIntent().getExtras());
        fragment.readyListeners.add(it -> onFragmentReady(it));
        return fragment;
    }

    protected void finishWithResult(int resultCode, Intent intent) {
        setResult(resultCode, intent);
        finish();
    }
}

/*
 * Shows the landscape card fragment in R.id.fragment_container, passing the launching Intent's
 * extras on as its arguments; there is no other state or result handling.
 */
package yo.host.ui.landscape.card;

import android.os.Bundle;

import app.AppContainer;

import ib.BaseActivity;

import yo.app.R;

import z9.LandscapeCardFragment;

public final class LandscapeCardActivity extends BaseActivity<LandscapeCardFragment> {
    public LandscapeCardActivity() {
        super(AppContainer.geti().activityDependencies, R.id.fragment_container);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.landscape_card_activity);
    }

    @Override
    protected LandscapeCardFragment createFragment(Bundle savedInstanceState) {
        LandscapeCardFragment fragment = new LandscapeCardFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}

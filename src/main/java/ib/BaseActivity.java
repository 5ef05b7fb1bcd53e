package ib;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import lifecycle.HostListener;

/**
 * Base of the app's screens: creates the content, then puts the screen's fragment into its
 * container when none is there yet, and reports the activity callbacks to the host.
 */
public abstract class BaseActivity<F extends Fragment> extends AppCompatActivity {
    private final HostListener deps;
    private final int containerId;
    private boolean ready;

    public BaseActivity(HostListener deps) {
        // Container 0 means the activity never places a fragment.
        this(deps, 0);
    }

    public BaseActivity(HostListener deps, int containerId) {
        this.deps = deps;
        this.containerId = containerId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateContent(savedInstanceState);
        // Set after onCreateContent, so isReady() is false while the content is being built.
        ready = true;
        // After recreation the fragment manager restores the fragment itself. A screen that
        // finished while creating its content gets none.
        if (containerId != 0 && !isFinishing() && getSupportFragmentManager().findFragmentById(containerId) == null) {
            F fragment = createFragment(savedInstanceState);
            if (fragment != null) {
                // commitNow attaches the fragment before onCreate returns.
                getSupportFragmentManager().beginTransaction().add(containerId, fragment).commitNow();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume is reported to the host listener, not only the first one.
        deps.onActivityResumed();
    }

    @Override
    protected void onDestroy() {
        // Content is torn down while the activity is still alive, before the base onDestroy.
        onDestroyContent();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts like back.
        onBackPressed();
        return true;
    }

    protected void onCreateContent(Bundle savedInstanceState) {
    }

    protected F createFragment(Bundle savedInstanceState) {
        return null;
    }

    protected void onDestroyContent() {
    }

    public boolean isReady() {
        return ready;
    }
}

package ea;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

/**
 * Preference screen base: subclasses build their preferences in onCreatePreferences(Bundle) and
 * may register the fragment as change or click listener. Changes are accepted and clicks are
 * left to the preference unless a subclass says otherwise.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Final so subclasses build through the one-argument form; rootKey is ignored.
     */
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        onCreatePreferences(savedInstanceState);
    }

    /**
     * Called once for each creation of the preference screen, with the saved state or null.
     */
    protected abstract void onCreatePreferences(Bundle savedInstanceState);

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }
}

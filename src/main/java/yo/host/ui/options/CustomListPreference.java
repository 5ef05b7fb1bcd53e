package yo.host.ui.options;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

/**
 * The list preference of the debug screen; its entries are set in code.
 */
public class CustomListPreference extends ListPreference {
    /**
     * Used when the preference is inflated from XML.
     */
    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Used when the preference is created in code.
     */
    public CustomListPreference(Context context) {
        super(context);
    }
}

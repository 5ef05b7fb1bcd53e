/*
 * Builds a single TextView in code as the fragment's view, takes the landscape id from its
 * arguments and looks that id up in LandscapeInfoCollection.
 */
package z9;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import yo.lib.mp.model.landscape.LandscapeInfo;
import yo.lib.mp.model.landscape.LandscapeInfoCollection;

/**
 * Shows the landscape named by the "landscapeId" argument, marked when it is new.
 */
public class LandscapeCardFragment extends Fragment {
    public static final String ARG_LANDSCAPE_ID = "landscapeId";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(requireContext());
        Bundle args = getArguments();
        String id = args != null ? args.getString(ARG_LANDSCAPE_ID) : null;
        // Without arguments or an id the text stays empty; an id with no entry, or one that is not
        // new, shows the bare id, while a new landscape x shows "x (new)".
        if (id != null) {
            LandscapeInfo info = LandscapeInfoCollection.INSTANCE.get(id);
            view.setText(info != null && info.isNew() ? id + " (new)" : id);
        }
        return view;
    }
}

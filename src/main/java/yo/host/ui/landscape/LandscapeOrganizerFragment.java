/*
 * Builds a plain vertical list of buttons in code: one per landscape id in the collection and a
 * final Close button. Each click wraps the choice in a LandscapeResult, 10 with the id or 11 with
 * none, and hands it to the view model taken from the fragment's own store through the shared
 * factory. Ready listeners added before the view exists are called after it is created.
 */
package yo.host.ui.landscape;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import bb.LandscapeOrganizerViewModel;

import java.util.ArrayList;
import java.util.List;

import va.LandscapeResult;

import yo.lib.mp.model.landscape.LandscapeInfoCollection;

/**
 * Lists the known landscapes; choosing one, or closing, publishes the result through the view
 * model.
 */
public class LandscapeOrganizerFragment extends Fragment {
    public interface ReadyListener {
        void onReady(Fragment fragment);
    }

    /**
     * Told once, when the fragment's view is created.
     */
    public final List<ReadyListener> readyListeners = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Buttons follow the map's insertion order; the list is built once per view creation, so
        // landscapes added later appear only when the view is recreated.
        for (String id : LandscapeInfoCollection.INSTANCE.getMap().keySet()) {
            Button button = new Button(requireContext());
            button.setText(id);
            button.setOnClickListener(view -> publish(new LandscapeResult(10, id)));
            layout.addView(button);
        }
        Button close = new Button(requireContext());
        close.setText("Close");
        close.setOnClickListener(view -> publish(new LandscapeResult(11, null)));
        layout.addView(close);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is copied and cleared before the calls, so a listener that adds a listener
        // doesn't disturb the loop; the new one waits for the next view creation.
        List<ReadyListener> listeners = new ArrayList<>(readyListeners);
        readyListeners.clear();
        for (ReadyListener listener : listeners) {
            listener.onReady(this);
        }
    }

    private void publish(LandscapeResult result) {
        // Scoped to this fragment, so every click while it lives reaches the same view model; the
        // factory creates it on the first click.
        LandscapeOrganizerViewModel viewModel = new ViewModelProvider(this, LandscapeOrganizerViewModelFactory.Companion.getInstance()).get(LandscapeOrganizerViewModel.class);
        viewModel.publish(result);
    }
}

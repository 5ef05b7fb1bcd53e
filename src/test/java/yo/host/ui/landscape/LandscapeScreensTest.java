/*
 * Exercises the landscape organizer and card screens by building their activities with Robolectric
 * and reading the views their fragments render. A choice reaches the activity in two ways: a click
 * on a list row, or a LandscapeResult published through the organizer's view model. Either way the
 * activity finishes with a result code and a "landscapeId" extra, which the tests read from the
 * activity's shadow. Landscapes come from the shared LandscapeInfoCollection, which the base class
 * clears after each test.
 */
package yo.host.ui.landscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import bb.LandscapeOrganizerViewModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import va.LandscapeResult;

import yo.app.AppTestBase;
import yo.app.R;
import yo.host.ui.landscape.card.LandscapeCardActivity;
import yo.lib.mp.model.landscape.LandscapeInfo;
import yo.lib.mp.model.landscape.LandscapeInfoCollection;

import z9.LandscapeCardFragment;

public class LandscapeScreensTest extends AppTestBase {
    /**
     * Looks up a fragment by container id in the support fragment manager; an activity that is not
     * a FragmentActivity fails the cast.
     */
    private static Fragment fragment(Activity activity, int id) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * The organizer fragment's root view is itself the list, so its rows are the direct children.
     */
    private static ViewGroup organizer(Activity activity) {
        return (ViewGroup) fragment(activity, R.id.fragment_placeholder).getView();
    }

    @Test
    public void organizerFinishesWithChosenLandscape() {
        started();
        LandscapeInfoCollection.INSTANCE.put(new LandscapeInfo("a"));
        LandscapeInfoCollection.INSTANCE.put(new LandscapeInfo("b"));
        LandscapeOrganizerActivity activity = Robolectric.buildActivity(LandscapeOrganizerActivity.class).setup().get();
        ViewGroup list = organizer(activity);
        // In both organizer tests the row count is the number of stored landscapes plus one. Here,
        // with a and b stored, the row at index 1 reads "b" and the last row reads "Close".
        assertEquals(3, list.getChildCount());
        assertEquals("b", ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals("Close", ((TextView) list.getChildAt(2)).getText().toString());

        // Clicking the "b" row finishes the activity with RESULT_OK and "b" as the landscapeId
        // extra.
        list.getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("b", shadowOf(activity).getResultIntent().getStringExtra("landscapeId"));
    }

    @Test
    public void organizerMapsResultCodesAndRebindsAfterRecreation() {
        started();
        ActivityController<LandscapeOrganizerActivity> controller = Robolectric.buildActivity(LandscapeOrganizerActivity.class).setup();
        // After recreation the controller holds a new activity; the list is read from it to show
        // that the recreated fragment still reacts to clicks.
        controller.recreate();
        Activity activity = controller.get();
        ViewGroup list = organizer(activity);
        assertEquals(1, list.getChildCount());
        // With no landscapes stored, the only row is Close; it finishes with RESULT_CANCELED and a
        // result intent that has no extras.
        list.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent().getExtras());

        activity = Robolectric.buildActivity(LandscapeOrganizerActivity.class).setup().get();
        // The view model is taken with the fragment as owner and the shared factory instance, so
        // it is the same one the screen observes; its code 3 becomes the activity's result code
        // and "c" the id.
        new ViewModelProvider(fragment(activity, R.id.fragment_placeholder), LandscapeOrganizerViewModelFactory.Companion.getInstance())
            .get(LandscapeOrganizerViewModel.class).publish(new LandscapeResult(3, "c"));
        assertTrue(activity.isFinishing());
        assertEquals(3, shadowOf(activity).getResultCode());
        assertEquals("c", shadowOf(activity).getResultIntent().getStringExtra("landscapeId"));
    }

    @Test
    public void cardShowsLandscapeOfItsExtras() {
        started();
        LandscapeInfo info = new LandscapeInfo("a");
        // Marking the info as new is what turns the card text into "a (new)".
        info.setNew(true);
        LandscapeInfoCollection.INSTANCE.put(info);
        // The card activity passes its landscape id extra into the fragment's arguments, as the
        // next assertion checks.
        Intent intent = new Intent().putExtra(LandscapeCardFragment.ARG_LANDSCAPE_ID, "a");
        Activity activity = Robolectric.buildActivity(LandscapeCardActivity.class, intent).setup().get();
        Fragment card = fragment(activity, R.id.fragment_container);
        assertEquals("a", card.getArguments().getString(LandscapeCardFragment.ARG_LANDSCAPE_ID));
        assertEquals("a (new)", ((TextView) card.getView()).getText().toString());
    }
}

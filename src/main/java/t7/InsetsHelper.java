/*
 * Pads a view by the system bar insets on top of its own padding.
 */
package t7;

import android.app.Activity;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class InsetsHelper {
    /**
     * Keeps the view's content clear of the system bars by adding their insets to its padding.
     */
    public static void applyInsets(Activity activity, View view) {
        // The padding is read once, before the listener is set, so each insets pass adds the bars
        // to the original padding rather than to the last result; e.g. 8 px top padding and a 24
        // px status bar give 32 px on every pass.
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(left + bars.left, top + bars.top, right + bars.right, bottom + bars.bottom);
            // Returning the insets unconsumed lets child views still receive them.
            return insets;
        });
        // Asks for an insets pass now, so the listener runs even if the window already dispatched
        // its insets.
        ViewCompat.requestApplyInsets(view);
    }
}

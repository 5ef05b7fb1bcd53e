/*
 * Builds its content in code rather than from a layout: a vertical LinearLayout holding a title
 * TextView at 16 sp above a summary TextView in default style. setTitle and setSummary only
 * replace the text of those two views.
 */
package yo.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A clickable row showing a property's title above its value.
 */
public class PropertyView extends LinearLayout {
    private final TextView titleView;
    private final TextView summaryView;

    public PropertyView(Context context) {
        // Passing null attributes lets the code-only constructor share the one setup path.
        this(context, null);
    }

    public PropertyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(16);
        addView(titleView);
        summaryView = new TextView(context);
        addView(summaryView);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setSummary(CharSequence summary) {
        summaryView.setText(summary);
    }
}

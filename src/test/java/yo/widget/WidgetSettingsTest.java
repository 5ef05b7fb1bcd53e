/*
 * Exercises `WidgetSettings`: default theme and icon set under day and night qualifiers, a JSON
 * round trip, batched change notification and clone independence. The helper serializes settings
 * to a string so that two objects compare by their saved form.
 */
package yo.widget;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import vg.LocationRecord;
import yo.app.AppTestBase;
import yo.widget.WidgetSettings.WidgetTheme;

public class WidgetSettingsTest extends AppTestBase {
    private static String json(WidgetSettings settings) throws Exception {
        JSONObject json = new JSONObject();
        settings.saveToJson(json);
        return json.toString();
    }

    @Test
    public void recordsRoundTripFlushOnceAndCloneApart() throws Exception {
        WidgetSettings settings = new WidgetSettings(), loaded = new WidgetSettings();
        assertEquals(WidgetTheme.THEME_DEVICE, settings.theme);
        // With no icon set stored, resolution follows the device mode: "color" by day, "shape"
        // once the night qualifier is added.
        assertEquals("color", settings.resolveIconSet(app()));
        RuntimeEnvironment.setQualifiers("+night");
        assertEquals("shape", settings.resolveIconSet(app()));

        settings.loadFromJson(new JSONObject("{'theme':2,'textColor':5,'backgroundAlpha':0.7,"
                + "'iconSet':'color','roundedCorners':false,'widget':[{'id':3,'locationId':'gn:4'}]}"));
        // An explicit iconSet of "color" wins even though the night qualifier is still set.
        assertEquals("color", settings.resolveIconSet(app()));
        loaded.loadFromJson(new JSONObject(json(settings)));
        // Theme value 2 in the JSON reads back as `THEME_CUSTOM`.
        assertEquals(WidgetTheme.THEME_CUSTOM, loaded.theme);
        assertEquals("gn:4", loaded.getInfo(3).getLocationId());
        // Identical saved strings show that no field is lost or altered on the round trip.
        assertEquals(json(settings), json(loaded));

        int[] count = {0};
        settings.changeNotifier.add(e -> count[0]++);
        settings.addInfo(new LocationRecord(8, "#home"));
        settings.removeInfo(3);
        // One add and one remove yield a single notification on the first flush; the second has
        // nothing pending, so the count stays 1.
        settings.flushChanges();
        settings.flushChanges();
        assertEquals(1, count[0]);

        WidgetSettings clone = (WidgetSettings) settings.clone();
        assertEquals(json(settings), json(clone));
        clone.addInfo(new LocationRecord(9, "gn:9"));
        // Adding to the clone leaves the original's infos unchanged: it still holds one, after
        // adding one and removing id 3.
        assertNull(settings.getInfo(9));
        assertEquals(1, settings.getWidgetInfos().size());
    }
}

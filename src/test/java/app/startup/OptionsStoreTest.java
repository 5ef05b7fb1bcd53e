/*
 * Checks that the options file is loaded on start and saved back across restarts. restart sets
 * unit systems, weather providers and licence to plain defaults in memory and starts the app
 * again, so every value asserted after it must come from the file. The first test begins from a
 * handwritten single-quoted file, changes units, widgets and providers, saves and restarts; the
 * second saves widget changes through flushChanges alone.
 */
package app.startup;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import kotlinx.serialization.json.JsonObject;

import org.junit.Test;

import units.UnitSystems;
import vg.LocationRecord;
import yo.app.App;
import yo.app.AppTestBase;
import yo.lib.mp.model.LicenseManager;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.options.OptionsTest;
import yo.lib.mp.model.weather.WeatherManager;
import yo.widget.WidgetSettings;

public class OptionsStoreTest extends AppTestBase {
    private final UnitSystems units = UnitSystems.INSTANCE;
    private final WeatherManager weather = WeatherManager.INSTANCE;
    private final LicenseManager license = YoModel.INSTANCE.getLicenseManager();

    private WidgetSettings restart() throws Exception {
        // The reset comes first, or values left in memory would hide a load that read nothing.
        units.select("metric");
        units.get("custom").getUnits().putAll(units.getMETRIC());
        weather.readJson(new JsonObject(Map.of()));
        license.readJson(new JsonObject(Map.of()));
        resetStart();
        app().onCreate();
        return started().getModel().getWidgets();
    }

    @Test
    public void storedStateLoadsAndSavesAcrossStarts() throws Exception {
        File file = new File(app().getFilesDir(), App.OPTIONS_FILE);
        try {
            // The file selects custom units with temperature f, holds widget 7 at gn:8 and sets a
            // trial licence.
            Files.writeString(file.toPath(), "{'unitSystem':{'selected':'custom','customUnitSystem':{'temperature':'f'}},"
                    + "'widgets':{'widget':[{'id':7,'locationId':'gn:8'}]},"
                    + "'license':{'trial':true}}");
            WidgetSettings widgets = restart();
            units.getSelected().getUnits().put("wind", "kmh");
            widgets.addInfo(new LocationRecord(9, "#home"));
            weather.setProviders("c2", "f2");
            OptionsTest.saved();

            widgets = restart();
            assertEquals("f", units.getSelected().getUnits().get("temperature"));
            assertEquals("kmh", units.getSelected().getUnits().get("wind"));
            // Widget 7 from the file plus widget 9 added later make two.
            assertEquals(2, widgets.getWidgetInfos().size());
            assertEquals("f2", weather.getForecastProviderId());
            assertTrue(license.isTrial());
        } finally {
            // Deleting the file and restarting brings the stores back to defaults for later tests.
            file.delete();
            restart();
            units.select(units.getDefaultId());
        }
    }

    @Test
    public void widgetChangesAreSavedOnTheirOwn() throws Exception {
        WidgetSettings widgets = started().getModel().getWidgets();
        widgets.addInfo(new LocationRecord(4, "#home"));
        widgets.addInfo(new LocationRecord(5, "gn:5"));
        widgets.flushChanges();
        // flushChanges alone puts both widgets in the saved document, and the restart below reads
        // widget 5 back from it.
        assertEquals(2, OptionsTest.saved().getJSONObject("widgets").getJSONArray("widget").length());
        resetStart();
        app().onCreate();
        assertEquals("gn:5", started().getModel().getWidgets().getInfo(5).getLocationId());
    }
}

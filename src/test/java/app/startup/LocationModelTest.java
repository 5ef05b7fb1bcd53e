/*
 * Checks two LocationModel duties: purgeUnusedLocations keeps only locations something refers to,
 * and putting a location with a LocationInfoDelta updates the landscapes the delta names. The
 * purge test refers to one location each from recents, the geo location, a widget, the IP
 * location, the fixed home and a named location's server city, and expects 2640729 to stay too. A
 * restart with an unknown fixed home resets it to gn:2640729.
 */
package app.startup;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Set;

import org.junit.Test;

import vg.LocationRecord;
import yo.app.AppTestBase;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.landscape.*;
import yo.lib.mp.model.location.*;
import yo.lib.mp.model.location.LocationInfoDelta.LandscapeItem;
import yo.lib.mp.model.options.Options;

public class LocationModelTest extends AppTestBase {
    private final LocationInfoCollection locations = LocationInfoCollection.INSTANCE;

    @Test
    public void purgeKeepsReferencedHomeAndOxford() throws Exception {
        LocationModel model = started().getModel();
        LocationManager manager = YoModel.INSTANCE.getLocationManager();
        // Adds ids 100 to 107; the map keys leave out the gn: prefix that the LocationInfo ids
        // carry.
        for (int id = 100; id <= 107; id++) locations.getMap().put("" + id, new LocationInfo("gn:" + id));
        // Clearing the name of 2640729 shows it is kept without one; 104 keeps its name and points
        // at server city 105.
        locations.getOrNull("2640729").setName(null);
        locations.getOrNull("104").setName("Named");
        locations.getOrNull("104").getServerInfo().setCityId("105");
        try {
            manager.getRecentLocations().add("gn:101");
            manager.getGeoLocationInfo().setLocationId("gn:102");
            model.getWidgets().addInfo(new LocationRecord(1, "gn:103"));
            manager.setIpLocationInfo(new GeoLocationInfo("106"));
            manager.setFixedHomeId("gn:107");
            model.purgeUnusedLocations();
            // Of the added ids only 100, which nothing refers to, is dropped.
            assertEquals(Set.of("2640729", "101", "102", "103", "104", "105", "106", "107"), locations.getMap().keySet());

            resetStart();
            manager.setFixedHomeId("gn:999");
            app().onCreate();
            started();
            // gn:999, set as fixed home before the restart, comes back as the default gn:2640729.
            assertEquals("gn:2640729", manager.getFixedHomeId());
        } finally {
            // The manager is shared, so every reference set above is undone for later tests.
            manager.getRecentLocations().clear();
            manager.getGeoLocationInfo().setLocationId(null);
            manager.setIpLocationInfo(null);
            manager.setFixedHomeId(null);
        }
    }

    @Test
    public void locationDeltaMarksLandscapes() throws Exception {
        started();
        String url = LandscapeServer.url;
        LandscapeInfo a = new LandscapeInfo(url + "a"), c = new LandscapeInfo(url + "c");
        for (LandscapeInfo info : List.of(a, c)) {
            info.setNotified(true);
            LandscapeInfoCollection.INSTANCE.put(info);
        }
        // a is in the collection and arrives new, b is not in the collection and asks for a
        // reload; c, below, arrives new for a location that is not home.
        LandscapeItem fresh = new LandscapeItem("a", true, false), reload = new LandscapeItem("b", false, true);
        locations.put(new LocationInfo("gn:2640729"), new LocationInfoDelta("gn:2640729", List.of(fresh, reload)));
        locations.put(new LocationInfo("gn:5"), new LocationInfoDelta("gn:5", List.of(new LandscapeItem("c", true, false))));

        // For the home location a becomes new and loses its notified mark, and the item's isNew is
        // cleared once applied.
        assertTrue(a.isNew() && !a.isNotified() && !fresh.isNew());
        // For gn:5, c becomes new but keeps its notified mark.
        assertTrue(c.isNew() && c.isNotified());
        // b's reload request is cleared from the item and stored as redownloadPending under its
        // full url in the landscapeInfos node.
        assertFalse(reload.isReloadRequired());
        assertTrue(Options.getRead().getJson().getJSONObject("landscapeInfos").getJSONObject(url + "b")
                .getBoolean("redownloadPending"));
    }
}

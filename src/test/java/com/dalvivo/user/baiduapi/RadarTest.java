/*
 * Checks the three radar marker managers against the BaiduMap of a MapView that setUp creates
 * fresh for each test, so every test starts with an empty marker list. Each test adds markers,
 * runs animation by advancing the main Looper's clock with frames, and compares icons by identity:
 * a new descriptor after idling means a frame was drawn, and the same one means none was.
 * Recycling shows as the old descriptor's getBitmap returning null. byZ reaches DidiRadarManager's
 * markers through the map by z-index. The last test uses native graphics, where drawing onto a
 * recycled bitmap fails as it would on a device.
 */
package com.dalvivo.user.baiduapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.dalvivo.user.R;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The radar managers' rules (calls for other code: RadarMarkerManager, BigRadarMarkerManager, DidiRadarManager). */
@RunWith(RobolectricTestRunner.class)
public class RadarTest {
    /**
     * The two points differ in latitude, so the later checks compare latitude alone to tell which
     * point a marker ended up at.
     */
    private static final LatLng A = new LatLng(28.2282, 112.9388), B = new LatLng(28.2305, 112.9412);
    private BaiduMap map;

    @Before
    public void setUp() {
        // A new MapView per test keeps markers and running animations from one test out of the
        // next.
        map = new MapView(RuntimeEnvironment.getApplication()).getMap();
    }

    /** RadarMarkerManager: radar markers pulse and follow the radar-only show/hide; normal markers are left alone; remove/clear. */
    @Test
    public void radarMarkerManagerActsOnRadarMarkersOnly() {
        RadarMarkerManager m = new RadarMarkerManager(RuntimeEnvironment.getApplication(), map);
        m.addRadarMarker(new RadarMarkerManager.RadarMarker("r", A, "radar"));
        BitmapDescriptor pin = BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        m.addNormalMarker(new RadarMarkerManager.RadarMarker("n", B, "pin"), pin);
        Marker radar = m.getBaiduMarker("r"), normal = m.getBaiduMarker("n");
        // The map lists markers in the order they were added, so the radar marker comes first and
        // the normal marker second.
        assertEquals(List.of(radar, normal), map.getMarkers());

        // Hiding all radar markers must leave the normal pin visible, because that call acts on
        // radar markers only.
        m.hideAllRadarMarkers();
        assertFalse(radar.isVisible());
        assertTrue(normal.isVisible());
        m.showAllRadarMarkers();
        assertTrue(radar.isVisible());

        // The icon is captured before the animation starts, so the identity check after 500 ms
        // proves that a redraw happened.
        BitmapDescriptor first = radar.getIcon();
        m.startRadarAnimation();
        frames(500);
        assertNotSame(first, radar.getIcon());
        // After a frame replaces the icon, the manager recycles the old frame's bitmap, so the old
        // descriptor's bitmap reads as null.
        assertNull("the replaced frame is recycled", first.getBitmap());
        // The animation never touches normal markers, so the caller's pin descriptor is still the
        // one in use.
        assertSame(pin, normal.getIcon());

        // A hidden radar marker is skipped by the animation, so its icon stays identical through
        // another 500 ms.
        m.hideMarker("r");
        BitmapDescriptor hidden = radar.getIcon();
        frames(500);
        assertSame("a hidden radar is not redrawn", hidden, radar.getIcon());
        m.showByType(0);
        assertFalse(radar.isVisible());
        assertTrue(normal.isVisible());

        // Removing the normal marker also recycles the pin the caller passed in, so the manager
        // takes ownership of that descriptor once it is added.
        m.removeMarker("n");
        assertEquals(List.of(radar), map.getMarkers());
        assertNull(pin.getBitmap());
        // clearAll both stops the animation and empties the map and the manager's own count.
        m.clearAll();
        assertFalse(m.isRadarRunning());
        assertTrue(map.getMarkers().isEmpty());
        assertEquals(0, m.getMarkerCount());
    }

    /** BigRadarMarkerManager: visible markers get new frames, hidden ones keep theirs; show/hide/toggle; clearAll. */
    @Test
    public void bigRadarAnimatesVisibleMarkers() {
        BigRadarMarkerManager m = new BigRadarMarkerManager(RuntimeEnvironment.getApplication(), map);
        BigRadarMarkerManager.RadarMarker a = new BigRadarMarkerManager.RadarMarker("a", A, "a");
        BigRadarMarkerManager.RadarMarker b = new BigRadarMarkerManager.RadarMarker("b", B, "b");
        m.addRadarMarker(a);
        m.addRadarMarker(b);
        assertEquals(List.of(a.baiduMarker, b.baiduMarker), map.getMarkers());
        // The first frame is drawn as an 800-pixel-wide bitmap before any animation starts.
        assertEquals(800, a.baiduMarker.getIcon().getBitmap().getWidth());

        // Marker b is hidden before the animation starts, so only a should get new frames.
        m.hideMarker("b");
        BitmapDescriptor aFirst = a.baiduMarker.getIcon(), bFirst = b.baiduMarker.getIcon();
        m.startRadarAnimation();
        frames(300);
        assertNotSame(aFirst, a.baiduMarker.getIcon());
        assertSame(bFirst, b.baiduMarker.getIcon());

        // Toggling a hidden marker shows it.
        m.toggleMarker("b");
        assertTrue(b.baiduMarker.isVisible());
        m.hideAll();
        assertFalse(a.baiduMarker.isVisible() || b.baiduMarker.isVisible());
        m.showAll();
        assertTrue(a.baiduMarker.isVisible() && b.baiduMarker.isVisible());

        // currentIcon is the latest frame the manager drew for a, and clearAll must recycle it.
        BitmapDescriptor last = a.currentIcon;
        m.clearAll();
        assertFalse(m.isRunning());
        assertTrue(map.getMarkers().isEmpty());
        assertNull(last.getBitmap());
    }

    /** DidiRadarManager: one pulse marker and one scan marker, both animated; cars shown/hidden, a car tap highlights it; clearAll. */
    @Test
    public void didiRadarDrawsUserScanAndCars() {
        DidiRadarManager m = new DidiRadarManager(RuntimeEnvironment.getApplication(), map);
        // Calling setUserLocation and addScanRadar twice moves the existing markers instead of
        // adding new ones. The map ends with exactly 2 markers, both at B, even though the second
        // user call passes 0 as the drawable.
        m.setUserLocation(A, R.drawable.maotou);
        m.setUserLocation(B, 0);
        m.addScanRadar(A);
        m.addScanRadar(B);
        // The user pulse sits at z-index 200, the scan at 50 and cars at 100, and the test tells
        // the markers apart by those values.
        Marker user = byZ(200), scan = byZ(50);
        assertEquals(2, map.getMarkers().size());
        assertEquals(B.latitude, user.getPosition().latitude, 0);
        assertEquals(B.latitude, scan.getPosition().latitude, 0);

        BitmapDescriptor pulse = user.getIcon(), sweep = scan.getIcon();
        frames(300);
        assertNotSame(pulse, user.getIcon());
        assertNotSame(sweep, scan.getIcon());
        // After stopAll, the icon captured next must survive another 300 ms unchanged, so no
        // animation is still posting frames.
        m.stopAll();
        pulse = user.getIcon();
        frames(300);
        assertSame(pulse, user.getIcon());

        DidiRadarManager.CarInfo c1 = new DidiRadarManager.CarInfo("c1", A, "张师傅"), c2 = new DidiRadarManager.CarInfo("c2", B, "李师傅");
        // A car's direction of 90 becomes its marker's rotation. cars keeps map order, so index 0
        // is c1 and index 1 is c2.
        c1.direction = 90;
        m.addCar(c1, 0);
        m.addCar(c2, 0);
        List<Marker> cars = new ArrayList<>();
        for (Marker k : map.getMarkers()) if (k.getZIndex() == 100) cars.add(k);
        assertEquals(2, m.getCarCount());
        assertEquals(90f, cars.get(0).getRotate(), 0);

        AtomicReference<DidiRadarManager.CarInfo> tapped = new AtomicReference<>();
        m.setOnCarClickListener(tapped::set);
        // A car tap is consumed and returns true, passes its CarInfo to the listener and scales
        // that car to 1.3. Tapping another car resets the first one to 1.0. The user marker is not
        // consumed, so the click returns false.
        assertTrue(map.performMarkerClick(cars.get(1)));
        assertSame(c2, tapped.get());
        assertEquals(1.3f, cars.get(1).getScale(), 0);
        assertTrue(map.performMarkerClick(cars.get(0)));
        assertEquals(1.0f, cars.get(1).getScale(), 0);
        assertFalse("the user marker is not a car", map.performMarkerClick(user));

        m.hideAllCars();
        assertFalse(cars.get(0).isVisible() || cars.get(1).isVisible());
        // showCar reveals only the named car, and the other car stays hidden.
        m.showCar("c2");
        assertTrue(cars.get(1).isVisible());
        assertFalse(cars.get(0).isVisible());

        // clearAll recycles car icons as well as removing the markers.
        BitmapDescriptor carIcon = cars.get(0).getIcon();
        m.clearAll();
        assertTrue(map.getMarkers().isEmpty());
        assertEquals(0, m.getCarCount());
        assertNull(carIcon.getBitmap());
    }

    /** A car or radar added again under its id moves, not doubles; after clearAll the managers draw again (it threw). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a recycled bitmap throws as on a device
    public void markersReplacedByIdAndDrawnAfterClearAll() {
        DidiRadarManager m = new DidiRadarManager(RuntimeEnvironment.getApplication(), map);
        // Adding the same car id twice keeps one marker and moves it to B.
        m.addCar(new DidiRadarManager.CarInfo("c1", A, "张师傅"), 0);
        m.addCar(new DidiRadarManager.CarInfo("c1", B, "张师傅"), 0);
        assertEquals(1, map.getMarkers().size());
        assertEquals(B.latitude, map.getMarkers().get(0).getPosition().latitude, 0);
        // The user marker drawn after clearAll must animate for 300 ms without failing on the
        // bitmaps that clearAll recycled, and it must be the only marker left.
        m.setUserLocation(A, 0);
        m.clearAll();
        m.setUserLocation(B, 0);
        frames(300);
        assertEquals(List.of(byZ(200)), map.getMarkers());
        m.clearAll();

        BigRadarMarkerManager big = new BigRadarMarkerManager(RuntimeEnvironment.getApplication(), map);
        big.addRadarMarker(new BigRadarMarkerManager.RadarMarker("a", A, "a"));
        big.clearAll();
        // After clearAll, id "a" is added at A and then again at B, and only the second
        // RadarMarker's marker remains on the map.
        BigRadarMarkerManager.RadarMarker moved = new BigRadarMarkerManager.RadarMarker("a", B, "a");
        big.addRadarMarker(new BigRadarMarkerManager.RadarMarker("a", A, "a"));
        big.addRadarMarker(moved);
        assertEquals(List.of(moved.baiduMarker), map.getMarkers());
        big.clearAll();

        RadarMarkerManager radar = new RadarMarkerManager(RuntimeEnvironment.getApplication(), map);
        radar.addRadarMarker(new RadarMarkerManager.RadarMarker("r", A, "radar"));
        // RadarMarkerManager also replaces a radar marker that is added under an existing id.
        radar.addRadarMarker(new RadarMarkerManager.RadarMarker("r", B, "radar"));
        assertEquals(List.of(radar.getBaiduMarker("r")), map.getMarkers());
    }

    /**
     * Returns the last marker with the given z-index, or null if no marker has it.
     */
    private Marker byZ(int z) {
        Marker found = null;
        for (Marker k : map.getMarkers()) if (k.getZIndex() == z) found = k;
        return found;
    }

    /**
     * Advances the main Looper's clock by millis and runs every posted callback due within that
     * time, which is how animation frames and delayed work run in these tests.
     */
    private static void frames(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

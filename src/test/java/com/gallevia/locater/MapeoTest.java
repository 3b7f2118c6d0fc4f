/*
 * Drives the map screen in its three launch modes through Robolectric: view and search, showing
 * every saved place, and following or correcting one place. Each test grants location, switches
 * off three help dialogs, builds the screen from an intent and then acts on the map's listeners,
 * read by reflection, or on its views. Results are checked in the database rows, the started
 * intents, the shared preferences, toasts and dialogs. GeocoderPrueba supplies addresses for the
 * search and long-press tests.
 */
package com.gallevia.locater;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderPrueba.class)
public class MapeoTest {
    /**
     * The same Settings preferences the screen reads, so a test can preset or inspect them.
     */
    private SharedPreferences sp;

    @Before
    public void preparar() {
        // Without fine location the screen would wait for a permission answer, as
        // sinPermisoLaUbicacionEsperaAlPermiso shows.
        Prueba.permisos(ACCESS_FINE_LOCATION);
        sp = RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // These help dialogs would otherwise open on launch and become the latest dialog,
        // confusing tests that answer dialogs; commit writes them before the screen reads them.
        sp.edit().putBoolean("infoDrag", false).putBoolean("infoDir", false).putBoolean("infoAuto", false).commit();
    }

    /**
     * setClass keeps any extras the caller already put, such as a place's coordinates and id, and
     * adds the three mode flags.
     */
    private ActivityController<Mapeo> lanzar(boolean ver, boolean verTodo, boolean seguimiento, Intent i) {
        i.setClass(RuntimeEnvironment.getApplication(), Mapeo.class)
                .putExtra("ver", ver).putExtra("verTodo", verTodo).putExtra("seguimiento", seguimiento);
        // setup() runs create, start, resume and visible, so the map and its listeners exist on
        // return.
        return Robolectric.buildActivity(Mapeo.class, i).setup();
    }

    private Mapeo abrir(boolean ver, boolean verTodo, boolean seguimiento, Intent i) {
        return lanzar(ver, verTodo, seguimiento, i).get();
    }

    private static boolean miUbicacion(Mapeo m) {
        // Reads whether the my-location layer is on, straight from the map object's field, since
        // the test has no other view of it.
        return ReflectionHelpers.getField(Prueba.mapa(m), "myLocationEnabled");
    }

    private Intent lugar(double lat, double lon) {
        // The extras of one saved place; adding an id makes the screen edit that row, while
        // leaving it out is used for plain following.
        return new Intent().putExtra("latitud", lat).putExtra("longitud", lon).putExtra("descripcion", "Coche").putExtra("icono", 2);
    }

    private static List<Marker> marcas(GoogleMap mapa) {
        return ReflectionHelpers.getField(mapa, "markers");
    }

    /**
     * Sends only the key-down half of Back, which is enough for the screen to save and leave in
     * the tests below.
     */
    private static void atras(Mapeo m) {
        m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void arrastrarLaMarcaCorrigeLaPosicion() {
        // The row must exist before launch so that a confirmed drag has something to update.
        long id = Prueba.fila("Coche", 2, 40.0, -3.0, null);
        Mapeo m = abrir(false, false, false, lugar(40.0, -3.0).putExtra("id", id));
        GoogleMap mapa = Prueba.mapa(m);
        Marker marca = marcas(mapa).get(0);
        GoogleMap.OnMarkerDragListener arrastre = ReflectionHelpers.getField(mapa, "markerDragListener");

        // Moving the marker alone changes nothing; the drag-end listener is what asks for
        // confirmation.
        marca.setPosition(new LatLng(40.001, -3.002));
        arrastre.onMarkerDragEnd(marca);
        // Column 2 holds latitude and column 3 longitude in the rows Prueba.filas returns.
        Prueba.responder(AlertDialog.BUTTON_POSITIVE);
        assertEquals(40.001, Prueba.filas().getDouble(2), 0);
        assertEquals(-3.002, Prueba.filas().getDouble(3), 0);

        marca.setPosition(new LatLng(41.0, -4.0));
        arrastre.onMarkerDragEnd(marca);
        // Refusing puts the marker back at the place given at launch, and the row keeps the last
        // confirmed values.
        Prueba.responder(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(new LatLng(40.0, -3.0), marca.getPosition());
        assertEquals(40.001, Prueba.filas().getDouble(2), 0);
    }

    @Test
    public void seguirUnaPosicion() {
        // Altitude display is turned on before launch, so the alt view starts visible.
        sp.edit().putBoolean("Altura", true).commit();
        Mapeo m = abrir(false, false, true, lugar(40.0, -3.0));
        TextView dist = (TextView) m.findViewById(R.id.dist);
        TextView alt = (TextView) m.findViewById(R.id.alt);
        assertEquals(View.VISIBLE, alt.getVisibility());

        Prueba.fijo(40.003, -3.0, 5f, 650);
        float[] metros = new float[1];
        Location.distanceBetween(40.003, -3.0, 40.0, -3.0, metros);
        // 0.003 degrees of latitude is about 333 m, under a kilometre, so the distance is shown in
        // whole metres.
        assertEquals("\u25B7" + (long) metros[0] + " m", dist.getText().toString());
        assertEquals("Alt:\n 650 m", alt.getText().toString());

        Prueba.fijo(40.1, -3.0, 5f, 0);
        Location.distanceBetween(40.1, -3.0, 40.0, -3.0, metros);
        // 0.1 degrees is about 11 km, so the distance switches to kilometres with two decimals in
        // the default locale.
        assertEquals("\u25B7" + String.format("%.2f", metros[0] / 1000) + " km", dist.getText().toString());
        assertEquals("Alt:\n -", alt.getText().toString());

        m.findViewById(R.id.naveg).performClick();
        // Locale.ENGLISH keeps a dot as the decimal separator in the expected link, so it matches
        // whatever the device locale is.
        assertEquals(String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f", 40.1, -3.0, 40.0, -3.0),
                shadowOf(m).getNextStartedActivity().getDataString());

        Button auto = (Button) m.findViewById(R.id.botonAuto);
        // The button cycles SEMI, AUTO, MANU and back to SEMI; the fourth click moves it on once
        // more, so the mode saved on Back is AUTO's, not the starting SEMI's.
        assertEquals("SEMI", auto.getText().toString());
        auto.performClick();
        assertEquals("AUTO", auto.getText().toString());
        auto.performClick();
        assertEquals("MANU", auto.getText().toString());
        auto.performClick();
        assertEquals("SEMI", auto.getText().toString());
        auto.performClick();

        m.findViewById(R.id.mapH).performClick();
        // The hybrid button is checked on the map object itself, and its choice is persisted as
        // mapaH on Back.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, (int) ReflectionHelpers.getField(Prueba.mapa(m), "mapType"));
        atras(m);
        assertEquals(2, sp.getInt("modo", 0));
        assertTrue(sp.getBoolean("mapaH", false));
        // Back from this screen returns to the main menu by starting it.
        assertEquals(MainActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trasUnaPausaSigueYAlPararSueltaElSensor() {
        ActivityController<Mapeo> control = lanzar(false, false, true, lugar(40.0, -3.0));
        Mapeo m = control.get();
        // A pause and resume before any fix checks that location updates are asked for again; the
        // navigate button turns on only when a fix arrives.
        control.pause().resume();
        Prueba.fijo(40.003, -3.0, 5f, 0);
        assertTrue(m.findViewById(R.id.naveg).isEnabled());

        SensorManager sensores = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        control.pause().stop();
        // The sensor listener is released on stop and registered again after restart and resume.
        assertFalse(shadowOf(sensores).hasListener(m));
        control.restart().resume();
        assertTrue(shadowOf(sensores).hasListener(m));
    }

    @Test
    public void sinPermisoLaUbicacionEsperaAlPermiso() {
        // Denied before either launch, so neither the view mode nor the follow mode may turn on
        // the my-location layer.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ACCESS_FINE_LOCATION);
        assertFalse(miUbicacion(abrir(true, false, false, new Intent())));
        ActivityController<Mapeo> control = lanzar(false, false, true, lugar(40.0, -3.0));
        Mapeo m = control.get();
        assertFalse(miUbicacion(m));

        // The permission prompt pauses the screen, which resumes after the answer.
        control.pause();
        Prueba.permisos(ACCESS_FINE_LOCATION);
        // Request code 1 with fine granted and coarse denied is enough for the screen to enable
        // location.
        m.onRequestPermissionsResult(1, new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        control.resume();
        assertTrue(miUbicacion(m));
        Prueba.fijo(40.003, -3.0, 5f, 0);
        assertTrue(m.findViewById(R.id.naveg).isEnabled());
    }

    @Test
    public void todasLasPosicionesEnElMapa() {
        // The second row has a photo path and the first has none, which drives the photo button
        // check below.
        Prueba.fila("Casa", 1, 40.0, -3.0, null);
        Prueba.fila("Hotel", 7, 41.0, 2.0, "/sdcard/hotel.jpg");
        Mapeo m = abrir(true, true, false, new Intent());
        GoogleMap mapa = Prueba.mapa(m);
        List<Marker> marcas = marcas(mapa);
        assertEquals(2, marcas.size());
        // The camera move is asynchronous, so queued work runs before the target is read. The
        // centre is the midpoint of both places: ((40+41)/2, (-3+2)/2) = (40.5, -0.5).
        Prueba.esperar();
        assertEquals(new LatLng(40.5, -0.5), mapa.getCameraPosition().target);

        // The first marker is the later row, Hotel, so markers come newest first.
        Marker hotel = marcas.get(0);
        assertEquals("Hotel", hotel.getTitle());
        GoogleMap.OnMarkerClickListener toque = ReflectionHelpers.getField(mapa, "markerClickListener");
        toque.onMarkerClick(hotel);
        Button posis = (Button) m.findViewById(R.id.posis);
        assertEquals(m.getString(R.string.irA), posis.getText().toString());
        // The photo view shows only for a place with a stored photo and hides again on tapping
        // Casa, which has none.
        assertEquals(View.VISIBLE, m.findViewById(R.id.fotos).getVisibility());
        toque.onMarkerClick(marcas.get(1));
        assertEquals(View.INVISIBLE, m.findViewById(R.id.fotos).getVisibility());

        // With Casa selected, the go-to button opens a new map in follow mode carrying Casa's
        // data.
        posis.performClick();
        Intent seguir = shadowOf(m).getNextStartedActivity();
        assertEquals(Mapeo.class.getName(), seguir.getComponent().getClassName());
        assertTrue(seguir.getBooleanExtra("seguimiento", false));
        assertEquals(40.0, seguir.getDoubleExtra("latitud", 0), 0);
        assertEquals("Casa", seguir.getStringExtra("descripcion"));
    }

    @Test
    public void buscarYElegirUnaNuevaPosicion() {
        Address calle = new Address(Locale.getDefault());
        calle.setAddressLine(0, "Calle Mayor 1");
        calle.setLocality("Madrid");
        calle.setLatitude(40.415);
        calle.setLongitude(-3.707);
        GeocoderPrueba.direcciones.add(calle);
        Mapeo m = abrir(true, false, false, new Intent());
        GoogleMap mapa = Prueba.mapa(m);
        EditText texto = (EditText) m.findViewById(R.id.textoSearch);
        Button posis = (Button) m.findViewById(R.id.posis);

        texto.setText("Atlantis");
        texto.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // A search with no match shows a toast and leaves the button at its neutral label.
        assertEquals(m.getString(R.string.noDirec), ShadowToast.getTextOfLatestToast());
        assertEquals(m.getString(R.string.verPos), posis.getText().toString());

        texto.setText("Calle Mayor");
        texto.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // A matching search places a single marker at the address and offers to save it as a new
        // position.
        assertEquals(new LatLng(40.415, -3.707), marcas(mapa).get(0).getPosition());
        assertEquals(m.getString(R.string.nuevPos), posis.getText().toString());
        posis.performClick();
        Intent nueva = shadowOf(m).getNextStartedActivity();
        assertEquals(OpcionesPosicion.class.getName(), nueva.getComponent().getClassName());
        // The new-position screen receives fix true plus the coordinates, so it does not wait for
        // a location fix.
        assertTrue(nueva.getBooleanExtra("fix", false));
        assertEquals(40.415, nueva.getDoubleExtra("lat", 0), 0);
        assertEquals(-3.707, nueva.getDoubleExtra("lon", 0), 0);

        // A fresh screen, so the search marker is gone before the long press.
        m = abrir(true, false, false, new Intent());
        mapa = Prueba.mapa(m);
        GoogleMap.OnMapLongClickListener larga = ReflectionHelpers.getField(mapa, "mapLongClickListener");
        // This point is within 0.01 degrees of the stored address, so the reverse lookup finds it
        // and the title joins the address line and the locality.
        larga.onMapLongClick(new LatLng(40.4151, -3.7071));
        Marker nueva2 = marcas(mapa).get(0);
        assertEquals("Calle Mayor 1, Madrid", nueva2.getTitle());
        GoogleMap.OnMapClickListener corta = ReflectionHelpers.getField(mapa, "mapClickListener");
        // A short tap anywhere hides the chosen marker and puts the button back to its neutral
        // label.
        corta.onMapClick(new LatLng(0, 0));
        assertFalse((boolean) ReflectionHelpers.getField(nueva2, "visible"));
        assertEquals(m.getString(R.string.verPos), ((Button) m.findViewById(R.id.posis)).getText().toString());
    }

    @Test
    public void lasAyudasNoVuelvenTrasMarcarlas() {
        // Clearing all settings brings back every help dialog for this test.
        sp.edit().clear().commit();
        long id = Prueba.fila("Coche", 2, 40.0, -3.0, null);
        abrir(false, false, false, lugar(40.0, -3.0).putExtra("id", id));
        ((CheckBox) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ayuda_drag_check)).setChecked(true);
        assertFalse(sp.getBoolean("infoDrag", true));

        abrir(true, false, false, new Intent());
        ((CheckBox) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ayuda_dir_check)).setChecked(true);
        assertFalse(sp.getBoolean("infoDir", true));

        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS off with network on makes the follow mode ask for high accuracy.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Mapeo m = abrir(false, false, true, lugar(40.0, -3.0));
        assertEquals(m.getString(R.string.activeHigh), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The neutral answer is the one that stores infoGPS as false.
        Prueba.responder(AlertDialog.BUTTON_NEUTRAL);
        assertFalse(sp.getBoolean("infoGPS", true));

        m.findViewById(R.id.botonAuto).performClick();
        Prueba.responder(AlertDialog.BUTTON_POSITIVE);
        assertFalse(sp.getBoolean("infoAuto", true));

        // Forgets earlier dialogs so that getLatestAlertDialog returns null unless a new one
        // opens.
        ShadowAlertDialog.reset();
        abrir(false, false, false, lugar(40.0, -3.0).putExtra("id", id));
        abrir(true, false, false, new Intent());
        m = abrir(false, false, true, lugar(40.0, -3.0));
        m.findViewById(R.id.botonAuto).performClick();
        // All four helps were marked, so no launch or Auto press opens any dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void elZoomAbarcaAmbosPuntos() {
        // Only built, not set up: getBoundsZoomLevel is pure arithmetic and needs no layout or
        // map.
        Mapeo m = Robolectric.buildActivity(Mapeo.class).get();
        // An eighth of the world's width gives whole level 3.
        assertEquals(3, m.getBoundsZoomLevel(new LatLngBounds(new LatLng(0, 0), new LatLng(0, 45)), 256, 256));
        // From 170 east to 170 west across the 180th meridian is 20 degrees: log2(18) = 4.17.
        assertEquals(4, m.getBoundsZoomLevel(new LatLngBounds(new LatLng(0, 170), new LatLng(0, -170)), 256, 256));
        // A single point has no span and stops at the cap.
        assertEquals(19, m.getBoundsZoomLevel(new LatLngBounds(new LatLng(40, -3), new LatLng(40, -3)), 256, 256));
    }
}

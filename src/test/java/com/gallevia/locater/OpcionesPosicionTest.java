/*
 * Exercises the screen that saves a new position. Its sources of coordinates are a live location
 * fix, coordinates passed in extras and a maps link opened from outside. The tests simulate fixes,
 * icon and photo choices, permission answers and camera results, and then read the saved row and
 * the intent that follows. They also cover the button's text and enabled state in each situation
 * and the one-time icon help.
 */
package com.gallevia.locater;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Browser;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OpcionesPosicionTest {

    /**
     * The icon help would open on every launch and take the place of the latest dialog in tests
     * that read dialogs.
     */
    @Before
    public void sinAyuda() {
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE)
                .edit().putBoolean("infoIcos", false).commit();
    }

    private OpcionesPosicion abrir(Intent i) {
        // Any action, data and extras of the given intent are kept; only its target class is set.
        return Robolectric.buildActivity(OpcionesPosicion.class, i.setClass(RuntimeEnvironment.getApplication(), OpcionesPosicion.class)).setup().get();
    }

    private Button guardar(Activity a) {
        return (Button) a.findViewById(R.id.SaveGuardar);
    }

    @Test
    public void guardaLaPosicionActualConSuIcono() {
        Prueba.permisos(ACCESS_FINE_LOCATION);
        OpcionesPosicion op = abrir(new Intent().putExtra("fix", false));
        // Without a supplied fix, saving stays disabled until a precise enough fix arrives.
        assertFalse(guardar(op).isEnabled());
        assertEquals(op.getString(R.string.botonOpsObt), guardar(op).getText().toString());

        // The threshold is strictly below Precision (default 40 here): 40 m keeps waiting.
        Prueba.fijo(40.0, -3.0, 40f, 0);
        assertEquals(op.getString(R.string.bajaPrec), ShadowToast.getTextOfLatestToast());
        assertFalse(guardar(op).isEnabled());
        Prueba.fijo(40.5, -3.5, 39f, 0);
        assertTrue(guardar(op).isEnabled());
        assertEquals(op.getString(R.string.botonOpsOK), guardar(op).getText().toString());

        // The car button fills the description with its own text.
        op.findViewById(R.id.saveBoton2).performClick();
        EditText descripcion = (EditText) op.findViewById(R.id.SaveDescripcion);
        assertEquals(op.getString(R.string.coche), descripcion.getText().toString());

        op.findViewById(R.id.saveBoton3).performLongClick();
        // A long press opens a popup of further icons; the chosen one replaces the icon and its
        // number is saved.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.ico_aux2).performClick();
        descripcion.setText("Parking");

        guardar(op).performClick();
        Cursor c = Prueba.filas();
        assertEquals("Parking", c.getString(0));
        assertEquals(42, c.getInt(1));
        assertEquals(40.5, c.getDouble(2), 0);
        assertEquals(-3.5, c.getDouble(3), 0);
        assertNull(c.getString(4));
        // Column 5 is the date, filled in by the screen rather than the test.
        assertFalse(c.getString(5).isEmpty());

        Intent mapa = shadowOf(op).getNextStartedActivity();
        assertEquals(Mapeo.class.getName(), mapa.getComponent().getClassName());
        assertFalse(mapa.getBooleanExtra("ver", true));
        assertFalse(mapa.getBooleanExtra("seguimiento", true));
        // The row id is 1 because each test starts from an empty database.
        assertEquals(1L, mapa.getLongExtra("id", 0));
        assertEquals(42, mapa.getIntExtra("icono", 0));
        // After saving, the screen opens the map on the new row in edit mode and finishes.
        assertTrue(op.isFinishing());
    }

    @Test
    public void sinUbicacionElBotonLoDice() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the button tells the user that location is disabled instead of
        // waiting.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        OpcionesPosicion op = abrir(new Intent().putExtra("fix", false));
        assertEquals(op.getString(R.string.botonOpsDis), guardar(op).getText().toString());
    }

    @Test
    public void laFotoTomadaSeGuardaConLaPosicion() {
        Prueba.permisos(ACCESS_FINE_LOCATION, CAMERA);
        Prueba.camara();
        File carpeta = Prueba.carpetaFotos();
        carpeta.mkdirs();
        OpcionesPosicion op = abrir(new Intent().putExtra("fix", true).putExtra("lat", 1.5).putExtra("lon", 2.5));
        ImageView foto = (ImageView) op.findViewById(R.id.foto);
        // The camera alone is not enough: the photo is written to shared storage.
        foto.performClick();
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(op).getLastRequestedPermission().requestedPermissions[1]);
        // The camera intent must not be started until the storage permission is answered.
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(op).getNextStartedActivity().getAction());
        Prueba.permisos(WRITE_EXTERNAL_STORAGE);
        // Request code 2 is the photo request; granting both starts the capture.
        op.onRequestPermissionsResult(2, new String[]{CAMERA, WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Intent camara = shadowOf(op).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
        File archivo = new File(((Uri) camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(carpeta, archivo.getParentFile());
        // The file exists before any result, so it is created in the photo folder before the
        // camera runs.
        assertTrue(archivo.exists());

        shadowOf(op).receiveResult(camara, Activity.RESULT_OK, null);
        // A successful result swaps the photo view to the confirmation drawable, and saving then
        // stores the file's path.
        assertEquals(R.drawable.foto_ok, Prueba.dibujo(foto.getDrawable()));
        guardar(op).performClick();
        assertEquals(archivo.getPath(), Prueba.filas().getString(4));
    }

    @Test
    public void unaFotoCanceladaNoQuedaEnLaPosicion() {
        Prueba.permisos(ACCESS_FINE_LOCATION, CAMERA, WRITE_EXTERNAL_STORAGE);
        Prueba.camara();
        Prueba.carpetaFotos().mkdirs();
        OpcionesPosicion op = abrir(new Intent().putExtra("fix", true).putExtra("lat", 1.5).putExtra("lon", 2.5));
        op.findViewById(R.id.foto).performClick();
        // A cancelled capture leaves no path, so the row's photo column stays null.
        shadowOf(op).receiveResult(shadowOf(op).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        guardar(op).performClick();
        assertNull(Prueba.filas().getString(4));
    }

    @Test
    public void conPosicionDadaLaUbicacionNoBloqueaGuardar() {
        Prueba.permisos(ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        OpcionesPosicion op = abrir(new Intent().putExtra("fix", true).putExtra("lat", 1.5).putExtra("lon", 2.5));
        // Providers are switched off after launch; with a supplied position this must open no
        // dialog and keep saving enabled.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Prueba.esperar();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(guardar(op).isEnabled());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Turning GPS back on must not disable the button either.
        Prueba.esperar();
        assertTrue(guardar(op).isEnabled());
    }

    @Test
    public void unEnlaceCompartidoDaLaPosicion() {
        // Coordinates come from the daddr query of the link, here 40.4168 and -3.7038.
        OpcionesPosicion op = abrir(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=40.4168,-3.7038"))
                .putExtra(Browser.EXTRA_APPLICATION_ID, "com.android.browser"));
        assertTrue(guardar(op).isEnabled());
        guardar(op).performClick();
        Cursor c = Prueba.filas();
        assertEquals(40.4168, c.getDouble(2), 0);
        assertEquals(-3.7038, c.getDouble(3), 0);

        // A link opened with no extras at all is read the same way.
        op = abrir(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=40.4168,-3.7038")));
        // Without the browser extra the link is still read, and the screen stays open with saving
        // enabled.
        assertFalse(op.isFinishing());
        assertTrue(guardar(op).isEnabled());
    }

    @Test
    public void unEnlaceMalFormadoAvisaYCierra() {
        // A daddr without numbers cannot be read, so an error dialog appears and its neutral
        // answer closes the screen.
        OpcionesPosicion op = abrir(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=cerca"))
                .putExtra(Browser.EXTRA_APPLICATION_ID, "com.android.browser"));
        assertEquals(op.getString(R.string.errorPos), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Prueba.responder(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(op.isFinishing());
    }

    @Test
    public void laAyudaDeIconosNoVuelveTrasMarcarla() {
        // Clearing the settings makes the icon help show on this launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().clear().commit();
        abrir(new Intent().putExtra("fix", false));
        AlertDialog ayuda = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ayuda.isShowing());
        ((CheckBox) ayuda.findViewById(R.id.ayuda_icos_check)).setChecked(true);
        ayuda.dismiss();
        ShadowAlertDialog.reset();
        abrir(new Intent().putExtra("fix", false));
        // With the box ticked, the next launch opens no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

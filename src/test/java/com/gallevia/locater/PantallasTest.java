/*
 * Covers the photo viewer, the settings screen, the help screen and the text form of a saved
 * place. The viewer's scaling, the persistence of settings and their effect on the save and map
 * screens are checked through what those screens show. Both exits of each screen are followed back
 * to the main menu.
 */
package com.gallevia.locater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PantallasTest {

    private static VerFoto verFoto(String foto) {
        // The description extra is shown beside the photo.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VerFoto.class).putExtra("foto", foto).putExtra("descripcion", "Playa");
        return Robolectric.buildActivity(VerFoto.class, i).setup().get();
    }

    @Test
    public void verUnaFoto() throws IOException {
        File jpg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "playa.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            // A small real JPEG, so the viewer has a file to decode and scale.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        VerFoto v = verFoto(jpg.getPath());
        assertEquals("Playa", ((TextView) v.findViewById(R.id.fotoDes)).getText().toString());
        Point pantalla = new Point();
        v.getWindowManager().getDefaultDisplay().getSize(pantalla);
        Bitmap mostrada = ((BitmapDrawable) ((ImageView) v.findViewById(R.id.fotoPres)).getDrawable()).getBitmap();
        assertEquals(pantalla.x, mostrada.getWidth());
        // The photo is shown at the screen width in a 16:9 frame; a 480-pixel-wide screen would
        // give 480 by 270.
        assertEquals(pantalla.x * 9 / 16, mostrada.getHeight());

        VerFoto sinFoto = verFoto(jpg.getPath() + ".no");
        // A missing file shows a toast and closes the viewer.
        assertEquals(sinFoto.getString(R.string.imagenNo), ShadowToast.getTextOfLatestToast());
        assertTrue(sinFoto.isFinishing());
    }

    @Test
    public void losAjustesSeGuardanYSeSiguen() {
        Avanzadas a = Robolectric.setupActivity(Avanzadas.class);
        SeekBar barra = (SeekBar) a.findViewById(R.id.barra);
        CheckBox dist = (CheckBox) a.findViewById(R.id.boxDist);
        CheckBox alt = (CheckBox) a.findViewById(R.id.boxAlt);
        CheckBox rot = (CheckBox) a.findViewById(R.id.rot_block);
        // Default settings: precision slider at 20, distance shown, altitude hidden and map
        // rotation locked.
        assertEquals(20, barra.getProgress());
        assertEquals("17 m", ((TextView) a.findViewById(R.id.precision)).getText().toString());
        assertTrue(dist.isChecked());
        assertFalse(alt.isChecked());
        assertTrue(rot.isChecked());

        barra.setProgress(30);
        // The label and the stored Precision use different numbers: progress 30 reads 20 m but is
        // saved as 60.
        assertEquals("20 m", ((TextView) a.findViewById(R.id.precision)).getText().toString());
        dist.performClick();
        alt.performClick();
        // The back button saves every setting and returns to the main menu.
        a.findViewById(R.id.opBack).performClick();
        SharedPreferences sp = a.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        assertEquals(60, sp.getInt("Precision", 0));
        assertFalse(sp.getBoolean("Distancia", true));
        assertTrue(sp.getBoolean("Altura", false));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a = Robolectric.setupActivity(Avanzadas.class);
        ((CheckBox) a.findViewById(R.id.rot_block)).performClick();
        // The Back key also saves, and the earlier Precision survives the second visit unchanged.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(sp.getBoolean("RotMap", true));
        assertEquals(60, sp.getInt("Precision", 0));
        assertTrue(a.isFinishing());

        // A 50 m fix now passes the stored Precision of 60.
        Prueba.permisos(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Turns off the icon help so no dialog interferes with the save screen.
        sp.edit().putBoolean("infoIcos", false).commit();
        OpcionesPosicion op = Robolectric.buildActivity(OpcionesPosicion.class,
                new Intent(a, OpcionesPosicion.class).putExtra("fix", false)).setup().get();
        Prueba.fijo(40.0, -3.0, 50f, 0);
        assertTrue(op.findViewById(R.id.SaveGuardar).isEnabled());

        // Only the follow flag is given, so the map shows distance and altitude according to the
        // saved settings: distance off, altitude on.
        Mapeo m = Robolectric.buildActivity(Mapeo.class, new Intent(a, Mapeo.class).putExtra("seguimiento", true)).setup().get();
        assertEquals(View.INVISIBLE, m.findViewById(R.id.dist).getVisibility());
        assertEquals(View.VISIBLE, m.findViewById(R.id.alt).getVisibility());
    }

    @Test
    public void laAyudaAbreYCierraSusApartados() {
        Ayuda a = Robolectric.setupActivity(Ayuda.class);
        // Each pair is a header that toggles and the content it opens.
        int[][] apartados = {{R.id.desplegable1, R.id.despliegue1}, {R.id.desplegable2, R.id.despliegue2}, {R.id.desplegable3, R.id.despliegue3}};
        for (int[] apartado : apartados) {
            TextView flecha = (TextView) a.findViewById(apartado[0]);
            View contenido = a.findViewById(apartado[1]);
            assertEquals(View.GONE, contenido.getVisibility());
            // Closed sections end their header with a down arrow, and open ones with an up arrow.
            assertTrue(flecha.getText().toString().endsWith("\u25BC "));
            flecha.performClick();
            assertEquals(View.VISIBLE, contenido.getVisibility());
            assertTrue(flecha.getText().toString().endsWith("\u25B2 "));
            flecha.performClick();
            assertEquals(View.GONE, contenido.getVisibility());
        }
        // The Back key and the on-screen back button both return to the main menu.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        a = Robolectric.setupActivity(Ayuda.class);
        a.findViewById(R.id.ayuBack).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laDescripcionSeRellenaAntesDeLaFecha() {
        // The description is padded with spaces to 22 characters before the date: "Casa" has 4, so
        // it gets 18 spaces.
        assertEquals("Casa" + " ".repeat(18) + "hoy", new Posicion(1, "Casa", 0, 0, "hoy", null).toString());
        String larga = "Aparcamiento del centro";
        // "Aparcamiento del centro" has 23 characters, beyond the padding, so only a single space
        // separates it from the date.
        assertEquals(larga + " hoy", new Posicion(1, larga, 0, 0, "hoy", null).toString());
    }
}

/*
 * Robolectric tests of the Posiciones activity, which lists saved positions and, in modes set by
 * buttons or the popup menu, opens one on the map, deletes it, manages its photo or shares it.
 * Each test starts from two rows inserted in setup: Casa with an existing photo file and Coche
 * without one. Checks go to the intents started, the rows read back through Prueba and the files
 * on disk.
 */
package com.gallevia.locater;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PosicionesTest {
    /**
     * Casa's photo, created empty in setup so that tests can check the activity removes it from
     * disk.
     */
    private File fotoCasa;

    @Before
    public void dosPosiciones() throws IOException {
        File carpeta = Prueba.carpetaFotos();
        carpeta.mkdirs();
        fotoCasa = new File(carpeta, "pic_casa.jpg");
        fotoCasa.createNewFile();
        // Coche is inserted second and has no photo.
        Prueba.fila("Casa", 1, 40.0, -3.0, fotoCasa.getPath());
        Prueba.fila("Coche", 2, 41.5, 2.25, null);
    }

    private Posiciones abrir() {
        return Robolectric.setupActivity(Posiciones.class);
    }

    private static ListView lista(Activity a) {
        return (ListView) a.findViewById(R.id.listaPos);
    }

    /**
     * Picks a dialog item by index, then runs the work the click queued before the next assertion.
     */
    private static void elegir(int opcion) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(opcion);
        Prueba.esperar();
    }

    @Test
    public void listaLasPosicionesRecientesPrimero() {
        Posiciones p = abrir();
        ListView lista = lista(p);
        assertEquals(2, lista.getCount());
        // Position 0 is Coche although it was inserted last, so the list runs newest first.
        TextView coche = (TextView) lista.getAdapter().getView(0, null, lista);
        assertEquals("Coche                 1 Dec 2026", coche.getText().toString());
        // Icono 2 gives the car drawable; Casa, with icono 1, gives home_f.
        assertEquals(R.drawable.car, Prueba.dibujo(coche.getCompoundDrawables()[0]));
        TextView casa = (TextView) lista.getAdapter().getView(1, null, lista);
        assertEquals(R.drawable.home_f, Prueba.dibujo(casa.getCompoundDrawables()[0]));

        // Outside any mode, tapping Casa opens Mapeo to follow it, with its latitude and photo
        // path.
        shadowOf(lista).performItemClick(1);
        Intent seguir = shadowOf(p).getNextStartedActivity();
        assertEquals(Mapeo.class.getName(), seguir.getComponent().getClassName());
        assertTrue(seguir.getBooleanExtra("seguimiento", false));
        assertFalse(seguir.getBooleanExtra("ver", true));
        assertEquals(40.0, seguir.getDoubleExtra("latitud", 0), 0);
        assertEquals(fotoCasa.getPath(), seguir.getStringExtra("foto"));
    }

    @Test
    public void borrarUnaPosicionYSuFoto() {
        Posiciones p = abrir();
        // In delete mode a tap asks for confirmation, and the negative button keeps both rows.
        p.findViewById(R.id.borrar).performClick();
        shadowOf(lista(p)).performItemClick(1);
        Prueba.responder(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, Prueba.filas().getCount());

        shadowOf(lista(p)).performItemClick(1);
        // Confirming removes Casa's row, its photo file and its list entry.
        Prueba.responder(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, Prueba.filas().getCount());
        assertEquals("Coche", Prueba.filas().getString(0));
        assertFalse(fotoCasa.exists());
        assertEquals(1, lista(p).getCount());
    }

    @Test
    public void gestionarLasFotosDesdeLaLista() {
        Prueba.permisos(CAMERA, WRITE_EXTERNAL_STORAGE);
        Prueba.camara();
        Posiciones p = abrir();
        p.findViewById(R.id.boton_menu).performClick();
        // In photo mode a list tap opens a dialog whose items are picked by index 0, 1 and 2
        // below.
        p.popupMenu.getMenu().performIdentifierAction(R.id.editFoto, 0);

        shadowOf(lista(p)).performItemClick(1);
        // Casa has a photo, so item 0 shows it in VerFoto.
        elegir(0);
        Intent ver = shadowOf(p).getNextStartedActivity();
        assertEquals(VerFoto.class.getName(), ver.getComponent().getClassName());
        assertEquals(fotoCasa.getPath(), ver.getStringExtra("foto"));

        // A cancelled new photo for Coche must not let the next capture write to Coche's row.
        shadowOf(lista(p)).performItemClick(0);
        // Coche has no photo, so item 0 starts a capture, which is then cancelled.
        elegir(0);
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

        shadowOf(lista(p)).performItemClick(1);
        elegir(1);
        Intent otra = shadowOf(p).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, otra.getAction());
        // Item 1 on Casa captures again into Casa's existing file.
        assertEquals(fotoCasa.getPath(), ((Uri) otra.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(p).receiveResult(otra, Activity.RESULT_OK, null);
        Cursor coche = Prueba.filas();
        // filas is in insertion order, so Coche is row 1 here but list position 0; column 4 is
        // foto, still null after Casa's capture.
        coche.moveToPosition(1);
        assertNull(coche.getString(4));
        assertEquals("Coche", ((Posicion) lista(p).getItemAtPosition(0)).getDescripcion());

        shadowOf(lista(p)).performItemClick(1);
        // Item 2 deletes the file and sets Casa's foto column to null.
        elegir(2);
        assertFalse(fotoCasa.exists());
        assertNull(Prueba.filas().getString(4));

        shadowOf(lista(p)).performItemClick(0);
        elegir(0);
        Intent nueva = shadowOf(p).getNextStartedActivity();
        String ruta = ((Uri) nueva.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // The output file exists before the camera starts; its path reaches Coche's row only on
        // RESULT_OK.
        assertTrue(new File(ruta).exists());
        shadowOf(p).receiveResult(nueva, Activity.RESULT_OK, null);
        Cursor c = Prueba.filas();
        c.moveToPosition(1);
        assertEquals(ruta, c.getString(4));
    }

    @Test
    public void compartirUnaPosicionConPuntoDecimal() {
        // Opened under a decimal-comma locale, yet the link must read 41.500000,2.250000 for
        // Coche's 41.5 and 2.25.
        Locale.setDefault(Locale.GERMANY);
        Posiciones p = abrir();
        Locale.setDefault(Locale.US);
        // In share mode, tapping position 0, Coche, starts an ACTION_SEND ending in a directions
        // link.
        p.findViewById(R.id.compartir).performClick();
        shadowOf(lista(p)).performItemClick(0);
        Intent envio = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttp://maps.google.com/maps?daddr=41.500000,2.250000"));
        assertEquals(p.getString(R.string.posGuar), ((TextView) p.findViewById(R.id.textoPrueba)).getText().toString());
    }

    @Test
    public void verTodasSoloConDosOMas() {
        Posiciones p = abrir();
        p.findViewById(R.id.boton_menu).performClick();
        // With two rows the view-all item is shown and opens Mapeo with ver and verTodo set.
        assertTrue(p.popupMenu.getMenu().findItem(R.id.verTodo).isVisible());
        p.popupMenu.getMenu().performIdentifierAction(R.id.verTodo, 0);
        Intent todo = shadowOf(p).getNextStartedActivity();
        assertEquals(Mapeo.class.getName(), todo.getComponent().getClassName());
        assertTrue(todo.getBooleanExtra("ver", false));
        assertTrue(todo.getBooleanExtra("verTodo", false));

        // With one row left, a newly opened activity hides the item.
        Prueba.base().getWritableDatabase().delete("posiciones", "descripcion = ?", new String[]{"Casa"});
        p = abrir();
        p.findViewById(R.id.boton_menu).performClick();
        assertFalse(p.popupMenu.getMenu().findItem(R.id.verTodo).isVisible());
    }
}

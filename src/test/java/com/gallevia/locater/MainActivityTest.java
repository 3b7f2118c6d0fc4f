/*
 * Checks the main menu. Each button press is simulated on a freshly built screen, and the test
 * then reads which screen was started and with which extras. It also checks that the menu finishes
 * itself and that the photo folder exists once the menu has been created.
 */
package com.gallevia.locater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A new activity is needed for every press because the menu finishes as soon as any button
     * starts another screen.
     */
    private Intent pulsar(int boton) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(boton).performClick();
        assertTrue(main.isFinishing());
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void cadaBotonAbreSuPantalla() {
        Intent guardar = pulsar(R.id.botonGuardar);
        assertEquals(OpcionesPosicion.class.getName(), guardar.getComponent().getClassName());
        // The fix extra must be present and false; a missing extra would also read false with the
        // default used here, so hasExtra is checked first.
        assertTrue(guardar.hasExtra("fix"));
        assertFalse(guardar.getBooleanExtra("fix", true));

        assertEquals(Posiciones.class.getName(), pulsar(R.id.botonPosiciones).getComponent().getClassName());

        Intent mapa = pulsar(R.id.botonMapa);
        assertEquals(Mapeo.class.getName(), mapa.getComponent().getClassName());
        assertTrue(mapa.getBooleanExtra("ver", false));
        assertFalse(mapa.getBooleanExtra("verTodo", true));
        assertFalse(mapa.getBooleanExtra("seguimiento", true));

        assertEquals(Avanzadas.class.getName(), pulsar(R.id.botonAjustes).getComponent().getClassName());
        assertEquals(Ayuda.class.getName(), pulsar(R.id.botonAyuda).getComponent().getClassName());

        // The folder is created in onCreate, before any button is touched.
        assertTrue(Prueba.carpetaFotos().isDirectory());
    }
}

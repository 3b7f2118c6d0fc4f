package com.gallevia.locater;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;

//Pantalla principal: abre cada una de las demás pantallas
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        //Cambiamos el color de la barra de estado
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor takes effect only when the window draws the system bar background
            // and the status bar is not translucent, so both flags are set before the color.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.rgb(26, 35, 126));
        }
        // OpcionesPosicion and Posiciones save new photos in this folder, so it must exist first.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "LocaterPics").mkdirs();

        // Without a supplied fix, OpcionesPosicion waits for a location fix.
        abrir(R.id.botonGuardar, new Intent(this, OpcionesPosicion.class).putExtra("fix", false));
        abrir(R.id.botonPosiciones, new Intent(this, Posiciones.class));
        // The map's view and search mode is opened only from here.
        abrir(R.id.botonMapa, new Intent(this, Mapeo.class).putExtra("ver", true)
                .putExtra("verTodo", false).putExtra("seguimiento", false));
        abrir(R.id.botonAjustes, new Intent(this, Avanzadas.class));
        abrir(R.id.botonAyuda, new Intent(this, Ayuda.class));
    }

    /**
     * Like the other screens, this one finishes when it opens another; their Back brings it back.
     */
    private void abrir(int boton, final Intent i) {
        // The listener keeps the one Intent built in onCreate, so every press starts the screen
        // with the same extras.
        findViewById(boton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(i);
                finish();
            }
        });
    }
}

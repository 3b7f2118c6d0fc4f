/*
 * Shows a help screen with three collapsible sections, each opened and closed by tapping its
 * header. A boolean per section remembers whether it is open, and the header text ends in a down
 * triangle when closed and an up triangle when open. Opening the second section also starts a
 * repeating animation on a finger image, and closing it stops the animation. Both the on-screen
 * back button and the hardware Back key finish this screen and open MainActivity.
 */
package com.gallevia.locater;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

//Muestra el menú de ayuda
@SuppressWarnings("ALL")
public class Ayuda extends Activity {
    /**
     * Open state of the three sections; they start false, so the first tap on a header opens it,
     * which matches the closed-arrow header text set in onCreate.
     */
    boolean desp1 = false, desp2 = false, desp3 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ayuda);
        //Cambiamos el color de la barra de estado
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.rgb(26, 35, 126));
        }
        final TextView desplegable1 = (TextView) findViewById(R.id.desplegable1);
        // Header text is the section title plus a down-pointing triangle, marking the section as
        // closed.
        desplegable1.setText(getString(R.string.ico_adic) + " \u25BC ");
        final TextView desplegable2 = (TextView) findViewById(R.id.desplegable2);
        desplegable2.setText(getString(R.string.corregirPos) + " \u25BC ");
        final TextView desplegable3 = (TextView) findViewById(R.id.desplegable3);
        desplegable3.setText(getString(R.string.calibrar_bru) + " \u25BC ");
        final LinearLayout despliegue1 = (LinearLayout) findViewById(R.id.despliegue1);
        final RelativeLayout despliegue2 = (RelativeLayout) findViewById(R.id.despliegue2);
        final LinearLayout despliegue3 = (LinearLayout) findViewById(R.id.despliegue3);
        final ImageView dedo = (ImageView) findViewById(R.id.dedo);
        final Animation mover = AnimationUtils.loadAnimation(this, R.anim.move);
        // Repeats forever so the finger keeps moving for as long as the second section stays open.
        mover.setRepeatCount(Animation.INFINITE);
        mover.reset();

        desplegable1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each tap flips three things together: the arrow in the header, the section's
                // visibility and the flag. They must stay in step, or the next tap shows the wrong
                // arrow.
                if (desp1) {
                    desplegable1.setText(getString(R.string.ico_adic) + " \u25BC ");
                    despliegue1.setVisibility(View.GONE);
                    desp1 = false;
                } else {
                    desplegable1.setText(getString(R.string.ico_adic) + " \u25B2 ");
                    despliegue1.setVisibility(View.VISIBLE);
                    desp1 = true;
                }
            }
        });

        desplegable2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (desp2) {
                    // Stopping the animation here keeps it from running while its section is
                    // hidden.
                    dedo.clearAnimation();
                    desplegable2.setText(getString(R.string.corregirPos) + " \u25BC ");
                    despliegue2.setVisibility(View.GONE);
                    desp2 = false;
                } else {
                    dedo.startAnimation(mover);
                    desplegable2.setText(getString(R.string.corregirPos) + " \u25B2 ");
                    despliegue2.setVisibility(View.VISIBLE);
                    desp2 = true;
                }
            }
        });

        desplegable3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (desp3) {
                    desplegable3.setText(getString(R.string.calibrar_bru) + " \u25BC ");
                    despliegue3.setVisibility(View.GONE);
                    desp3 = false;
                } else {
                    desplegable3.setText(getString(R.string.calibrar_bru) + " \u25B2 ");
                    despliegue3.setVisibility(View.VISIBLE);
                    desp3 = true;
                }
            }
        });

        Button botonVolver = (Button) findViewById(R.id.ayuBack);
        botonVolver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishes this screen and starts MainActivity, the same result as the hardware
                // Back key below.
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                finish();
                startActivity(i);
            }
        });
    }

    //Al pulsar el botón físico "Back" vuelve a la pantalla principal
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Overrides Back so it opens MainActivity and returns true to skip the default handling;
        // other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
            return true;
        }
        // Other keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }
}

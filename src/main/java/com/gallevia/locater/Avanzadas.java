/*
 * Loads four settings from the private "Settings" preferences, shows them on a seek bar and three
 * check boxes, and keeps every change in fields while the screen is open. Nothing is written back
 * until the user leaves through the on-screen back button or the hardware Back key, and both paths
 * then open MainActivity. Precision is stored as seek-bar progress plus 30 and shown to the user
 * as that stored value times 0.34, truncated to whole metres.
 */
package com.gallevia.locater;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

//Muestra el menú de opciones avanzadas
public class Avanzadas extends Activity {
    private SharedPreferences sp;
    /**
     * Working copies of the check-box states; they reach the preferences only when one of the two
     * exit paths saves them.
     */
    private boolean altura, distancia, rotMap;
    private SeekBar barra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avanzadas);
        //Cambiamos el color de la barra de estado
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.rgb(26, 35, 126));
        }
        sp = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Defaults to 50 when nothing has been saved yet, which puts the bar at progress 20.
        int valorPrec = sp.getInt("Precision", 50);
        distancia = sp.getBoolean("Distancia", true);
        altura = sp.getBoolean("Altura", false);
        rotMap = sp.getBoolean("RotMap", true);

        final TextView precision = (TextView) findViewById(R.id.precision);
        barra = (SeekBar) findViewById(R.id.barra);
        final CheckBox boxDist = (CheckBox) findViewById(R.id.boxDist);
        final CheckBox boxAlt = (CheckBox) findViewById(R.id.boxAlt);
        final CheckBox boxRot = (CheckBox) findViewById(R.id.rot_block);

        boxDist.setChecked(distancia);
        boxAlt.setChecked(altura);
        boxRot.setChecked(rotMap);
        // The bar runs from 0, so the stored value is shifted by 30: a stored 50 becomes progress
        // 20, and progress 0 saves back as 30.
        barra.setProgress(valorPrec - 30);
        // The int cast truncates: a stored 50 gives 50 * 0.34 = 17.0, shown as "17 m".
        precision.setText(String.valueOf((int) (valorPrec * 0.34)) + " m");

        boxDist.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reading the box again gives the same value as isChecked, so the field always
                // mirrors the box.
                distancia = boxDist.isChecked();
            }
        });
        boxAlt.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                altura = boxAlt.isChecked();
            }
        });
        boxRot.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rotMap = boxRot.isChecked();
            }
        });

        barra.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Recomputes the label from the shifted value on every move: progress 0 gives 30 *
                // 0.34 = 10.2, shown as "10 m".
                precision.setText(String.valueOf((int) ((barra.getProgress() + 30) * 0.34)) + " m");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        Button botonVolver = (Button) findViewById(R.id.opBack);
        botonVolver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This is one of only two places that persist the fields; the same four keys are
                // written in onKeyDown, so any new setting must be saved in both. apply() writes
                // asynchronously and does not report failure.
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("Precision", barra.getProgress() + 30);
                editor.putBoolean("Distancia", distancia);
                editor.putBoolean("Altura", altura);
                editor.putBoolean("RotMap", rotMap);
                editor.apply();
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                finish();
                startActivity(i);
            }
        });
    }

    //Al pulsar el botón físico "Back" guarda los ajustes y vuelve a la pantalla principal
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back saves exactly what the back button saves and then opens MainActivity instead of
        // just closing this screen; returning true stops the default Back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SharedPreferences.Editor editor = sp.edit();
                editor.putInt("Precision", barra.getProgress() + 30);
                editor.putBoolean("Distancia", distancia);
                editor.putBoolean("Altura", altura);
                editor.putBoolean("RotMap", rotMap);
                editor.apply();
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
            return true;
        }
        // Other keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Lets the user save a position with an icon, a description and an optional photo. The position
 * comes from one of three places: "fix" extras with "lat" and "lon", a view intent whose data
 * string ends in "=lat,lon", or network and GPS updates. Updates go to MiLocationListener, which
 * enables the save button once a reading is more accurate than the "Precision" setting (default
 * 40). Icon choice lives in icono and img, and a long press offers three alternative icons coded
 * (index+1)*10+1 to 3. Saving inserts a row into "posiciones" through BaseDeDatos, then starts
 * Mapeo with the row id and finishes.
 */
package com.gallevia.locater;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The platform calls onCreate, then onStart, then onRestoreInstanceState (only when recreated),
 * then onResume. Listeners built in onCreate, and the views bound there, must therefore exist
 * before the restore and resume code touches them.
 */
public class OpcionesPosicion extends Activity {

    /**
     * Static, like mlistener, so a new instance can still remove the updates that an earlier
     * instance registered before these fields are reassigned in onCreate. It is null on the first
     * launch in a process.
     */
    static LocationManager lm;
    private String descrip;
    private int icono;
    private String fecha;
    /**
     * Overwritten on every location callback, whatever its accuracy. The save button reads it only
     * when fix is false, and the button is enabled only after an accurate callback, so by then it
     * holds that reading.
     */
    private LatLng coordenadas;
    /**
     * Accuracy limit in metres, compared with Location.getAccuracy. A reading must be strictly
     * below it to count.
     */
    private int PRECISION;
    /**
     * True when the position was supplied by extras or a view link. latFix and lonFix are then
     * saved, and the listener no longer changes the button.
     */
    boolean fix;
    private double latFix, lonFix;
    Dialog alertDialog;
    private PopupWindow popupWindow;
    private Button guardarBtn;
    private Posicion posicion;
    static MiLocationListener mlistener;
    /**
     * Request codes; onRequestPermissionsResult has a case only for PERMISOS_CAM.
     */
    private final int PERMISOS_LOC = 1, PERMISOS_CAM=2;
    /**
     * Code of the icon each of the eleven buttons would save: i for the default image, or
     * (i+1)*10+k after alternative k (1 to 3) was picked, e.g. button 4 with its third alternative
     * holds 53.
     */
    private int[] img;
    /**
     * Photos are written under the public Pictures directory in a "LocaterPics" folder.
     */
    private final String ruta_fotos = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/LocaterPics/";
    /**
     * Static path of the captured photo; it is handed to Posicion and Mapeo and reset to null when
     * the activity is left, so the next instance starts without a photo.
     */
    static String file;
    static ImageView fotos;
    /**
     * 0 until a capture succeeds, then 1. While 1, the photo view takes no further captures.
     */
    int foto;
    File mi_foto;
    /**
     * Row id returned by SQLiteDatabase.insert, which is -1 when the insert fails; it is passed on
     * to Mapeo.
     */
    long id;
    /**
     * Holds the icono value written into the saved state; it is overwritten from icono before each
     * save, so its start value is not read.
     */
    int pres=11;
    private ImageButton[] iconos;
    /**
     * Zero time and zero distance ask the providers for updates as often as they produce them.
     */
    private int MIN_TIME=0;
    private int MIN_DIST=0;
    /**
     * True until the user taps the description field. While true, choosing an icon replaces the
     * text with that icon's standard name; afterwards the typed text is kept.
     */
    private boolean descripcionEstandar=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) throws SecurityException {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opciones_guardar);

        // Asks for both location permissions only when neither is granted. The result has no case
        // of its own; updates are requested again through iniciarLocalización when the activity
        // resumes.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)&&(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISOS_LOC);
        }
        // foto is still 0 on a freshly created instance, so this binds the static fotos to the
        // view of the current layout.
        if(foto==0){
            fotos = (ImageView) findViewById(R.id.foto);
        }

        // Status bar colouring needs API 21, so older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.rgb(26, 35, 126)); //cambia el color de la barra superior.
        }

        final SharedPreferences sp = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Read once per creation, so a changed setting applies from the next time this screen
        // opens.
        PRECISION = sp.getInt("Precision", 40);


        // Extras may be absent. Then bundle is null, and the NullPointerException from getBoolean
        // is caught and the activity is finished, unless a view intent brings the position in its
        // link for onNewIntent below.
        Bundle bundle = getIntent().getExtras();
        try {
            fix = bundle.getBoolean("fix");

        } catch (NullPointerException e) {
            if (!Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                finish();
            }
        }
        // A supplied position makes live updates unnecessary, so any updates still registered
        // through the static fields by an earlier instance are removed; the null check covers the
        // first launch.
        if (fix) {
            latFix = bundle.getDouble("lat");
            lonFix = bundle.getDouble("lon");
            if (lm != null) {
                lm.removeUpdates(mlistener);
            }
        }
        // Called directly so that a view intent which started the activity is parsed here too. A
        // valid link sets fix and replaces any lat/lon taken from the extras just above.
        onNewIntent(getIntent());

        // The date is taken when the screen opens, not at the moment of saving, in the locale's
        // default date style.
        DateFormat format = DateFormat.getDateInstance();
        fecha = format.format(new Date());

        // Must come before iniciarLocalización and before any listener callback that uses lm or
        // mlistener.
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE); //Se crea el objeto locationManager y se le asocia el servicio.
        mlistener = new MiLocationListener(); //Se crea el objeto MiLocationListener.


        // The help dialog shows until its checkbox is ticked. Ticking stores "infoIcos" as false,
        // and unticking stores true again.
        if (sp.getBoolean("infoIcos", true)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.ayuda));
            LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            View ayudaView = inflater.inflate(R.layout.ayuda_icos, null);
            builder.setView(ayudaView);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                }
            });
            final Dialog alert = builder.create();
            alert.show();


            // Right after show() the dialog is showing, so its window views can be looked up here.
            if (alert.isShowing()) {
                final ImageView imgPull = ((ImageView) alert.getWindow().findViewById(R.id.ayudaPull));
                CheckBox checkDir = (CheckBox) alert.getWindow().findViewById(R.id.ayuda_icos_check);
                checkDir.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("infoIcos", !isChecked);
                        editor.apply();
                    }
                });

                // Interval and duration are both 1200 ms, so the pull image simply appears after
                // 1.2 seconds; onTick does nothing.
                new CountDownTimer(1200, 1200) {

                    public void onTick(long millisUntilFinished) {
                    }
                    public void onFinish() {
                        imgPull.setVisibility(View.VISIBLE);
                    }
                }.start();
            }


        }

        // Registers updates for whichever providers are enabled, even when fix is true; in that
        // case they are removed again a little further down.
        iniciarLocalización();

        // Base codes 0 to 10, one per button; a long press restores them through restoreIcons.
        img = new int[11];
        for (int j = 0; j <= 10; j++) { //inicializo el array de números que representan los iconos.
            img[j] = j;
        }


        final ImageButton icono0 = (ImageButton) findViewById(R.id.saveBoton0);
        final ImageButton icono1 = (ImageButton) findViewById(R.id.saveBoton1);
        final ImageButton icono2 = (ImageButton) findViewById(R.id.saveBoton2);
        final ImageButton icono3 = (ImageButton) findViewById(R.id.saveBoton3);
        final ImageButton icono4 = (ImageButton) findViewById(R.id.saveBoton4);
        final ImageButton icono5 = (ImageButton) findViewById(R.id.saveBoton5);
        final ImageButton icono6 = (ImageButton) findViewById(R.id.saveBoton6);
        final ImageButton icono7 = (ImageButton) findViewById(R.id.saveBoton7);
        final ImageButton icono8 = (ImageButton) findViewById(R.id.saveBoton8);
        final ImageButton icono9 = (ImageButton) findViewById(R.id.saveBoton9);
        final ImageButton icono10 = (ImageButton) findViewById(R.id.saveBoton10);

        final ImageButton saveBorrar = (ImageButton) findViewById(R.id.SaveBorrar);

        //Aqui se inicializan los iconos seleccionados

        icono0.setPressed(true);
        // Button 0 starts as the selection, matching the default description set just below.
        icono = img[0];

        final EditText descripcion = (EditText) findViewById(R.id.SaveDescripcion);
        descripcion.setText(getString(R.string.posicion));


        // Places the cursor after the text so typing appends to it.
        descripcion.setSelection(descripcion.getText().length());
        guardarBtn = (Button) findViewById(R.id.SaveGuardar);

        // Without a supplied fix the button stays disabled until an accurate reading arrives. Its
        // text says whether both providers are off or a position is still being obtained.
        if (fix == false) {
            if ((lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == false) && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) == false)) {
                guardarBtn.setEnabled(false);
                guardarBtn.setText(getString(R.string.botonOpsDis));
            } else {
                guardarBtn.setEnabled(false);
                guardarBtn.setText(getString(R.string.botonOpsObt));
            }
        } else {
            guardarBtn.setEnabled(true);
            guardarBtn.setText(getString(R.string.botonOpsOK));
            guardarBtn.setTextColor(Color.WHITE);
            // With a supplied fix, the updates that iniciarLocalización just registered are not
            // needed.
            lm.removeUpdates(mlistener);
        }

        // Indexed like the icon buttons, so entry i is the standard description for button i.
        final String[] descripciones = new String[11];
        descripciones[0] = getString(R.string.posicion);
        descripciones[1] = getString(R.string.casa);
        descripciones[2] = getString(R.string.coche);
        descripciones[3] = getString(R.string.chico);
        descripciones[4] = getString(R.string.chica);
        descripciones[5] = getString(R.string.trabajo);
        descripciones[6] = getString(R.string.escuela);
        descripciones[7] = getString(R.string.hotel);
        descripciones[8] = getString(R.string.tienda);
        descripciones[9] = getString(R.string.restaurante);
        descripciones[10] = getString(R.string.pez);

        iconos = new ImageButton[]{icono0, icono1, icono2, icono3, icono4, icono5, icono6, icono7, icono8, icono9, icono10};
        // index and des are final copies so that each listener keeps its own button number and
        // description.
        for (int i = 0; i <= 10; i++) {
            final String des = descripciones[i];

            final int index = i;

            iconos[i].setOnClickListener(new OnClickListener() {
                public void onClick(View v) { //ListenerClick sobre los iconos
                    // Any open alternatives popup belongs to some button, so it is closed before a
                    // new selection.
                    if (popupWindow != null && popupWindow.isShowing()){
                        popupWindow.dismiss();
                    }
                    iconos[index].setBackgroundResource(R.drawable.boton_circ_pres);
                    limpiarDemas(iconos, index);
                    if(descripcionEstandar) {
                        descripcion.setText(des);
                    }
                    descripcion.setSelection(descripcion.getText().length());
                    // Reads img rather than index, so an alternative picked earlier for this
                    // button is kept, e.g. code 32 for button 2.
                    icono = img[index];
                }
            });

            iconos[i].setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                   // Sets every code back to its base value before this button's image is reset
                   // below.
                   restoreIcons();
                    // Shows the button's default image again, so a long press first undoes this
                    // button's alternative icon.
                    switch (index) { //para cambiar el icono por el auxiliar.
                        case 0:
                            iconos[index].setImageResource(R.drawable.position);
                            icono = img[index];
                            break;
                        case 1:
                            iconos[index].setImageResource(R.drawable.home);
                            icono = img[index];
                            break;
                        case 2:
                            iconos[index].setImageResource(R.drawable.car);
                            icono = img[index];
                            break;
                        case 3:
                            iconos[index].setImageResource(R.drawable.boy);
                            icono = img[index];
                            break;
                        case 4:
                            iconos[index].setImageResource(R.drawable.girl);
                            icono = img[index];
                            break;
                        case 5:
                            iconos[index].setImageResource(R.drawable.job);
                            icono = img[index];
                            break;
                        case 6:
                            iconos[index].setImageResource(R.drawable.school);
                            icono = img[index];
                            break;
                        case 7:
                            iconos[index].setImageResource(R.drawable.hotel);
                            icono = img[index];
                            break;
                        case 8:
                            iconos[index].setImageResource(R.drawable.shop);
                            icono = img[index];
                            break;
                        case 9:
                            iconos[index].setImageResource(R.drawable.lunch);
                            icono = img[index];
                            break;
                        case 10:
                            iconos[index].setImageResource(R.drawable.fish);
                            icono = img[index];
                            break;
                    }
                    if (popupWindow != null && popupWindow.isShowing()){
                        popupWindow.dismiss();
                    }
                    iconos[index].setBackgroundResource(R.drawable.boton_circ_pres);
                    limpiarDemas(iconos, index);
                    if(descripcionEstandar) {
                        descripcion.setText(des);
                    }
                    descripcion.setSelection(descripcion.getText().length());
                    icono = img[index];

                    LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                    View popupView = layoutInflater.inflate(R.layout.ico_pop, null);
                    ImageButton[] botonIcoAux = {(ImageButton) popupView.findViewById(R.id.ico_aux1), (ImageButton) popupView.findViewById(R.id.ico_aux2),
                            (ImageButton) popupView.findViewById(R.id.ico_aux3)};

                    // Drawable names follow "aux" + button + letter, e.g. button 2 looks up aux2a,
                    // aux2b and aux2c. getIdentifier returns 0 when a name does not exist.
                    String[] aux = {"aux" + index + "a", "aux" + index + "b", "aux" + index + "c"};
                    final int[] idIco = new int[]{getResources().getIdentifier(aux[0], "drawable", "com.gallevia.locater"),
                            getResources().getIdentifier(aux[1], "drawable", "com.gallevia.locater"),
                            getResources().getIdentifier(aux[2], "drawable", "com.gallevia.locater")};

                    botonIcoAux[0].setImageResource(idIco[0]);
                    botonIcoAux[1].setImageResource(idIco[1]);
                    botonIcoAux[2].setImageResource(idIco[2]);

                    // A new popup is made on every long press; the field keeps the latest one so
                    // clicks elsewhere can dismiss it.
                    popupWindow = new PopupWindow(
                            popupView,
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);

                    int[] pos=new int[2];

                    iconos[index].getLocationOnScreen(pos);
                    // For buttons 0 to 4 the popup is lifted by two and a quarter button heights,
                    // e.g. a 96 px button gives -(192 + 24) = -216 px. The other buttons drop it
                    // straight below. Both shift it left by one button width.
                    if(index<5){
                        popupWindow.showAsDropDown(iconos[index], - iconos[index].getWidth(), - iconos[index].getHeight()*2 - iconos[index].getHeight()/4);
                    }else{
                        popupWindow.showAsDropDown(iconos[index], -iconos[index].getWidth(), 0);
                    }

                    // Picking an alternative writes its code both to icono and to img, so a later
                    // short click on this button keeps it. Button 0's first alternative gives
                    // (0+1)*10+1 = 11.
                    botonIcoAux[0].setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            iconos[index].setImageResource(idIco[0]);
                            icono = ((index + 1) * 10) + 1;
                            img[index] = ((index + 1) * 10) + 1;
                            popupWindow.dismiss();
                        }
                    });

                    botonIcoAux[1].setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            iconos[index].setImageResource(idIco[1]);
                            icono = ((index + 1) * 10) + 2;
                            img[index] = ((index + 1) * 10) + 2;
                            popupWindow.dismiss();
                        }
                    });

                    botonIcoAux[2].setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            iconos[index].setImageResource(idIco[2]);
                            icono = ((index + 1) * 10) + 3;
                            img[index] = ((index + 1) * 10) + 3;
                            popupWindow.dismiss();
                        }
                    });
                    // Returning true consumes the long press, so the short-click listener does not
                    // also fire.
                    return true;
                }
            });

        }

        // Only a tap on the field marks the description as the user's own. After that, icon
        // choices stop overwriting it.
        descripcion.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                descripcion.setSelection(descripcion.getText().length());
                descripcionEstandar=false;
            }
        });

        // Clears the text, focuses the field and opens the soft keyboard; descripcionEstandar is
        // left unchanged.
        saveBorrar.setOnClickListener(new OnClickListener() {
            public void onClick(View v) { //listenerClick sobre el boton de borrar
                descripcion.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                descripcion.requestFocus();
                imm.showSoftInput(descripcion, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        guardarBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) throws SecurityException { //listenerclick sobre el boton guardar
                // Stops updates first so coordenadas cannot change between being read here and the
                // insert.
                lm.removeUpdates(mlistener);
                descrip = descripcion.getText().toString();
                if (fix == false) {
                    // file is null unless a capture succeeded, so a position without a photo is
                    // stored with a null foto.
                    posicion = new Posicion(icono, descrip, coordenadas.latitude, coordenadas.longitude, fecha, file);
                } else {
                    posicion = new Posicion(icono, descrip, latFix, lonFix, fecha, file);
                }
                guardarBtn.setText(getString(R.string.guardando));
                grabarPosicion(posicion);

            }
        });

        // Does nothing once foto is 1, in addition to the view being made unclickable after a
        // capture.
        fotos.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                fotos.setImageResource(R.drawable.add_image_press);

                // The request is made when either camera or storage permission is missing; the
                // capture needs both.
                if (ContextCompat.checkSelfPermission(OpcionesPosicion.this,Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(OpcionesPosicion.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
                    // When both permissions are granted, onRequestPermissionsResult clicks this
                    // view again to start the capture.
                    ActivityCompat.requestPermissions(OpcionesPosicion.this,new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISOS_CAM);
                }else{
                    if(foto==0){
                        // The name carries a timestamp down to the second, e.g. "pic_" followed by
                        // fourteen digits and ".jpg".
                        file=ruta_fotos+getCode()+".jpg";
                        mi_foto=new File(file);
                        try{
                            // The empty target file is created before the camera runs. A failure
                            // is only logged, and the capture is still started.
                            mi_foto.createNewFile();
                        } catch(IOException ex){
                            Log.e("ERROR ", "Error:" + ex);
                        }

                        // The camera writes the image to this file Uri. Request code 1 is what
                        // onActivityResult checks.
                        Uri uri = Uri.fromFile(mi_foto);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent,1);
                    }
                }


            }
        });


        // Built last in onCreate; onStart and onStop use it for App Indexing.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other outcome, such as a cancelled capture, resets the image and forgets the empty
        // file's path, so another attempt can be made and no photo is saved.
        if(requestCode==1&&resultCode==RESULT_OK){
            // Marks the photo as taken and blocks a second capture for this position.
            fotos.setImageResource(R.drawable.foto_ok);
            fotos.setClickable(false);
            foto=1;
            Toast.makeText(this, getString(R.string.fotoGuar), Toast.LENGTH_SHORT).show();
        }else{
            fotos.setImageResource(R.drawable.add_image);
            file=null;
        }
    }


    /**
     * Resets the background of every button except n; an n outside 0 to 10 resets all of them.
     */
    public void limpiarDemas(ImageButton[] but, int n) { //deja solo un icono seleccionado, y al resto les pasa el fondo de 'boton_circ'.
        for (int i = 0; i <= but.length - 1; i++) {
            if (i != n) {
                but[i].setBackgroundResource(R.drawable.boton_circ);
            }
        }
    }

    private GoogleApiClient client;

    /**
     * Connects the client and starts an App Indexing view action. onStop builds an identical
     * action so the start and end calls match.
     */
    @Override
    public void onStart() {
        super.onStart();
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "OpcionesPosicion Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.gallevia.locater/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        // Ends the same view action started in onStart, then disconnects the client.
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "OpcionesPosicion Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.gallevia.locater/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

    /**
     * Stops updates while the screen is not in front. A SecurityException here is ignored, and
     * onResume registers the updates again.
     */
    public void onPause() {
        try {
            lm.removeUpdates(mlistener);
        } catch (SecurityException e) {
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) { //necesario para que al cambiar la orientacion de la pantalla se mantenga la informacion sobre los iconos y la foto adjuntada.
        super.onSaveInstanceState(outState);
        // Saves the code of the current choice, 0 to 10 or an alternative code such as 42.
        pres=icono;
        if(foto==1) {
            outState.putBoolean("foto", true);
        }
        // The path is always written, but onRestoreInstanceState reads it back only when the
        // "foto" flag is set.
        outState.putString("file", file);
        outState.putInt("pres", pres);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the taken-photo state, including the static path, only if a capture had
        // succeeded.
        if(savedInstanceState.getBoolean("foto")){
            fotos.setImageResource(R.drawable.foto_ok);
            fotos.setClickable(false);
            file=savedInstanceState.getString("file");
            foto=1;
        }
        // Codes 0 to 10 press that button. Alternative codes select button code/10 - 1 and show
        // its alternative image, e.g. 42 gives button 3 with aux3b, and 113 gives button 10 with
        // aux10c.
        switch(savedInstanceState.getInt("pres")){
            case 0:
                iconos[0].setPressed(true);
                break;
            case 1:
                iconos[1].setPressed(true);
                break;
            case 2:
                iconos[2].setPressed(true);
                break;
            case 3:
                iconos[3].setPressed(true);
                break;
            case 4:
                iconos[4].setPressed(true);
                break;
            case 5:
                iconos[5].setPressed(true);
                break;
            case 6:
                iconos[6].setPressed(true);
                break;
            case 7:
                iconos[7].setPressed(true);
                break;
            case 8:
                iconos[8].setPressed(true);
                break;
            case 9:
                iconos[9].setPressed(true);
                break;
            case 10:
                iconos[10].setPressed(true);
                break;
            case 11:
                iconos[0].setPressed(true);
                iconos[0].setImageResource(R.drawable.aux0a);
                break;
            case 12:
                iconos[0].setPressed(true);
                iconos[0].setImageResource(R.drawable.aux0b);
                break;
            case 13:
                iconos[0].setPressed(true);
                iconos[0].setImageResource(R.drawable.aux0c);
                break;
            case 21:
                iconos[1].setPressed(true);
                iconos[1].setImageResource(R.drawable.aux1a);
                break;
            case 22:
                iconos[1].setPressed(true);
                iconos[1].setImageResource(R.drawable.aux1b);
                break;
            case 23:
                iconos[1].setPressed(true);
                iconos[1].setImageResource(R.drawable.aux1c);
                break;
            case 31:
                iconos[2].setPressed(true);
                iconos[2].setImageResource(R.drawable.aux2a);
                break;
            case 32:
                iconos[2].setPressed(true);
                iconos[2].setImageResource(R.drawable.aux2b);
                break;
            case 33:
                iconos[2].setPressed(true);
                iconos[2].setImageResource(R.drawable.aux2c);
                break;
            case 41:
                iconos[3].setPressed(true);
                iconos[3].setImageResource(R.drawable.aux3a);
                break;
            case 42:
                iconos[3].setPressed(true);
                iconos[3].setImageResource(R.drawable.aux3b);
                break;
            case 43:
                iconos[3].setPressed(true);
                iconos[3].setImageResource(R.drawable.aux3c);
                break;
            case 51:
                iconos[4].setPressed(true);
                iconos[4].setImageResource(R.drawable.aux4a);
                break;
            case 52:
                iconos[4].setPressed(true);
                iconos[4].setImageResource(R.drawable.aux4b);
                break;
            case 53:
                iconos[4].setPressed(true);
                iconos[4].setImageResource(R.drawable.aux4c);
                break;
            case 61:
                iconos[5].setPressed(true);
                iconos[5].setImageResource(R.drawable.aux5a);
                break;
            case 62:
                iconos[5].setPressed(true);
                iconos[5].setImageResource(R.drawable.aux5b);
                break;
            case 63:
                iconos[5].setPressed(true);
                iconos[5].setImageResource(R.drawable.aux5c);
                break;
            case 71:
                iconos[6].setPressed(true);
                iconos[6].setImageResource(R.drawable.aux6a);
                break;
            case 72:
                iconos[6].setPressed(true);
                iconos[6].setImageResource(R.drawable.aux6b);
                break;
            case 73:
                iconos[6].setPressed(true);
                iconos[6].setImageResource(R.drawable.aux6c);
                break;
            case 81:
                iconos[7].setPressed(true);
                iconos[7].setImageResource(R.drawable.aux7a);
                break;
            case 82:
                iconos[7].setPressed(true);
                iconos[7].setImageResource(R.drawable.aux7b);
                break;
            case 83:
                iconos[7].setPressed(true);
                iconos[7].setImageResource(R.drawable.aux7c);
                break;
            case 91:
                iconos[8].setPressed(true);
                iconos[8].setImageResource(R.drawable.aux8a);
                break;
            case 92:
                iconos[8].setPressed(true);
                iconos[8].setImageResource(R.drawable.aux8b);
                break;
            case 93:
                iconos[8].setPressed(true);
                iconos[8].setImageResource(R.drawable.aux8c);
                break;
            case 101:
                iconos[9].setPressed(true);
                iconos[9].setImageResource(R.drawable.aux9a);
                break;
            case 102:
                iconos[9].setPressed(true);
                iconos[9].setImageResource(R.drawable.aux9b);
                break;
            case 103:
                iconos[9].setPressed(true);
                iconos[9].setImageResource(R.drawable.aux9c);
                break;
            case 111:
                iconos[10].setPressed(true);
                iconos[10].setImageResource(R.drawable.aux10a);
                break;
            case 112:
                iconos[10].setPressed(true);
                iconos[10].setImageResource(R.drawable.aux10b);
                break;
            case 113:
                iconos[10].setPressed(true);
                iconos[10].setImageResource(R.drawable.aux10c);
                break;
        }
        icono=savedInstanceState.getInt("pres");
        // Base codes clear the other buttons' backgrounds. Alternative codes from 21 up unpress
        // button 0, which onCreate left pressed; codes 11 to 13 belong to button 0 itself, so it
        // stays pressed.
        if(savedInstanceState.getInt("pres")<11) {
            limpiarDemas(iconos, savedInstanceState.getInt("pres"));
        }
        else{
            if(icono>20){
                iconos[0].setPressed(false);
            }
        }
        // Requests both providers without checking whether they are enabled; a missing permission
        // only skips the request.
        try {
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DIST, mlistener);
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DIST, mlistener);
        } catch (SecurityException e) {
        }
    }

    /**
     * Registers the updates again after onPause removed them, for example when returning from the
     * location settings screen.
     */
    public void onResume() {
        super.onResume();
        try {
            iniciarLocalización();
        } catch (SecurityException e) {
        }

    }

    public void grabarPosicion(Posicion pos) {
        // Opens the helper with its own name and version constants; the database and the helper
        // are both closed right after the insert.
        BaseDeDatos data_base = new BaseDeDatos(this, BaseDeDatos.DB_NAME, null, BaseDeDatos.v_db);

        SQLiteDatabase db = data_base.getWritableDatabase();

        ContentValues nuevo_registro = new ContentValues();

        // Column names match the Posicion getters; foto may be null when no photo was taken.
        nuevo_registro.put("descripcion", pos.getDescripcion());
        nuevo_registro.put("icono", pos.getIcono());
        nuevo_registro.put("latitud", pos.getLatitud());
        nuevo_registro.put("longitud", pos.getLongitud());
        nuevo_registro.put("fecha", pos.getFecha());
        nuevo_registro.put("foto", pos.getFoto());

        // The insert runs on the calling thread. Mapeo is started whatever the returned id is,
        // including -1.
        id=db.insert("posiciones", null, nuevo_registro);

        db.close();
        data_base.close();

        // Leaves the screen after saving, so a second tap cannot insert the position twice through
        // this instance.
        ejecutarMapeo(pos);


    }

    /**
     * Called after the insert; it stops updates and passes the saved position, the row id and the
     * photo path on to Mapeo.
     */
    public void ejecutarMapeo(Posicion posicion) { //se cambia a la pantalla mapeo, tras desactivar el locationManager y mlistener.
        try {
            lm.removeUpdates(mlistener);
        } catch (SecurityException e) {
        }
        Intent i = new Intent(this, Mapeo.class);
        i.putExtra("latitud", posicion.getLatitud());
        i.putExtra("longitud", posicion.getLongitud());
        // Description and icon come from the fields set by the save button, which hold the same
        // values as the Posicion.
        i.putExtra("descripcion", descrip);
        i.putExtra("icono", icono);
        i.putExtra("seguimiento", false);
        i.putExtra("ver", false);
        i.putExtra("foto", file);
        i.putExtra("id", id);
        startActivity(i);
        // Cleared because the path is static and would otherwise carry over to the next instance.
        file=null;
        finish();
    }

    /**
     * Dismisses an earlier prompt first, so repeated provider-off events do not stack dialogs.
     */
    public void activarUbicacion() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.titActivaGPS);
        builder.setMessage(R.string.activeLoc);
        builder.setPositiveButton(getString(R.string.si),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Opens the system location settings; on return, onResume requests updates
                        // again.
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        dialogInterface.cancel();
                    }
                });
        builder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Resolution is one second, which is enough here because foto allows a single capture per
     * instance.
     */
    private String getCode(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return "pic_" + dateFormat.format(new Date());
    }

    /**
     * Reads a position from a view link. The latitude lies between the last "=" and the first
     * comma, and the longitude after the last comma, so "x=12.5,-3.25" gives 12.5 and -3.25.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            String action = intent.getAction();
            String data = intent.getDataString();
            if (Intent.ACTION_VIEW.equals(action) && data != null) {
                Toast.makeText(this, R.string.posRec, Toast.LENGTH_LONG).show();
                fix = true;
                // With no comma, or with a comma before the "=", substring or parseDouble throws,
                // and the catch below shows the error dialog.
                latFix = Double.parseDouble(data.substring(data.lastIndexOf("=") + 1, data.indexOf(",")));
                lonFix = Double.parseDouble(data.substring(data.lastIndexOf(",") + 1));
            }
        } catch (Exception e) {
            // Any parsing failure ends the activity through the dialog's button; a touch outside
            // the dialog does not close it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error");
            builder.setMessage(R.string.errorPos);
            builder.setNeutralButton(getString(R.string.salir), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            });
            AlertDialog alert1 = builder.create();
            alert1.setCanceledOnTouchOutside(false);
            alert1.show();
        }

    }
    /**
     * Resets only the codes; button images are changed separately by the long-press handler.
     */
    public void restoreIcons(){
        for (int j = 0; j <= 10; j++) { //inicializo el array de números que representan los iconos.
            img[j] = j;
        }
    }
    /**
     * Registers mlistener only for enabled providers. A SecurityException from a missing
     * permission is swallowed, so no updates arrive and the save button stays disabled.
     */
    public void iniciarLocalización(){
        if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            try {
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME,MIN_DIST, mlistener);
            } catch (SecurityException e) {
            }
        }
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            try {
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DIST, mlistener);
            } catch (SecurityException e) {
            }

        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Only the camera request is handled; the location request code matches no case.
        switch (requestCode){
            case PERMISOS_CAM:
                // If both camera and storage were granted, the click is repeated to start the
                // capture.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    fotos.performClick();
                }else{
                    fotos.setImageResource(R.drawable.add_image);
                }
        }
    }
    /**
     * Back opens MainActivity and clears the photo path; other keys keep their default handling.
     */
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // Stops updates before leaving, as the save path does.
                lm.removeUpdates(mlistener);
            } catch (SecurityException e) {
            }
            // Opens MainActivity explicitly and finishes this screen. Returning true consumes the
            // key, so the default back handling does not run as well.
            Intent i = new Intent(this,MainActivity.class);
            startActivity(i);
            file=null;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Inner class so its callbacks can reach the activity's fields and button. Its methods
     * synchronize on the listener instance.
     */
    public class MiLocationListener implements LocationListener {

        public synchronized void onLocationChanged(Location location) { //metodo al que se llama cuando la ubicacion cambia.

            // Updated before any check, so even an inaccurate reading, or one arriving while fix
            // is true, replaces coordenadas.
            coordenadas = new LatLng(location.getLatitude(), location.getLongitude());
            if (fix == false) {
                // Strictly below the limit: with PRECISION 40, a 35 m reading enables saving and a
                // 40 m reading does not.
                if (location.getAccuracy() < PRECISION) {
                    try {
                        // Stops updates so the accepted reading stays in coordenadas until the
                        // user saves.
                        lm.removeUpdates(mlistener);
                    } catch (SecurityException e) {
                    }
                    guardarBtn.setEnabled(true);
                    guardarBtn.setText(getString(R.string.botonOpsOK));
                    guardarBtn.setTextColor(Color.WHITE);
                } else {
                    Toast toast = Toast.makeText(OpcionesPosicion.this, R.string.bajaPrec, Toast.LENGTH_SHORT);
                    // 300 px lifts the toast above the bottom edge.
                    toast.setGravity(Gravity.BOTTOM, 0, 300);
                    toast.show();
                    // Asks again for updates on the enabled providers and keeps waiting for a
                    // better reading.
                    iniciarLocalización();

                }
            }

        }

        public synchronized void onProviderDisabled(String provider) {
            // Reacts only when both providers are off and no fix was supplied; losing just one keeps
            // the current state.
            if (fix == false && (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                guardarBtn.setEnabled(false);
                guardarBtn.setText(getString(R.string.activeLoc));
                // Offers to open the location settings; onProviderEnabled later resets the button
                // text when a provider returns.
                activarUbicacion();
            }

        }

        public synchronized void onProviderEnabled(String provider) {
            // A provider came back, so the button waits for a new accurate fix, unless one was
            // supplied.
            if (fix == false) {
                guardarBtn.setText(getString(R.string.botonOpsObt));
                guardarBtn.setEnabled(false);
            }
        }

        /**
         * Required by the LocationListener interface; status changes are ignored.
         */
        public synchronized void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }


}

/*
 * Shows a Google map for one stored position, or for all stored positions, in modes chosen by the
 * intent extras. With ver and seguimiento both false, the position's marker can be dragged and
 * saved. With seguimiento true, the user's live location is followed against the target. With ver
 * true, the user's area is shown with an address search, and verTodo also loads every row of the
 * posiciones table as markers. onCreate reads the extras and wires the map, buttons and dialogs.
 * Fused location fixes arrive in onLocationChanged, which computes bounds, zoom, distance and
 * altitude; onSensorChanged rotates the camera around those bounds in AUTO mode. The "Settings"
 * preferences carry modo, the map type and the show-again flags of the help dialogs between
 * launches.
 */
package com.gallevia.locater;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The class is its own location, connection, sensor and map-click listener; onCreate and
 * initializeSensors register it on the client, sensor manager and map.
 */
public class Mapeo extends FragmentActivity implements LocationListener,
            GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener,SensorEventListener, GoogleMap.OnMapLongClickListener,GoogleMap.OnMapClickListener {

    /**
     * Obtained from the map fragment in onCreate, and fetched again on every fix in follow mode.
     */
    private GoogleMap mapa;
    /**
     * Distance and altitude labels, updated per fix; they stay visible only in follow mode when
     * the "Distancia" or "Altura" preference allows.
     */
    private TextView dist,alt;
    /**
     * bounds holds the user's position and the target and is rebuilt on every fix, and
     * updateCamera centres on it; boundsV encloses every stored position when verTodo is set.
     */
    private LatLngBounds bounds,boundsV;
    /**
     * In view mode this is the LocationManager's last known location; in follow mode it is the
     * latest fused fix, which updateUI copies into miLat, miLon and miAlt.
     */
    private Location mCurrentLocation;
    /**
     * modo is 1 for SEMI, 2 for AUTO and 3 for MANU and is saved under "modo"; icoI is the icon
     * code of the stored marker last tapped in verTodo mode.
     */
    private int modo,icoI;
    /**
     * Icon codes of the loaded rows, indexed in step with posV, marcV and fotoV.
     */
    private int[] icoV;
    /**
     * Exactly one of auto, semi and manual is true once onCreate has read modo, and the botonAuto
     * handler keeps it that way on every change.
     */
    private boolean auto,semi,manual,verTodo;
    /**
     * descrip and foto are handed to VerFoto and are replaced when a stored marker with a photo is
     * tapped; descripI is the title passed on when restarting on a tapped marker.
     */
    private String descrip,foto,descripI;
    /**
     * latNew and lonNew hold the point picked by a long press or a search, which posis passes to
     * OpcionesPosicion.
     */
    private double miLat, miLon, miAlt,latNew,lonNew;
    /**
     * posicion is the target from the extras; miCoordenadas is the user's last fix; posD is where
     * a drag ended; posI is the tapped stored marker's position.
     */
    private LatLng miCoordenadas,posD,posI,posicion;
    /**
     * Zoom for the user-and-target bounds, recomputed per fix and capped at ZOOM_MAX.
     */
    private float zoomLevel;
    /**
     * Checked means hybrid map, unchecked means normal; the state is saved as "mapaH" before
     * leaving.
     */
    ToggleButton mapaH;
    private Button posis;
    private ImageButton fotos, naveg,botonSearch;
    /**
     * prim stays true until the first tap on the search field clears its placeholder text;
     * seguimiento selects follow mode.
     */
    private boolean prim,seguimiento;
    /**
     * marca marks the extras position, nuevaMarca the long-pressed point and marcaBusc the search
     * result.
     */
    private Marker marca,nuevaMarca,marcaBusc;
    private Geocoder geocoder;
    /**
     * posV, marcV and fotoV are filled together from the posiciones rows; the marker-click
     * listener matches a tapped marker by index across them.
     */
    private LatLng[] posV;
    private Marker[] marcV;
    private String[] fotoV;
    /**
     * Magnetic declination in degrees at the latest fix, added to the sensor azimuth so the
     * bearing points to true north.
     */
    float mDeclination;
    private static LocationManager lm;
    // lo siguiente es para el location
    // fast interval que utiliza otras aplicaciones
    private static final long FASTEST_INTERVAL = 0;
    // Interval es el de esta aplicacion para modificar la posicion
    private static final long INTERVAL = 2000;
    /**
     * Natural logarithm of 2, used to turn a ratio into a base-2 zoom level.
     */
    private static final double LN2 = .693147180559945309417;
    /**
     * A 256 by 256 pixel world, the size of the whole map at zoom 0.
     */
    private static final int WORLD_PX_HEIGHT = 256;
    private static final int WORLD_PX_WIDTH = 256;
    /**
     * Highest zoom this activity applies, both when computing and after fitting the camera.
     */
    private static final int ZOOM_MAX = 19;

    /**
     * Local time text of the latest fix, set in onLocationChanged.
     */
    protected String mLastUpdateTime;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    SharedPreferences sp;


    //Esta constante es para comprobar el estado de los permisos
     private final int PERMISOS_LOC= 1 ;




    //Contructor del objeto LocationRequest  necesario para solicita actualizaciones.
    protected void createLocationRequest() {
        // Asks for a fix every 2000 ms at high accuracy; a fastest interval of 0 lets fixes that
        // other apps request arrive as soon as they are available. onConnected passes this request
        // on, so it must exist before the client connects.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maps);

        //Miro si los permisos de localizacion estan activos.

        // Without a location permission, the my-location layer waits for onRequestPermissionsResult.
        boolean sinPermisoLoc = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        // The prompt is asynchronous: sinPermisoLoc keeps its value for the rest of onCreate, and
        // a grant arrives later in onRequestPermissionsResult.
        if (sinPermisoLoc) {
            // Ahora pido los permisos de localizacion
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISOS_LOC);

        }

        // One private preferences file holds modo, mapaH and the help-dialog flags read throughout
        // this activity.
        sp =getSharedPreferences("Settings", Context.MODE_PRIVATE);

        //En este IF se preguntan asuntos estéticos, por si interesa cambiar el color del Status Bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the status bar gets an opaque blue instead of the translucent
            // default.
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.rgb(33, 150, 243));
        }


        //Geocoder para poder buscar por direccion
        geocoder = new Geocoder(this, Locale.getDefault());
        // Keeps the screen on while the map is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        createLocationRequest();
        // Registers the rotation-vector listener now; onStart and onResume register it again and
        // onStop removes it.
        initializeSensors();

        // The client is built here but connected in onStart; onConnected then starts the location
        // updates.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();


        // Keys absent from the extras read as false, 0 or null; the mode flags below come entirely
        // from these values.
        final Bundle bundle = getIntent().getExtras();
        boolean ver = bundle.getBoolean("ver");
        verTodo = bundle.getBoolean("verTodo");
        final double lat = bundle.getDouble("latitud");
        final double lon = bundle.getDouble("longitud");
        descrip = bundle.getString("descripcion");
        int icono = bundle.getInt("icono");
        foto = bundle.getString("foto");
        seguimiento = bundle.getBoolean("seguimiento");


        // Locks the current orientation when following with the "RotMap" preference on (default
        // true), or when adding a marker. A display at ROTATION_180 matches no case and stays
        // unlocked.
        if ((sp.getBoolean("RotMap",true) && seguimiento) || (!ver && !seguimiento)) {
            int rotacion = getWindowManager().getDefaultDisplay().getRotation();
            switch (rotacion) {
                case Surface.ROTATION_0:
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case Surface.ROTATION_90:
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_270:
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
            }
        }


        // Target of the distance, the camera and the navigation link.
        posicion = new LatLng(lat, lon);


        //Un AlertDialog con información de utilidad para esta Activity.
        //Solamente cuando se crea la marca va a salir un AlertDialog informativo.

        if(!ver && !seguimiento) {      //solo si añadimos el marcador.
            // Shown in add mode while "infoDrag" is true; ticking the box stores false so the
            // dialog no longer appears.
            if (sp.getBoolean("infoDrag",true)) {    //esto hace que salga el AlertDialog. En
                // la opción se le da a NO mostrar más mensajes.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflat = (LayoutInflater) getBaseContext().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View ayudaView = inflat.inflate(R.layout.ayuda_drag, null);
                // The hint image repeats its move animation without end while the dialog is open.
                Animation mover = AnimationUtils.loadAnimation(this, R.anim.move);
                mover.setRepeatCount(Animation.INFINITE);
                mover.reset();
                builder.setTitle(getString(R.string.ayuda));
                builder.setView(ayudaView);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // The views are looked up after show() because the dialog's window holds them only
                // once it is shown.
                if (alertDialog.isShowing()) {
                    ImageView imgDrag = (ImageView) alertDialog.getWindow().findViewById(R.id.ayudaDrag);
                    imgDrag.startAnimation(mover);
                    CheckBox checkDrag = (CheckBox) alertDialog.getWindow().findViewById(R.id.ayuda_drag_check);
                    checkDrag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            SharedPreferences.Editor editor = sp.edit();
                            // The flag stores the inverse of the checkbox: ticked means do not
                            // show again.
                            editor.putBoolean("infoDrag", !isChecked);
                            editor.apply();
                        }
                    });
                }
            }
        }



        //Boton para ir o para interactuar con Posiciones
        posis = (Button) findViewById(R.id.posis);
        // The button has three roles. With a stored marker tapped (irA) it restarts this activity
        // following that marker; with a new point picked (nuevaPos) it opens OpcionesPosicion for
        // latNew and lonNew; otherwise it opens Posiciones. Each path saves the map mode and type
        // and finishes this activity.
        posis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(!irA) {
                    if (!nuevaPos) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("modo", modo);
                        editor.putBoolean("mapaH",mapaH.isChecked());
                        editor.apply();
                        Intent i = new Intent(getApplicationContext(), Posiciones.class);
                        startActivity(i);
                        finish();
                    }
                   else {
                       Intent i = new Intent(getApplicationContext(), OpcionesPosicion.class);
                       SharedPreferences.Editor editor = sp.edit();
                       editor.putInt("modo", modo);
                       editor.putBoolean("mapaH",mapaH.isChecked());
                       editor.apply();
                       i.putExtra("lat", latNew);
                       i.putExtra("lon", lonNew);
                       i.putExtra("fix", true);
                       startActivity(i);
                       finish();
                   }

                }
                else{
                   // The restart passes seguimiento true and ver false, so the new instance
                   // follows posI with icon icoI.
                   Intent i = new Intent(getApplicationContext(), Mapeo.class);
                    i.putExtra("latitud",posI.latitude);
                    i.putExtra("longitud", posI.longitude);
                    i.putExtra("icono", icoI);
                    i.putExtra("descripcion", descripI );
                    i.putExtra("ver", false);
                    i.putExtra("verTodo", false);
                    i.putExtra("seguimiento", true);
                    startActivity(i);
                    finish();

               }
            }
        });



        //Conmutador entre todas las tipos de mapas
        mapaH = (ToggleButton) findViewById(R.id.mapH);
        // Restores the saved map type, normal by default.
        mapaH.setChecked(sp.getBoolean("mapaH",false));
        // A missing fragment or map surfaces as NullPointerException and is only reported with a
        // toast.
        try {
            mapa= ((SupportMapFragment) getSupportFragmentManager().
                    findFragmentById(R.id.map)).getMap();
            if(mapaH.isChecked()){
                    mapa.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }
        }catch(NullPointerException e){
            Toast.makeText(this, "Error on connection", Toast.LENGTH_SHORT).show();
        }

        // Switches between hybrid and normal tiles; the choice is persisted when the activity
        // leaves through posis or the back key.
        mapaH.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    mapa.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                } else {
                    mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        });




        //Propiedades del mapa.
        if(seguimiento && !sinPermisoLoc) {
            mapa.setMyLocationEnabled(true);
        }
        mapa.getUiSettings().setMapToolbarEnabled(true);

        // When not just viewing, the camera centres on the target at street zoom 16.
        if(!ver){
            mapa.animateCamera(CameraUpdateFactory.newLatLngZoom(posicion,16));
        }

        else {
             // View mode starts from the best provider's last known location; passing false to
             // getBestProvider also considers disabled providers.
             lm = (LocationManager)
                     getSystemService(Context.LOCATION_SERVICE);//Location manager
                	 /*Criteria es una clase para describir requerimientos de un proveedor
                	  * de localizacion*/
            Criteria cri= new Criteria();

            if (!sinPermisoLoc) {
                mapa.setMyLocationEnabled(true);
            }

            // SecurityException without permission and IllegalArgumentException for a null
            // provider both leave mCurrentLocation null.
            try {
                mCurrentLocation= lm.
                        getLastKnownLocation(lm.getBestProvider(cri, false));
            } catch (SecurityException | IllegalArgumentException ignored) {

            }
            // With a known location the camera shows the user at zoom 9; otherwise it shows the
            // extras coordinates at continental zoom 4.
            if(!verTodo) {
                    if (mCurrentLocation != null) {
                        mapa.animateCamera(CameraUpdateFactory.newLatLngZoom
                                (new LatLng(mCurrentLocation.getLatitude(),
                                        mCurrentLocation.getLongitude()), 9));
                    }
                    else {
                        mapa.animateCamera
                                (CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 4));
                    }
                }
            else{
                    //Abrir conexion para recoger datos de la base de datos, en este caso la posicion
                    // y la descripción de cada marcador
                    BaseDeDatos db1 = new BaseDeDatos(this,BaseDeDatos.DB_NAME ,null,
                            BaseDeDatos.v_db);
                    // Every row of posiciones is read to place one marker per stored position.
                    SQLiteDatabase db = db1.getWritableDatabase();
                    Cursor c = db.rawQuery
                            ("SELECT descripcion, fecha, icono, latitud, longitud, foto, " +
                                    "_id FROM posiciones", null);
                    // The four arrays are sized to the row count and filled in step through icont.
                    int cont = c.getCount();
                    int icont = 0;
                    posV = new LatLng[cont];
                    fotoV = new String[cont];
                    marcV = new Marker[cont];
                    icoV = new int[cont];
                    double latitudV;
                    double longitudV;
                    String descripV;
                    try {
                        // An empty table leaves the loop unrun and the arrays empty.
                        if (c.moveToLast()) {
                            do {
                                descripV = c.getString(0);
                                icoV[icont] = c.getInt(2);
                                latitudV = c.getDouble(3);
                                longitudV = c.getDouble(4);
                                fotoV[icont] = c.getString(5);

                                // Each stored icon code becomes the same image used for single
                                // markers.
                                BitmapDescriptor iconV = transformIcon(icoV[icont]);
                                posV[icont] = new LatLng(latitudV, longitudV);
                                marcV[icont] = mapa
                                        .addMarker(new MarkerOptions()
                                                .title(descripV)
                                                .position(new LatLng(latitudV, longitudV)).icon(iconV));
                                icont++;
                            } while (c.moveToPrevious());

                        }

                    }catch(Exception e){
                        Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
                    }
                    c.close();
                    // Encloses every loaded position so the camera can show them all at once.
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng punto : posV) {
                        builder.include(punto);
                    }
                    boundsV = builder.build();

                    // Bounds-based camera moves need the map laid out, so the fit waits for
                    // onMapLoaded; 200 px of padding keeps edge markers clear of the screen
                    // border.
                    mapa.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {


                            mapa.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsV, 200));

                        }
                    });

                    db1.close();
                    db.close();
                }

        }
        //Un AlertDialog de ayuda al ver las posiciones.
        if (ver && !verTodo) {
            if (sp.getBoolean("infoDir",true)) {    //esto hace que salga el AlertDialog.
                // En la opción se le da a NO mostrar más mensajes.
                AlertDialog.Builder builderD = new AlertDialog.Builder(this);
                builderD.setTitle(getString(R.string.ayuda));
                LayoutInflater inflater = (LayoutInflater) getBaseContext().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View ayudaDir = inflater.inflate(R.layout.ayuda_dir, null);
                builderD.setView(ayudaDir);
                builderD.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                Dialog alert = builderD.create();
                alert.show();
                if (alert.isShowing()) {
                    final ImageView imgDir = (ImageView) alert.getWindow().findViewById(R.id.ayudaDir);
                    CheckBox checkDir = (CheckBox) alert.getWindow().findViewById(R.id.ayuda_dir_check);
                    checkDir.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putBoolean("infoDir", !isChecked);
                            editor.apply();
                        }
                    });
                    // A single 1200 ms countdown reveals the hint image once the dialog has been
                    // open that long.
                    new CountDownTimer(1200, 1200) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            imgDir.setVisibility(View.VISIBLE);
                        }
                    }.start();
                }
            }
        }

        /*Estos 2  texviews muestran la distancia desde nuestra posicion a la de los marcadores*/
        //y la altura desde el punto en el que estamos.
        dist = (TextView) findViewById(R.id.dist);

        // Distance defaults to shown and altitude to hidden; both require follow mode with ver
        // false.
        boolean mostrarDistancia =sp.getBoolean("Distancia", true);
        if(ver||(!seguimiento)||(!mostrarDistancia)){
            dist.setVisibility(View.INVISIBLE);
        }
        alt = (TextView) findViewById(R.id.alt);
        boolean mostrarAltura =sp.getBoolean("Altura",false);
        if(ver||(!seguimiento)||(!mostrarAltura)){
        alt.setVisibility(View.INVISIBLE);
        }
        // The icon code from the extras picks the image for the target marker.
        BitmapDescriptor icon = transformIcon(icono);
        // Solamente si se pidió añadir una marca, se añade
        if(!ver){
            marca=mapa.addMarker(new MarkerOptions()
                .title(descrip)
                .position(posicion)
                .icon(icon)
            );
            if(!seguimiento){
                marca.setDraggable(true);
            }
            marca.showInfoWindow();
        }

        //Esto es usado si queremos mostrar información sobre el marcador en pantalla
        mapa.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Si pulsamos cualquiera de los marcadores, cambia la información
                //del boton posis.
                if (verTodo) {
                    for (int k = 0; k < marcV.length; k++) {
                        if (marker.equals(marcV[k])) {
                            // fotos is assigned later in onCreate, before any tap can reach this
                            // listener.
                            if (fotoV[k] != null) {
                                fotos.setVisibility(View.VISIBLE);
                                descrip = marker.getTitle();
                                foto = fotoV[k];
                            }
                            else {
                                fotos.setVisibility(View.INVISIBLE);

                            }
                        posis.setText(R.string.irA);
                        irA = true;
                        posI = posV[k];
                        descripI =marcV[k].getTitle();
                        icoI =  icoV[k];

                        }
                    }
                }
                marker.showInfoWindow();
                return true;
            }
        });
        // Este marcador es draggable (arrastrable) para cambiar la posicion a cualquier parte del mapa.
        if (!ver && !seguimiento) {
            mapa.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                @Override
                public void onMarkerDragStart(Marker marker) {

                }

                @Override
                public void onMarkerDrag(Marker marker) {

                }

                @Override
                public void onMarkerDragEnd(Marker marker) {
                    // Yes writes the dropped position to the row whose _id equals the "id" extra;
                    // No puts the marker back on posicion.
                    final Marker mark = marker;
                    posD = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);

                    AlertDialog.Builder builder = new AlertDialog.Builder(Mapeo.this);
                    builder.setMessage(R.string.corregir_int);
                    builder.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            BaseDeDatos db1 = new BaseDeDatos(Mapeo.this, BaseDeDatos.DB_NAME, null,
                                    BaseDeDatos.v_db);
                            SQLiteDatabase db = db1.getWritableDatabase();
                            ContentValues contentVal = new ContentValues();
                            contentVal.put("latitud", posD.latitude);
                            contentVal.put("longitud", posD.longitude);
                            // The where clause matches _id to the long read from the extras, so
                            // exactly that stored row changes.
                            db.update("posiciones", contentVal, "_id='" + bundle.getLong("id") + "'", null);
                            db.close();
                            db1.close();
                            Toast.makeText(Mapeo.this, getString(R.string.pos_corregida), Toast.LENGTH_SHORT).show();
                        }
                    });

                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            mark.setPosition(posicion);
                            mark.showInfoWindow();

                        }
                    });
                    Dialog alertDialog = builder.create();
                    // Not cancelable, so the user must answer and the marker cannot stay at an
                    // unsaved spot.
                    alertDialog.setCancelable(false);
                    alertDialog.show();

                }
            });

            }

        // Boton de navegacion gmaps
        naveg = (ImageButton) findViewById(R.id.naveg);
        // Disabled until the first fix in onLocationChanged supplies the user's coordinates;
        // hidden outside follow mode.
        naveg.setEnabled(false);
        if(!seguimiento){
            naveg.setVisibility(View.INVISIBLE);
        }
        naveg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens directions from the user's last fix to the target. Locale.ENGLISH keeps a
                // decimal point in the coordinates, where some locales would write a comma.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(String.format(Locale.ENGLISH,"http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f",
                                miLat,miLon,lat,lon)));

                startActivity(intent);
            }
        });

        //Controlar los modos del mapa en seguimiento
        modo =sp.getInt("modo", 1);
        final Button botonAuto = (Button)findViewById(R.id.botonAuto);
        if (!seguimiento || ver) {
            botonAuto.setVisibility(View.INVISIBLE);
        }

        switch (modo) {
            case 1:
                auto = false;
                semi = true;
                manual = false;
                botonAuto.setText("SEMI");
                break;
            case 2:
                auto = true;
                semi = false;
                manual = false;
                botonAuto.setText("AUTO");
                break;
            case 3:
                auto = false;
                semi = false;
                manual = true;
                botonAuto.setText("MANU");
                break;
            default:
                auto = false;
                semi = true;
                manual = false;
                botonAuto.setText("SEMI");
                break;
        }

        // ------------------esto es para cambiar 3 modos (WU/semiWU/manual)......................
                botonAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (auto) {
                    botonAuto.setText("MANU");
                    auto = false;
                    semi = false;
                    manual = true;
                    modo = 3;
                } else if (semi) {
                    botonAuto.setText("AUTO");
                    auto = true;
                    semi = false;
                    manual = false;
                    modo = 2;
                    if(sp.getBoolean("infoAuto",true)){
                        AlertDialog.Builder builderAuto = new AlertDialog.Builder(Mapeo.this);
                        builderAuto.setTitle(getString(R.string.ayuda));
                        LayoutInflater inflaterAuto = (LayoutInflater) getBaseContext().
                                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View viewAuto = inflaterAuto.inflate(R.layout.ayuda_auto, null);
                        builderAuto.setView(viewAuto);
                        builderAuto.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                SharedPreferences.Editor editAuto = sp.edit();
                                editAuto.putBoolean("infoAuto",false);
                                editAuto.apply();
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialogAuto = builderAuto.create();
                        dialogAuto.setCancelable(false);
                        dialogAuto.show();
                    }
                } else {
                    botonAuto.setText("SEMI");
                    auto = false;
                    semi = true;
                    manual = false;
                    modo = 1;
                }
            }


        });

        //Boton y EditText de busqueda
        final LinearLayout laySearch = (LinearLayout)findViewById(R.id.search);
        botonSearch = (ImageButton) findViewById(R.id.botonSearch);
        botonSearch.setVisibility(View.INVISIBLE);
        final EditText textoSearch = (EditText)findViewById(R.id.textoSearch);
        textoSearch.setText(R.string.dirBuscar);
        // Grey placeholder with the cursor at its end; the first tap clears it and later taps just
        // set black text.
        textoSearch.setSelection(textoSearch.getText().length());
        textoSearch.setTextColor(Color.LTGRAY);
        if(!ver || verTodo) {
            laySearch.setVisibility(View.INVISIBLE);
        }
        prim = true;
        textoSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prim) {
                    textoSearch.setText("");
                    prim = false;
                }
                    textoSearch.setTextColor(Color.BLACK);

            }
        });
        textoSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Enter on key-down runs the search and hides the keyboard; returning true
                // consumes it, while other keys fall through to the default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN ) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            botonSearch.performClick();
                            // Ocultar el teclado
                            InputMethodManager in = (InputMethodManager) getSystemService
                                    (Context.INPUT_METHOD_SERVICE);
                            in.hideSoftInputFromWindow(textoSearch.
                                            getApplicationWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                            handled = true;

                    }
                }
                return handled;
            }

        });
        // Accionamos el boton de busqueda con la llamada al metodo doSearch
        botonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            // clear() removes every marker, marca included, before doSearch adds the result
            // marker.
            botonSearch.requestFocus();
            mapa.clear();
            doSearch(textoSearch.getText().toString());
            }
        });

        //Añadir una nueva posicion apretando larkamente en el mapa.
        mapa.setOnMapLongClickListener(this);
        mapa.setOnMapClickListener(this);

        //Mostrar AlertDialog para indicar que se active el GPS
        if (seguimiento) {
            lm = (LocationManager) this
                    .getSystemService(Context.LOCATION_SERVICE);
            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (sp.getBoolean("infoGPS",true)) {    //esto hace que salga el AlertDialog.
                    AlertDialog.Builder builderGPS = new AlertDialog.Builder(this);
                    builderGPS.setTitle(R.string.titActivaGPS);

                    if (!lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        builderGPS.setMessage(R.string.activeLoc);

                    } else {
                        builderGPS.setMessage(R.string.activeHigh);
                    }
                    builderGPS.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    });
                    builderGPS.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
                    builderGPS.setNeutralButton(R.string.noMostrar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor edit = sp.edit();
                            edit.putBoolean("infoGPS", false);
                            edit.apply();
                            dialog.dismiss();
                        }

                    });

                    AlertDialog alertGPS = builderGPS.create();
                    alertGPS.show();
                }
            }
        }


        // The photo button is hidden when there is no photo path and opens VerFoto with the
        // current foto and descrip.
        fotos = (ImageButton)findViewById(R.id.fotos);
        if(foto ==null){
            fotos.setVisibility(View.INVISIBLE);
        }
        fotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent (getApplicationContext(),VerFoto.class);
                i.putExtra("foto",foto);
                i.putExtra("descripcion",descrip);
                startActivity(i);
             }
        });


    }


    /**
     * Con una pulsacion larga en el mapa se marca una nueva posicion.
     */
    @Override
    public void onMapLongClick(LatLng point) {
        // A long press in verTodo mode drops the tapped-marker state, so posis goes back to
        // listing positions.
        if(verTodo) {
            fotos.setVisibility(View.INVISIBLE);
            irA = false;
            posis.setText(getString(R.string.verPos));
        }

        // Other markers are hidden, not removed, so onMapClick can show marca again.
        if(marca != null){
            marca.setVisible(false);
        }
        if(marcaBusc != null){
            marcaBusc.setVisible(false);
        }
        nuevaPos = true;
        posis.setText("  "+getString(R.string.nuevPos)+"  ");
        // Only one picked point exists at a time; the previous one is removed.
        if(nuevaMarca != null){
             nuevaMarca.remove();
        }
        nuevaMarca = mapa.addMarker(new MarkerOptions()
                        .position(point));
        List<Address> direc;
        try {
            // Reverse geocoding asks for one address. The title is its first address line plus the
            // locality, or the country when the locality is null. An empty result throws
            // IndexOutOfBoundsException and gives the noDirec title; an IOException leaves the
            // marker untitled.
            direc = geocoder.getFromLocation(point.latitude, point.longitude, 1);
            String lugar;
            if(direc.get(0).getLocality()==null){
                lugar=direc.get(0).getCountryName();
            }
            else{

                lugar=direc.get(0).getLocality();
            }
            nuevaMarca.setTitle(direc.get(0).getAddressLine(0) + ", " + lugar);
        } catch (IOException ignored) {
        }
        catch (IndexOutOfBoundsException e){
            nuevaMarca.setTitle(getString(R.string.noDirec));
        }
        nuevaMarca.showInfoWindow();
        // Stored for the posis button, which passes them to OpcionesPosicion.
        latNew = point.latitude;
        lonNew = point.longitude;


    }
    @Override
    public void onMapClick(LatLng latLng) {
        // A plain tap undoes a pending long press or search: the picked and search markers are
        // hidden and the original marker returns with its info window.
        if(verTodo) {
            fotos.setVisibility(View.INVISIBLE);
            irA = false;
            posis.setText(getString(R.string.verPos));
        }
        if(nuevaPos){
            if(nuevaMarca != null){
                nuevaMarca.setVisible(false);
            }
            if(marcaBusc != null){
                marcaBusc.setVisible(false);
            }
            if(marca != null){
                marca.setVisible(true);
                marca.showInfoWindow();
            }
            nuevaPos = false;
            posis.setText(getString(R.string.verPos));
        }
    }


    /**
     * Estado del sensor de rotacion y de la camara del mapa
     */
    private SensorManager mSensorManager;
    /**
     * Zero means the first sensor event has not arrived; it then becomes now plus 4000 ms and is
     * not changed again, so rotation starts 4 s after the first event and then applies on every
     * event.
     */
    private long lastTimeCompassUpdated = 0;
    /**
     * A 4 by 4 matrix, a size accepted by both getRotationMatrixFromVector and getOrientation.
     */
    private float[] mRotationMatrix = new float[16];
    /**
     * True until the first fix fits the camera to both points; onResume sets it again. Sensor
     * rotation waits while it is true.
     */
    private boolean primera = true;
    /**
     * nuevaPos is set by a long press or a search result and cleared by a plain tap; irA is set by
     * tapping a stored marker in verTodo mode.
     */
    private boolean nuevaPos = false;
    private boolean irA = false;

    private void initializeSensors() {
        // Rotation-vector events arrive at UI rate on this activity.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_UI);

    }

    @Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// A change in accuracy registers the listener again.
		initializeSensors();
	}

    @Override
    public void onSensorChanged(SensorEvent event) {
        // este metodo implementa el algoritmo de rotacion del mapa.
        if(seguimiento) {
            // inicializacion del tiempo inicial por medio del sistema +4 segundos
            if (lastTimeCompassUpdated == 0) {
                lastTimeCompassUpdated = System.currentTimeMillis() + 4000;
            }

            // este condicional es el que se va a encargar de asegurarse que haya un intervalo de tiempo
            // hasta la siguiente llamada a este metodo
            if (System.currentTimeMillis() > lastTimeCompassUpdated) {

                // Rotation acts only in follow mode, for rotation-vector events, in AUTO mode.
                if (mapa != null && event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR && auto) {
                    SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values);
                    float[] orientation = new float[3];
                    SensorManager.getOrientation(mRotationMatrix, orientation);
                    // The azimuth from getOrientation is in radians and becomes degrees from
                    // magnetic north; adding the declination gives true north. Example: azimuth
                    // -30 degrees with declination 2 gives -28, and -28 + 90 = 62 when the display
                    // is at ROTATION_90.
                    float bearing = (float) (Math.toDegrees(orientation[0]) + mDeclination);
                    Display display = getWindowManager().getDefaultDisplay();
                    int rot = display.getRotation();
                    switch (rot) {
                        case Surface.ROTATION_0:
                            break;
                        case Surface.ROTATION_90:
                            bearing += 90;
                            break;
                        case Surface.ROTATION_270:
                            bearing -= 90;
                            break;
                        default:
                            break;
                    }

                    // The primera check means bounds and zoomLevel were already set by a fix
                    // before updateCamera uses them.
                    if (!primera) {
                        updateCamera(bearing);
                    }

                }

            }



        }

	}

    /**
     * metodo que actualiza la camara  y la actualiza con los valores obtenidos del sensor
     * @param bearing es la orientacion del dispositivo
     */

     private void updateCamera(float bearing) {
        // Centres on the middle of the user-and-target bounds at the computed zoom, keeps the
        // current tilt, and turns to the bearing with an instant move, so no animation competes
        // with frequent sensor events.
        CameraPosition pos = CameraPosition.builder()
                .target(bounds
                        .getCenter())
                .bearing(bearing)
                .zoom(zoomLevel)
                .tilt(mapa.getCameraPosition().tilt)
                .build();


        mapa.moveCamera(CameraUpdateFactory.newCameraPosition(pos));

    }

    @Override
    public void onStart() {
        // Connecting leads to onConnected and then to startLocationUpdates.
        super.onStart();
        initializeSensors();
        mGoogleApiClient.connect();

    }
    @Override
    public void onStop() {
        super.onStop();
        // Saves the follow mode, stops any camera animation, disconnects and removes the sensor
        // listener.
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("modo", modo);
        editor.apply();
        mapa.stopAnimation();
        mGoogleApiClient.disconnect();
        // onStart registers the rotation sensor again.
        mSensorManager.unregisterListener(this);

    }


    @Override
    public void onConnected(Bundle bundle) {
        // Conectado con los servicios de Google, se piden actualizaciones de posicion.
        startLocationUpdates();

    }
    // Se inicia el servicio de localizacion. Without a location permission there are no updates;
    // onResume asks again after the permission prompt.
    protected void startLocationUpdates() {
        try {
            // Without a location permission the SecurityException is swallowed and no fixes
            // arrive.
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        }
        catch (SecurityException ignored){
        }
    }


    @Override
	public void onConnectionSuspended(int i) {

	}
    /*
     * Llamada a este metodo si la conexion a los servicios de localizacion
     * falla.
     */
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

    //Llamada a este metodo si salimos de los mapas.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back saves preferences, stops updates and the sensor, then returns to MainActivity.
		// Other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("modo", modo);
            editor.putBoolean("mapaH",mapaH.isChecked());
            editor.apply();
            stopLocationUpdates();
            mSensorManager.unregisterListener(this);
            // finish() after starting MainActivity leaves no map behind in the back stack.
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
            return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     *  Se establece la nueva localizacion despues de un tiempo y se actualiza la
     * UI como consecuencia.
     * @param  location es el nuevo punto de localizacion recuperado
     */
	@Override
	public synchronized void onLocationChanged(Location location) {
        // Fixes change the display only in follow mode; in other modes they are ignored.
        if (seguimiento) {
            naveg.setEnabled(true);
            // The field model takes latitude, longitude, altitude in metres and the time in
            // milliseconds.
            GeomagneticField field = new GeomagneticField(
                    (float) location.getLatitude(),
                    (float) location.getLongitude(),
                    (float) location.getAltitude(),
                    System.currentTimeMillis());

            // getDeclination returns degrees
            mDeclination = field.getDeclination();
            mCurrentLocation=location;

            mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
            // updateUI must run first, since the bounds, distance and altitude below read
            // miCoordenadas and miAlt from it.
            updateUI();
            bounds = LatLngBounds.builder().include(miCoordenadas).include(posicion).build();
            // The integer zoom for the 256 px world plus 0.4. Example: two points 0.35 degrees of
            // longitude apart give a longitude fraction of 0.35 / 360 = 0.000972, log2(1 /
            // 0.000972) = 10.006, floor 10, so zoomLevel is 10.4 when latitude allows as much.
            zoomLevel = getBoundsZoomLevel(bounds, WORLD_PX_WIDTH, WORLD_PX_HEIGHT)+0.4f;

            try {
                // The map is looked up again on each fix; a missing fragment is only reported with
                // a toast.
                mapa = ((SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map)).getMap();
            } catch (NullPointerException e) {
                Toast.makeText(this, "Error on connection", Toast.LENGTH_SHORT).show();
            }

            //metodo para mostrar la distancia del marcador a la actual localizacion
            float[] results = new float[1];
            // Straight-line distance in metres from the user to the target.
            Location.distanceBetween(miCoordenadas.latitude, miCoordenadas.longitude,
                    posicion.latitude, posicion.longitude, results);
            // Below 1000 m the label shows whole metres, for example 742 m. Above it shows
            // kilometres with two decimals in the default locale, so 1534.6 m reads 1.53 km.
            if (results[0] < 1000) {
                dist.setText("\u25B7" + (long) results[0] + " m");
            } else {
                dist.setText("\u25B7" + String.format("%.2f", results[0] / 1000) + " km");
            }
            // Altitude is shown in whole metres only with GPS on and a non-zero altitude;
            // otherwise a dash is shown.
            if((lm.isProviderEnabled(LocationManager.GPS_PROVIDER))&& (miAlt != 0.0)){
                alt.setText("Alt:" + "\n " + String.valueOf((long)(miAlt))+" m");
            }
            else{
                alt.setText("Alt:"+"\n -");
            }

            //En el caso de que el zoomLevel sea mayor a ZOOM_MAX este valor se deja en ZOOM_MAX.
            if (zoomLevel > ZOOM_MAX) {
                    zoomLevel = ZOOM_MAX;
            }
            if (primera) {

                // The first fix fits both points with 150 px padding over 2000 ms. If the fit ends
                // above ZOOM_MAX, as with points very close together, the camera zooms out to 19
                // on the same target.
                mapa.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150),
                        2000, new GoogleMap.CancelableCallback() {

                    @Override
                    public void onFinish() {
                        if (mapa.getCameraPosition().zoom > ZOOM_MAX) {
                            mapa.animateCamera(CameraUpdateFactory.newLatLngZoom
                                    (mapa.getCameraPosition().target, ZOOM_MAX));

                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                // Clearing primera lets later fixes use the mode branches and lets the sensor
                // rotate the camera.
                primera = false;
            }

            else {
                // SEMI and AUTO keep both points in view at the computed zoom, and AUTO also
                // rotates through the sensor; MANU follows the user at whatever zoom the user has
                // set.
                if (semi || auto) {
                    mapa.animateCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), zoomLevel));
                }

                else if (manual) {
                    mapa.animateCamera(CameraUpdateFactory.newLatLngZoom(miCoordenadas, mapa.getCameraPosition().zoom));
                }
            }
        }

     }
    /**
     * Zoom level for two LatLng coordinates
     */
    public int getBoundsZoomLevel(LatLngBounds bounds, int mapWidthPx, int mapHeightPx) {

        // Estimates the highest integer zoom at which the bounds fit in a map of the given pixel
        // size, taking the smaller of the latitude and longitude results and capping at ZOOM_MAX.
        LatLng ne = bounds.northeast;
        LatLng sw = bounds.southwest;

        // The latitude span is measured in Mercator projection as a fraction of the world height;
        // see latRad.
        double latFraction = (latRad(ne.latitude) - latRad(sw.latitude)) / Math.PI;
        double lngFraction;

        // calculate fraction
        double lngDiff = ne.longitude - sw.longitude;
        // A negative difference means the bounds cross the 180th meridian, so 360 is added.
        // Example: from 170 to -170 gives -340 + 360 = 20 degrees, a fraction of 0.0556.
        if (lngDiff < 0) {
            lngFraction = ((lngDiff + 360) / 360);
        } else {
            lngFraction = (lngDiff / 360);
        }

        // calculate zoom based on size of area
        int latZoom = (int) (zoom(mapHeightPx, WORLD_PX_HEIGHT, latFraction));
        int lngZoom = (int) (zoom(mapWidthPx, WORLD_PX_WIDTH, lngFraction));

        // Identical points give a fraction of 0; the division yields Infinity, the cast gives
        // Integer.MAX_VALUE, and the final cap returns 19.
        int zoom = Math.min(latZoom, lngZoom);

        return Math.min(zoom, ZOOM_MAX);


	}
	private double latRad(double lat) {
        // Half the Mercator y coordinate of a latitude. Example: 45 degrees gives sin 0.7071,
        // ln(1.7071 / 0.2929) / 2 = 0.8814, then 0.4407 after halving. The clamp to plus or minus
        // pi bounds the result near the poles.
        double sin = Math.sin(lat * Math.PI / 180);
        double radX2 = Math.log((1 + sin) / (1 - sin)) / 2;
        return Math.max(Math.min(radX2, Math.PI), -Math.PI) / 2;
    }
	
	private double zoom(int mapPx, int worldPx, double fraction) {
	    // floor(log2(mapPx / worldPx / fraction)). mapPx / worldPx is integer division; the calls
	    // pass 256 and 256, so it is 1 and the zoom is floor(log2(1 / fraction)).
	    return Math.floor(Math.log(mapPx / worldPx / fraction) / LN2);
	 }
    /**
     * Actualizamos la localizacion en mapeo.
     */
    private void updateUI() {
        // With no fix yet, the previous coordinates stay as they are.
        if (mCurrentLocation != null) {
            miLat = mCurrentLocation.getLatitude();
            miLon = mCurrentLocation.getLongitude();
            miAlt = mCurrentLocation.getAltitude();
            miCoordenadas = new LatLng(miLat, miLon);

         }
    }
    // Elegir iconos
    private BitmapDescriptor transformIcon(int ico) {
        // Codes 0 to 13 map to base icons and hued default markers. Codes n1 to n3 are variants of
        // base icon n. Unknown codes get the default marker.
        BitmapDescriptor icon;
        // Codes 11 to 13 use hued default markers instead of drawables.
        switch (ico) {
            case 0:
                //icono default
                icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
                break;
            case 1:
                //iconos home
                icon = BitmapDescriptorFactory.fromResource(R.drawable.homepos);
                break;
            case 2:
                //iconos coche
                icon = BitmapDescriptorFactory.fromResource(R.drawable.carpos);
                break;
            case 3:
                //iconos chico
                icon = BitmapDescriptorFactory.fromResource(R.drawable.boypos);
                break;
            case 4:
                //iconos chica
                icon = BitmapDescriptorFactory.fromResource(R.drawable.girlpos);
                break;
            case 5:
                //iconos trabajo
                icon = BitmapDescriptorFactory.fromResource(R.drawable.jobpos);
                break;
            case 6:
                //iconos escuela
                icon = BitmapDescriptorFactory.fromResource(R.drawable.schoolpos);
                break;
            case 7:
                //iconos hotel
                icon = BitmapDescriptorFactory.fromResource(R.drawable.hotelpos);
                break;
            case 8:
                //iconos shop
                icon = BitmapDescriptorFactory.fromResource(R.drawable.shoppos);
                break;
            case 9:
                //iconos lunch
                icon = BitmapDescriptorFactory.fromResource(R.drawable.lunchpos);
                break;
            case 10:
                //iconos pescar
                icon = BitmapDescriptorFactory.fromResource(R.drawable.fishpos);
                break;
            case 11:
                //icono H
                icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW);
                break;
            case 12:
                //icono F
                icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
                break;
            case 13:
                //icono S
                icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE);
                break;

            case 21:
                //iconos home1
                icon = BitmapDescriptorFactory.fromResource(R.drawable.homepos1);
                break;
            case 22:
                //iconos home2
                icon = BitmapDescriptorFactory.fromResource(R.drawable.homepos2);
                break;
            case 23:
                //iconos home3
                icon = BitmapDescriptorFactory.fromResource(R.drawable.homepos3);
                break;
            case 31:
                //iconos coche1
                icon = BitmapDescriptorFactory.fromResource(R.drawable.carpos1);
                break;
            case 32:
                //iconos coche2
                icon = BitmapDescriptorFactory.fromResource(R.drawable.carpos2);
                break;
            case 33:
                //iconos coche3
                icon = BitmapDescriptorFactory.fromResource(R.drawable.carpos3);
                break;
            case 41:
                //iconos chico1
                icon = BitmapDescriptorFactory.fromResource(R.drawable.boypos1);
                break;
            case 42:
                //iconos chico2
                icon = BitmapDescriptorFactory.fromResource(R.drawable.boypos2);
                break;
            case 43:
                //iconos chico3
                icon = BitmapDescriptorFactory.fromResource(R.drawable.boypos3);
                break;
            case 51:
                //iconos chica1
                icon = BitmapDescriptorFactory.fromResource(R.drawable.girlpos1);
                break;
            case 52:
                //iconos chica2
                icon = BitmapDescriptorFactory.fromResource(R.drawable.girlpos2);
                break;
            case 53:
                //iconos chica3
                icon = BitmapDescriptorFactory.fromResource(R.drawable.girlpos3);
                break;
            case 61:
                //iconos trabajo1
                icon = BitmapDescriptorFactory.fromResource(R.drawable.jobpos1);
                break;
            case 62:
                //iconos trabajo2
                icon = BitmapDescriptorFactory.fromResource(R.drawable.jobpos2);
                break;
            case 63:
                //iconos trabajo3
                icon = BitmapDescriptorFactory.fromResource(R.drawable.jobpos3);
                break;
            case 71:
                //iconos escuela1
                icon = BitmapDescriptorFactory.fromResource(R.drawable.schoolpos1);
                break;
            case 72:
                //iconos escuela2
                icon = BitmapDescriptorFactory.fromResource(R.drawable.schoolpos2);
                break;
            case 73:
                //iconos escuela3
                icon = BitmapDescriptorFactory.fromResource(R.drawable.schoolpos3);
                break;
            case 81:
                //iconos hotel1
                icon = BitmapDescriptorFactory.fromResource(R.drawable.hotelpos1);
                break;
            case 82:
                //iconos hotel2
                icon = BitmapDescriptorFactory.fromResource(R.drawable.hotelpos2);
                break;
            case 83:
                //iconos hotel3
                icon = BitmapDescriptorFactory.fromResource(R.drawable.hotelpos3);
                break;
            case 91:
                //iconos shop1
                icon = BitmapDescriptorFactory.fromResource(R.drawable.shoppos1);
                break;
            case 92:
                //iconos shop2
                icon = BitmapDescriptorFactory.fromResource(R.drawable.shoppos2);
                break;
            case 93:
                //iconos shop3
                icon = BitmapDescriptorFactory.fromResource(R.drawable.shoppos3);
                break;
            case 101:
                //iconos lunch1
                icon = BitmapDescriptorFactory.fromResource(R.drawable.lunchpos1);
                break;
            case 102:
                //iconos lunch2
                icon = BitmapDescriptorFactory.fromResource(R.drawable.lunchpos2);
                break;
            case 103:
                //iconos lunch3
                icon = BitmapDescriptorFactory.fromResource(R.drawable.lunchpos3);
                break;
            case 111:
                //iconos pescar1
                icon = BitmapDescriptorFactory.fromResource(R.drawable.fishpos1);
                break;
            case 112:
                //iconos pescar2
                icon = BitmapDescriptorFactory.fromResource(R.drawable.fishpos2);
                break;
            case 113:
                //iconos pescar3
                icon = BitmapDescriptorFactory.fromResource(R.drawable.fishpos3);
                break;
            default:
                // Any code outside the listed cases, negative ones included, gets the standard red
                // marker.
                icon = BitmapDescriptorFactory.defaultMarker();
                break;

        }
        return icon;
    }


    @Override
	protected void onPause() {
		// Stopping the updates also disconnects the client; onResume reconnects it.
		super.onPause();
		    // Stop location updates to save battery.

            stopLocationUpdates();
	}
    protected void stopLocationUpdates() {
        try {
            // IllegalStateException, raised when the client is not connected, is ignored so the
            // disconnect below still runs.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        catch (IllegalStateException ignored){
        }

        mGoogleApiClient.disconnect();
	}

	@Override	 
    public void onResume() {
        super.onResume();
        // The sensor listener is registered again on each resume.
        initializeSensors();

        // onPause disconnected the client. After a stop, onStart connects it again; after a pause
        // alone it is connected here, and onConnected restarts the updates. Setting primera makes
        // the next fix fit both points again.
        if (mGoogleApiClient.isConnected()) {

            startLocationUpdates();
        } else {
            mGoogleApiClient.connect();
        }
        // Set after the reconnect request, so the first fix after a resume fits both points again
        // before rotation resumes.
        primera = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // The grant is judged by the first entry, fine location, which was requested first.
            case PERMISOS_LOC: {
                // Si la peticion es cancelada, el resultado estará vacio
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The layer is enabled only in follow or view mode; ver is read again from the
                    // intent since onCreate kept it in a local variable.
                    if (seguimiento || getIntent().getBooleanExtra("ver", false)) {
                        mapa.setMyLocationEnabled(true);
                    }
                }

            }
        }


    }

    public void doSearch(String address) {
        try {
            // Forward geocoding asks for one match for the typed text.
            List<Address> resultado = geocoder.getFromLocationName(address,1);
            // No match shows the noDirec toast near the top of the screen, 180 px down.
            if (resultado.isEmpty()) {

                Toast toast =Toast.makeText(this,getString(R.string.noDirec),
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP,0,180);
                toast.show();

            }
            else {
                // A match is stored in latNew and lonNew for posis, marked and shown at zoom 14,
                // and switches posis to the new-position label.
                latNew = resultado.get(0).getLatitude();
                lonNew = resultado.get(0).getLongitude();
                marcaBusc = mapa.addMarker(new MarkerOptions()
                        .position(new LatLng(latNew,lonNew)));

                mapa.animateCamera(CameraUpdateFactory.newLatLngZoom(new
                        LatLng(latNew,lonNew), 14));
                nuevaPos = true;
                posis.setText(getString(R.string.nuevPos));

            }
        } catch (IOException e) {

            // Geocoding that fails with IOException, such as when the service cannot be reached,
            // shows the errorCon toast.
            Toast.makeText(this,R.string.errorCon,
                    Toast.LENGTH_LONG).show();

        }catch(NullPointerException ignored){

        }
    }
}

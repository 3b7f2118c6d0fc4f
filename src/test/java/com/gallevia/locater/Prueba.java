package com.gallevia.locater;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

/** What a phone gives the app in these tests: permissions, saved rows, location fixes. */
class Prueba {
    static void permisos(String... permisos) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permisos);
    }

    /**
     * A fresh helper on the app's own database name each call, so rows written here are the ones
     * the activity reads.
     */
    static BaseDeDatos base() {
        return new BaseDeDatos(RuntimeEnvironment.getApplication(), BaseDeDatos.DB_NAME, null, BaseDeDatos.v_db);
    }

    /**
     * Returns the new row id, or -1 if the insert fails. A null foto is stored as SQL NULL.
     */
    static long fila(String descripcion, int icono, double lat, double lon, String foto) {
        ContentValues v = new ContentValues();
        v.put("descripcion", descripcion);
        v.put("fecha", "1 Dec 2026");
        v.put("icono", icono);
        v.put("latitud", lat);
        v.put("longitud", lon);
        v.put("foto", foto);
        return base().getWritableDatabase().insert("posiciones", null, v);
    }

    /** The rows in insertion order, as descripcion, icono, latitud, longitud, foto, fecha. */
    static Cursor filas() {
        Cursor c = base().getReadableDatabase().rawQuery(
                "SELECT descripcion, icono, latitud, longitud, foto, fecha FROM posiciones ORDER BY _id", null);
        // Already on the first row; on an empty table this returns false and reads from the cursor
        // throw.
        c.moveToFirst();
        return c;
    }

    /** A new fix, two seconds after the last one: the fused provider asks for one every two seconds. */
    static void fijo(double lat, double lon, float precision, double altitud) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(precision);
        l.setAltitude(altitud);
        // Stamped after the clock moves, so each fix is two seconds newer than the last.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).simulateLocation(l);
        esperar();
    }

    /** Pictures/LocaterPics, the folder MainActivity makes for new photos. */
    static File carpetaFotos() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "LocaterPics");
    }

    /** Taps a button of the dialog on screen. */
    static void responder(int boton) {
        // getButton gives null for a button the dialog lacks, which fails here.
        ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick();
        esperar();
    }

    /** Runs what the main thread has queued, as a phone does between taps. */
    static void esperar() {
        // Only tasks already due run; delayed ones wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's media store, which the framework asks for a URI of the file a camera writes to; here the file's own. */
    static void camara() {
        Robolectric.setupContentProvider(Medios.class, MediaStore.AUTHORITY);
    }

    public static class Medios extends ContentProvider {
        /**
         * Every method gets the same answer: arg read as a file path, returned as its file URI.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle uri = new Bundle();
            uri.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return uri;
        }

        public boolean onCreate() {
            return true;
        }

        /**
         * The other operations do nothing.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static int dibujo(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    static GoogleMap mapa(Mapeo m) {
        // findFragmentById gives null when the layout has no map fragment.
        return ((SupportMapFragment) m.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }
}

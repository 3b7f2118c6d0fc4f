/*
 * Defines the SQLite schema of saved places. On first open, a single table holds each place's
 * description, date, icon number, coordinates and optional photo path, under an auto-increment id.
 */
package com.gallevia.locater;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//Base de datos con la tabla "posiciones" de los lugares guardados
public class BaseDeDatos extends SQLiteOpenHelper {
    public static final String DB_NAME = "posiciones.db";
    public static final int v_db = 1;

    public BaseDeDatos(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT means ids only grow, so a deleted row's id is never handed to a new place.
        db.execSQL("CREATE TABLE posiciones (_id INTEGER PRIMARY KEY AUTOINCREMENT, descripcion TEXT, " +
                "fecha TEXT, icono INTEGER, latitud REAL, longitud REAL, foto TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

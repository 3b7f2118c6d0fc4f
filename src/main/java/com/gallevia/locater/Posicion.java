/*
 * Holds one saved location: an icon code, a description, latitude and longitude, a date string, an
 * optional photo path and an id that stays 0 unless the seven-argument constructor sets it. It is
 * Serializable, and toString builds the text shown for it in a list.
 */
package com.gallevia.locater;

import android.text.Html;

import java.io.Serializable;

@SuppressWarnings("ALL")
public class Posicion implements Serializable{
    private int icono;
    private String descripcion, fecha, foto = null;
    private double latitud, longitud;
    /**
     * Remains 0 for objects built with the six-argument constructor.
     */
    private int id = 0;

    //Constructor
    public Posicion (int icono, String descripcion, double latitud, double longitud, String fecha, String foto){
        this.icono = icono;
        this.descripcion = descripcion;
        this.latitud = latitud;
        this.longitud = longitud;
        this.fecha = fecha;
        this.foto = foto;
    }
    //Constructor con identificador
    public Posicion (int icono, String descripcion, double latitud, double longitud, String fecha, String foto, int id){
        this.icono = icono;
        this.descripcion = descripcion;
        this.latitud = latitud;
        this.longitud = longitud;
        this.fecha = fecha;
        this.foto = foto;
        this.id = id;
    }

    //Métodos para devolver el valor de cada atributo
    public int getIcono() {
        return icono;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public String getFecha() {
        return fecha;
    }

    public String getFoto() {
        return foto;
    }

    public int getId() {
        return id;
    }

    /**
     * The only setter. Changing the photo between null and non-null switches which icon variant
     * the list adapter shows.
     */
    public void setFoto(String foto) {
        this.foto = foto;
    }

    public String toString() {
        String esp = " ", resultado;
        int n = descripcion.length();
        // Pads the description toward a column of width 22 before the date: a 5-character
        // description gets 1 + 16 = 17 spaces, and a description of 21 or more characters gets
        // just the single starting space.
        for (int i = 1; i <= (21-n); i++) {
            esp += " ";
        }
        // fromHtml parses the date string as HTML, and string concatenation then turns the result
        // into plain text, so tags and entities become text and all styling is lost.
        resultado = descripcion + esp + Html.fromHtml(fecha);
        return resultado;
    }
}

/*
 * Lists the positions stored in the "posiciones" table and lets the user open one on the map,
 * delete it, share it, or add, view, retake or remove its photo. onCreate loads every row into
 * itemArray and shows that list through MyListAdapter. It also wires three header controls that
 * switch between a normal mode and three exclusive modes, kept in the erase, verF and compa flags.
 * The list's click listener reads those flags to decide what a tap does. Each change is applied to
 * the table row, the Posicion object and the adapter together. A new photo is completed in
 * onActivityResult from static fields set before the camera starts, and the database is closed
 * before the screen is left.
 */
package com.gallevia.locater;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Holds one writable database open for the screen's whole life; every handler below reads or
 * writes through db.
 */
public class Posiciones extends Activity
{
    /**
     * Helper that opens db; it is closed together with db on every way out of this screen.
     */
    private  BaseDeDatos db1;
    private SQLiteDatabase db;
    protected double latitud, longitud;
    protected String foto;
    /**
     * Request code for the combined camera and storage permission request, matched again in
     * onRequestPermissionsResult.
     */
    private final int PERMISOS_CAM = 2;
    /**
     * Mode flags: erase for delete mode, verF for photo mode and compa for share mode. Entering
     * one hides the buttons that start the others, so at most one is true at a time. When all are
     * false, a tap opens the map.
     */
    private boolean erase = false, verF = false, compa = false;
    private MyListAdapter adapter;

    /**
     * Rows in display order, which is the reverse of the query's order. The adapter shows this
     * list directly, so any change must match the table and be followed by notifyDataSetChanged.
     */
    private ArrayList<Posicion> itemArray = new ArrayList<>();
    /**
     * The path handed to the camera. It is static so it is still there when onActivityResult runs
     * after the camera activity returns.
     */
    static String file;
    /**
     * Copy of the row that is waiting for a new photo; it stays null when no new photo is pending.
     */
    static Posicion posFoto;
    /**
     * Index in itemArray of the row in posFoto, used to put the updated copy back in the same
     * place.
     */
    static int nFoto;

    /**
     * Kept as a field so onRequestPermissionsResult can reach the menu that started the permission
     * request.
     */
    protected PopupMenu popupMenu;
    protected ImageButton botonMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_posiciones);

        // setStatusBarColor exists only from Lollipop on. It takes effect only after the
        // system-bar-background flag is added and translucent status is cleared.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.setStatusBarColor(Color.rgb(26,35,126));
        }

        db1 = new BaseDeDatos(this, BaseDeDatos.DB_NAME, null, BaseDeDatos.v_db);

        db = db1.getWritableDatabase();

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog.Builder builderF = new AlertDialog.Builder(this);

        final ListView lista = (ListView) findViewById(R.id.listaPos);

        final ImageButton borrar = (ImageButton) findViewById(R.id.borrar);
        final ImageButton compartir = (ImageButton) findViewById(R.id.compartir);

        final TextView titulo = (TextView) findViewById(R.id.textoPrueba);

        // The list's own background is saved so each mode can restore it when it ends, after
        // painting the list grey.
        final Drawable fondoListaDEFAULT = lista.getBackground();

        botonMenu = (ImageButton) findViewById(R.id.boton_menu);

        // Columns come in the order the loop below reads them by index, 0 to 6; the last one, _id,
        // is the key for later deletes and updates.
        Cursor c = this.db.rawQuery("SELECT descripcion, fecha, icono, latitud, longitud, foto, _id FROM posiciones", null);

        // Toggles delete mode. The first press enters it, shows an OK icon on this button and
        // hides the other two controls. The next press restores the title, background and buttons.
        borrar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if(!erase)
                {
                    titulo.setText(getString(R.string.posBor));
                    titulo.setTextColor(Color.RED);
                    Drawable dw = ResourcesCompat.getDrawable(getApplicationContext().getResources(), R.drawable.basura, null);

                    assert dw != null;
                    // The icon is sized from the title height: a 60 px title gives a 35 by 30 px
                    // icon, since 60/2+5 = 35 and 60/2 = 30.
                    dw.setBounds(0, 0, titulo.getHeight() / 2 + 5, titulo.getHeight() / 2);
                    titulo.setCompoundDrawables(dw, null, null, null);

                    // Light grey marks an active mode.
                    lista.setBackgroundColor(Color.LTGRAY);
                    borrar.setBackgroundResource(R.drawable.boton_white);
                    borrar.setImageResource(R.drawable.ok);

                    erase = true;

                    compartir.setVisibility(View.INVISIBLE);
                    botonMenu.setVisibility(View.INVISIBLE);
                }
                else
                {
                    lista.setBackgroundDrawable(fondoListaDEFAULT);

                    titulo.setTextColor(Color.WHITE);
                    titulo.setText(getString(R.string.posGuar));
                    titulo.setCompoundDrawables(null, null, null, null);

                    erase = false;

                    borrar.setBackgroundResource(R.drawable.boton_blued);
                    borrar.setImageResource(R.drawable.basura);

                    compartir.setVisibility(View.VISIBLE);
                    botonMenu.setVisibility(View.VISIBLE);
                }
            }
        });

        // One button with two jobs. In photo mode it is the OK that leaves that mode. Otherwise it
        // toggles share mode on and off.
        compartir.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Photo mode is entered from the popup menu, not from this button, so its exit is
                // handled here.
                if(!verF)
                {
                    if(!compa)
                    {
                        titulo.setText(R.string.compartir);
                        Drawable dw = ResourcesCompat.getDrawable(getApplicationContext().getResources(), R.drawable.sharew, null);

                        assert dw != null;
                        dw.setBounds(0, 0, titulo.getHeight() / 2 + 5, titulo.getHeight() / 2);
                        titulo.setCompoundDrawables(dw, null, null, null);

                        lista.setBackgroundColor(Color.LTGRAY);
                        compartir.setImageResource(R.drawable.ok);

                        borrar.setVisibility(View.INVISIBLE);
                        botonMenu.setVisibility(View.INVISIBLE);

                        compa = true;
                    }
                    else
                    {
                        titulo.setText(getString(R.string.posGuar));
                        titulo.setCompoundDrawables(null, null, null, null);

                        lista.setBackgroundDrawable(fondoListaDEFAULT);
                        compartir.setImageResource(R.drawable.share);

                        borrar.setVisibility(View.VISIBLE);
                        botonMenu.setVisibility(View.VISIBLE);

                        compa = false;
                    }
                }
                else
                {
                    // Leaving photo mode also resets the title colour to white, because entering
                    // it turned the title orange.
                    lista.setBackgroundDrawable(fondoListaDEFAULT);

                    titulo.setText(getString(R.string.posGuar));
                    titulo.setTextColor(Color.WHITE);
                    titulo.setCompoundDrawables(null, null, null, null);

                    verF = false;
                    borrar.setVisibility(View.VISIBLE);
                    compartir.setImageResource(R.drawable.share);
                    botonMenu.setVisibility(View.VISIBLE);
                }
            }
        });

        // A new popup is built on each press. The button's icon changes while it is open and is
        // put back by the dismiss listener.
        botonMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupMenu = new PopupMenu(Posiciones.this,v);
                popupMenu.getMenuInflater().inflate(R.menu.menu,popupMenu.getMenu());

                // The first menu entry is hidden while the list has fewer than two rows.
                if(lista.getCount()<2)popupMenu.getMenu().getItem(0).setVisible(false);

                botonMenu.setImageResource(R.drawable.databasep);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        switch (item.getItemId())
                        {
                            case R.id.verTodo:

                                // Opens the map showing every position without following one, then
                                // finishes this screen.
                                Intent i = new Intent(Posiciones.this,Mapeo.class);
                                i.putExtra("ver",true);
                                i.putExtra("verTodo",true);
                                i.putExtra("seguimiento",false);
                                startActivity(i);
                                finish();
                                break;

                            case R.id.editFoto:

                                // A permission request is made when either is missing; photo
                                // mode needs both.
                                if (ContextCompat.checkSelfPermission(Posiciones.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                                        ContextCompat.checkSelfPermission(Posiciones.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                                {
                                    // The answer comes back in onRequestPermissionsResult, which
                                    // reopens this menu when permission is granted.
                                    ActivityCompat.requestPermissions(Posiciones.this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISOS_CAM);
                                }
                                else
                                {
                                    // Enters photo mode. The delete button and menu are hidden,
                                    // and the share button shows OK so it can end the mode.
                                    titulo.setText(getString(R.string.fotoOps));
                                    titulo.setTextColor(Color.parseColor("#f57c00"));

                                    Drawable dw = ResourcesCompat.getDrawable(getApplicationContext().getResources(), R.drawable.foto, null);

                                    assert dw != null;
                                    dw.setBounds(0, 0, titulo.getHeight() / 2 + 5, titulo.getHeight() / 2);
                                    titulo.setCompoundDrawables(dw, null, null, null);

                                    lista.setBackgroundColor(Color.LTGRAY);

                                    verF = true;

                                    borrar.setVisibility(View.INVISIBLE);
                                    compartir.setImageResource(R.drawable.ok);

                                    botonMenu.setVisibility(View.INVISIBLE);
                                }
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.show();

                popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener()
                {
                    @Override
                    public void onDismiss(PopupMenu menu)
                    {
                        botonMenu.setImageResource(R.drawable.database);
                    }
                });
            }
        });

        try
        {
            // Walks from the last row back to the first, so the list shows rows in reverse of the
            // query's order. For an empty table, moveToLast returns false and the loop is skipped.
            if (c.moveToLast())
                do
                {
                    String descrip = c.getString(0);
                    String fecha = c.getString(1);
                    int icono = c.getInt(2);

                    // latitud, longitud and foto are fields reused as scratch for each row. After
                    // the loop they hold the values of the first row read by the query.
                    latitud = c.getDouble(3);
                    longitud = c.getDouble(4);

                    foto = c.getString(5);

                    int did = c.getInt(6);

                    itemArray.add(new Posicion(icono, descrip,latitud, longitud, fecha, foto,did));

                } while (c.moveToPrevious());
        }
        catch (Exception ignored){}

        c.close();

        if (itemArray != null)
        {
            // The adapter is given itemArray itself, so later edits to that list appear after
            // notifyDataSetChanged.
            adapter = new MyListAdapter(this, R.layout.posiciones, R.id.textView, itemArray);
            lista.setAdapter(adapter);
        }
        else setContentView(R.layout.lista_posiciones);

        // One listener serves every mode; the combination of the three flags picks the action for
        // a tap.
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @SuppressLint("StringFormatInvalid")
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                // Declared final so the dialog callbacks below can use the tapped row.
                final Posicion pos = (Posicion) lista.getItemAtPosition(position);
                if (!erase && !verF && !compa)
                {
                    // Normal mode: opens the map following this position, passing its photo path.
                    // The database is closed before this screen finishes.
                    Intent i = new Intent(getApplicationContext(), Mapeo.class);
                    i.putExtra("icono", pos.getIcono());
                    i.putExtra("descripcion", pos.getDescripcion());
                    i.putExtra("latitud", pos.getLatitud());
                    i.putExtra("longitud", pos.getLongitud());
                    i.putExtra("seguimiento", true);
                    i.putExtra("ver", false);
                    i.putExtra("verTodo", false);
                    i.putExtra("foto",pos.getFoto());

                    db.close();
                    db1.close();

                    finish();
                    startActivity(i);
                }
                else if (erase && !verF && !compa)
                {
                    // The builder is reused across taps, so the title, message and both buttons
                    // are set again each time before a new dialog is created.
                    builder.setTitle(getString(R.string.segBor) + " \"" + pos.getDescripcion() + "\"");
                    builder.setMessage(getString(R.string.seguro));
                    builder.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Order of removal: the photo file first when there is one, then the
                            // row by its _id, then the same object from itemArray, then the list
                            // is redrawn.
                            if(pos.getFoto()!=null)
                            {
                                File file = new File(pos.getFoto());
                                file.delete();
                            }

                            db.delete("posiciones", "_id='" + pos.getId() + "'", null);
                            itemArray.remove(pos);
                            adapter.notifyDataSetChanged();
                            dialog.cancel();
                        }

                    });
                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }

                else if(!erase && verF && !compa)
                {
                    // Photo mode uses a custom dialog title. A row with a photo gets view, change
                    // and delete choices; a row without one gets only add.
                    View title = getLayoutInflater().inflate(R.layout.dialogo_fotos, null);

                    LinearLayout barra = (LinearLayout) title.findViewById(R.id.barra_fotos);

                    // Before Lollipop the coloured bar in the custom title is hidden.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) barra.setVisibility(View.INVISIBLE);

                    builderF.setCustomTitle(title);

                    if(pos.getFoto()!=null)
                    {
                        // The positions 0, 1 and 2 of these entries are the cases of the switch
                        // below.
                        String items[] = { getString(R.string.verFoto), getString(R.string.cambiarFoto), getString(R.string.borrarFoto)};
                        builderF.setItems(items, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int item)
                            {
                                File fileB;
                                ContentValues valuesE;
                                switch (item)
                                {
                                    case 0:

                                        // Shows the photo in VerFoto, together with the position's
                                        // description.
                                        Intent i = new Intent(getApplicationContext(), VerFoto.class);
                                        i.putExtra("foto", pos.getFoto());
                                        i.putExtra("descripcion", pos.getDescripcion());
                                        startActivity(i);
                                        break;

                                    case 1:

                                        // Retake: the camera is told to write to the row's current
                                        // path, so the new image replaces the old file under the
                                        // same name. The row is rewritten right away with the same
                                        // path.
                                        file = pos.getFoto();

                                        File mi_foto = new File(file);

                                        // A file URI is given as EXTRA_OUTPUT, so the camera saves
                                        // the full image there instead of returning a thumbnail.
                                        Uri uri = Uri.fromFile(mi_foto);

                                        // Abre la camara para tomar la foto
                                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                        startActivityForResult(cameraIntent, 1);

                                        ContentValues values = new ContentValues();

                                        values.put("descripcion",pos.getDescripcion());
                                        values.put("icono",pos.getIcono());
                                        values.put("latitud",pos.getLatitud());
                                        values.put("longitud",pos.getLongitud());
                                        values.put("fecha",pos.getFecha());
                                        values.put("foto",file);

                                        pos.setFoto(file);

                                        db.update("posiciones", values, "_id='" + pos.getId() + "'", null);

                                        // The same object is put back at its index, which keeps
                                        // the list order, before the list is redrawn.
                                        itemArray.remove(position);
                                        itemArray.add(position,pos);

                                        adapter.notifyDataSetChanged();
                                        break;
                                    case 2:

                                        // Delete photo: the file is removed, foto is set to null
                                        // on the object, and that null is written to the row's
                                        // foto column.
                                        fileB = new File(pos.getFoto());

                                        fileB.delete();

                                        pos.setFoto(null);

                                        valuesE = new ContentValues();
                                        valuesE.put("descripcion",pos.getDescripcion());
                                        valuesE.put("icono",pos.getIcono());
                                        valuesE.put("latitud",pos.getLatitud());
                                        valuesE.put("longitud",pos.getLongitud());
                                        valuesE.put("fecha",pos.getFecha());
                                        valuesE.put("foto",pos.getFoto());

                                        db.update("posiciones", valuesE, "_id='"+pos.getId()+"'", null);

                                        itemArray.remove(position);
                                        itemArray.add(position,pos);

                                        adapter.notifyDataSetChanged();

                                        Toast.makeText(Posiciones.this, R.string.foto_borrada,Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            }
                        });
                        builderF.setPositiveButton(getString(R.string.volver), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = builderF.create();
                        alert.show();
                    }
                    else
                    {
                        String items[] = {getString(R.string.anadirFoto)};

                        builderF.setItems(items, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int item)
                            {

                                // New photos go into a LocaterPics folder under the shared
                                // Pictures directory, named by getCode.
                                final String CARPETA_RAIZ = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/";
                                final String RUTA_IMAGEN = CARPETA_RAIZ + "LocaterPics/";

                                    /* Crea el nombre de la imagen */
                                file = RUTA_IMAGEN + getCode() + ".jpg";

                                File mi_foto = new File(file);
                                try
                                {
                                    // Creates the empty target file before the camera writes to
                                    // it. An IOException is only logged, and the camera is still
                                    // started.
                                    mi_foto.createNewFile();
                                }
                                catch (IOException ex)
                                {
                                    Log.e("ERROR ", "Error:" + ex);
                                }

                                    /* El intent necesita una URI donde almacenar la imagen */
                                Uri uri = Uri.fromFile(mi_foto);

                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                startActivityForResult(cameraIntent, 1);

                                // Saves the index and a copy of the row for onActivityResult. The
                                // copy's foto is still null; it is filled there from file once the
                                // camera reports success.
                                nFoto = position;
                                posFoto = new Posicion(pos.getIcono(),pos.getDescripcion(),pos.getLatitud(),pos.getLongitud(),pos.getFecha(),pos.getFoto(),pos.getId());
                            }
                        });
                        builderF.setPositiveButton(getString(R.string.volver), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = builderF.create();
                        alert.show();
                    }
                }
                else if(!erase && !verF && compa)
                {
                    // Share mode: sends plain text holding a store link, a message and a maps
                    // directions link built from the coordinates.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                    sharingIntent.setType("text/plain");

                    // Locale.ENGLISH makes %f use a dot, so a latitude of 40.5 is written as
                    // 40.500000 rather than 40,500000 under a Spanish locale; the maps link needs
                    // the dot.
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, String.format(Locale.ENGLISH, "https://play.google.com/store/apps/details?id=com.gallevia.locater" + "\n\n" + getString(R.string.envio_pos) + "\nhttp://maps.google.com/maps?daddr=%f,%f", pos.getLatitud(), pos.getLongitud()));

                    startActivity(sharingIntent);

                    // The simulated click on the share button turns compa off and returns the
                    // screen to normal mode.
                    compartir.performClick();
                }
            }
        });
    }

    /**
     * Builds a photo name from the current time to the second: "pic_" followed by fourteen digits,
     * year first, so the names sort by time.
     */
    private String getCode()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        return  "pic_"+dateFormat.format(new Date());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only new photos set posFoto. A retaken photo leaves it null and is stored already, so
        // here only the path is cleared. posFoto is cleared on every result too, so a cancelled new
        // photo's row is not the target of a later capture.
        if (requestCode == 1 && resultCode == RESULT_OK && posFoto!=null)
        {
            // file is the path chosen before the camera started.
            posFoto.setFoto(file);

            ContentValues values = new ContentValues();
            values.put("descripcion",posFoto.getDescripcion());
            values.put("icono",posFoto.getIcono());
            values.put("latitud",posFoto.getLatitud());
            values.put("longitud",posFoto.getLongitud());
            values.put("fecha",posFoto.getFecha());
            values.put("foto",posFoto.getFoto());

            // The row is updated by its _id, then the copy replaces the old entry at nFoto so the
            // list shows the new photo.
            db.update("posiciones", values, "_id='" + posFoto.getId() + "'", null);

            itemArray.remove(nFoto);
            itemArray.add(nFoto,posFoto);

            adapter.notifyDataSetChanged();

            Toast.makeText(this,getString(R.string.fotoGuar),Toast.LENGTH_SHORT).show();

        }
        // Cleared on every result, including a cancel, so an old path or row is never reused.
        posFoto = null;
        file = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Only the camera request code is handled; any other code is ignored.
        switch (requestCode)
        {
            case PERMISOS_CAM:

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // On a grant the menu is reopened, so the user can pick photo mode again
                    // without pressing the button a second time.
                    botonMenu.performClick();
                }
                else
                {
                    // On a refusal or cancel the menu is dismissed and no mode changes.
                    popupMenu.dismiss();
                }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Leaving by the show-all entry or a rotation does not close the database elsewhere.
        db.close();
        db1.close();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event)
    {
        // Back goes explicitly to MainActivity after closing the database. Other keys keep their
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent i = new Intent(this, MainActivity.class);

            db.close();
            db1.close();

            startActivity(i);

            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Shows one stored photo and its description, taking the path and text from the "foto" and
 * "descripcion" extras. The photo's EXIF orientation decides the layout. A photo tagged as turned
 * 90 degrees is rotated and scaled to a 9:16 portrait as tall as the screen; any other is scaled
 * to a 16:9 landscape as wide as the screen. If the file can't be read, a message is shown and the
 * activity closes.
 */
package com.gallevia.locater;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class VerFoto extends Activity
{
    String file;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verfoto);
        Bundle bundle = getIntent().getExtras();

        file = bundle.getString("foto");

        String descripcion = bundle.getString("descripcion");

        // decodeFile gives null for a missing or unreadable file. A missing file makes ExifInterface
        // throw an IOException, an unreadable one the bitmap calls a NullPointerException; both
        // are caught to show a message and close.
        Bitmap bMap = BitmapFactory.decodeFile(file);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        // The screen size in pixels is the target that both scalings below are measured against.
        int displayHeight = point.y;
        int displayWidth = point.x;

        try
        {
            ExifInterface exif = new ExifInterface(file);

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);

            Matrix matrix = new Matrix();
            // Rotates 90 degrees clockwise, used only for the ROTATE_90 tag; other orientation
            // values are shown unrotated.
            matrix.postRotate(90);

            Bitmap bMapScaled;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
            {
                bMap = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), matrix, true);

                // A 1920 px tall screen gives a 1080 by 1920 image, since 1920*9/16 = 1080.
                bMapScaled = Bitmap.createScaledBitmap(bMap,(displayHeight) * 9 / 16, displayHeight, true);
            }
            else
            {
                // A 1080 px wide screen gives 1080 by 607, because integer division drops the .5
                // of 607.5.
                bMapScaled = Bitmap.createScaledBitmap(bMap, displayWidth, displayWidth * 9 / 16, true);
            }

            ImageView imagen = (ImageView) findViewById(R.id.fotoPres);

            TextView fotoDes = (TextView) findViewById(R.id.fotoDes);

            fotoDes.setText(descripcion);

            imagen.setImageBitmap(bMapScaled);
        }
        catch (IOException | NullPointerException e)
        {
            Toast.makeText(this, R.string.imagenNo,Toast.LENGTH_LONG).show();
            finish();
        }
    }
}

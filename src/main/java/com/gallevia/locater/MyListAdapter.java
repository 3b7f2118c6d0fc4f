/*
 * Builds list rows for Posicion items, leaving each row's text to ArrayAdapter, which takes it
 * from the item's toString, and adding a left-side icon chosen from the item's icon code. Codes 0
 * to 10 pick fixed icons, and codes whose tens digit is 1 to 11 with a units digit of 1 to 3 pick
 * the aux series. A position that has a photo path gets the "_f" variant of the same icon, and any
 * code outside the table falls back to the position icon. The icon is a square one fifteenth of
 * the screen height.
 */
package com.gallevia.locater;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

//Adaptador para utilizar la lista con iconos grandes
public class MyListAdapter extends ArrayAdapter {
    /**
     * resource is the row layout and textViewResourceId the TextView inside it that receives the
     * text. The adapter is raw, so getItem returns Object and getView must cast it.
     */
    public MyListAdapter(Context context, int resource, int textViewResourceId, List<Posicion> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass reuses convertView or inflates a new row and fills the text view from the
        // item's toString.
        View view = super.getView(position, convertView, parent);
        // Screen height is read on every call, so the icon size follows the current display size,
        // for example after a rotation.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int y = size.y;
        // Every item must be a Posicion, or this cast throws ClassCastException.
        Posicion favorito = (Posicion) getItem(position);
        int imagen = 0;
        // The row layout must contain R.id.textView; the icon is attached to that view.
        TextView tv = (TextView) view.findViewById(R.id.textView);

        // Any non-null photo string, even an empty one, selects the "_f" icons; only null selects
        // the plain ones.
        if (favorito.getFoto() != null) {
            // Codes 11 to 113 are read by their digits: the tens value minus one gives the aux
            // number and the unit 1, 2 or 3 gives the letter a, b or c. For example, 52 gives
            // aux4b_f and 113 gives aux10c_f. Gaps such as 14 to 20 or 24 to 30 have no case and
            // fall to the default.
            switch (favorito.getIcono()) {
                case 0:
                    imagen = R.drawable.position_f;
                    break;
                case 1:
                    imagen = R.drawable.home_f;
                    break;
                case 2:
                    imagen = R.drawable.car_f;
                    break;
                case 3:
                    imagen = R.drawable.boy_f;
                    break;
                case 4:
                    imagen = R.drawable.girl_f;
                    break;
                case 5:
                    imagen = R.drawable.job_f;
                    break;
                case 6:
                    imagen = R.drawable.school_f;
                    break;
                case 7:
                    imagen = R.drawable.hotel_f;
                    break;
                case 8:
                    imagen = R.drawable.shop_f;
                    break;
                case 9:
                    imagen = R.drawable.lunch_f;
                    break;
                case 10:
                    imagen = R.drawable.fish_f;
                    break;
                case 11:
                    imagen = R.drawable.aux0a_f;
                    break;
                case 12:
                    imagen = R.drawable.aux0b_f;
                    break;
                case 13:
                    imagen = R.drawable.aux0c_f;
                    break;
                case 21:
                    imagen = R.drawable.aux1a_f;
                    break;
                case 22:
                    imagen = R.drawable.aux1b_f;
                    break;
                case 23:
                    imagen = R.drawable.aux1c_f;
                    break;
                case 31:
                    imagen = R.drawable.aux2a_f;
                    break;
                case 32:
                    imagen = R.drawable.aux2b_f;
                    break;
                case 33:
                    imagen = R.drawable.aux2c_f;
                    break;
                case 41:
                    imagen = R.drawable.aux3a_f;
                    break;
                case 42:
                    imagen = R.drawable.aux3b_f;
                    break;
                case 43:
                    imagen = R.drawable.aux3c_f;
                    break;
                case 51:
                    imagen = R.drawable.aux4a_f;
                    break;
                case 52:
                    imagen = R.drawable.aux4b_f;
                    break;
                case 53:
                    imagen = R.drawable.aux4c_f;
                    break;
                case 61:
                    imagen = R.drawable.aux5a_f;
                    break;
                case 62:
                    imagen = R.drawable.aux5b_f;
                    break;
                case 63:
                    imagen = R.drawable.aux5c_f;
                    break;
                case 71:
                    imagen = R.drawable.aux6a_f;
                    break;
                case 72:
                    imagen = R.drawable.aux6b_f;
                    break;
                case 73:
                    imagen = R.drawable.aux6c_f;
                    break;
                case 81:
                    imagen = R.drawable.aux7a_f;
                    break;
                case 82:
                    imagen = R.drawable.aux7b_f;
                    break;
                case 83:
                    imagen = R.drawable.aux7c_f;
                    break;
                case 91:
                    imagen = R.drawable.aux8a_f;
                    break;
                case 92:
                    imagen = R.drawable.aux8b_f;
                    break;
                case 93:
                    imagen = R.drawable.aux8c_f;
                    break;
                case 101:
                    imagen = R.drawable.aux9a_f;
                    break;
                case 102:
                    imagen = R.drawable.aux9b_f;
                    break;
                case 103:
                    imagen = R.drawable.aux9c_f;
                    break;
                case 111:
                    imagen = R.drawable.aux10a_f;
                    break;
                case 112:
                    imagen = R.drawable.aux10b_f;
                    break;
                case 113:
                    imagen = R.drawable.aux10c_f;
                    break;
                // Unknown codes, negatives included, show the generic position icon, so a bad code
                // never leaves the row without an icon.
                default:
                    imagen = R.drawable.position_f;
                    break;
            }
        } else {
            // The same code table as above, picking the plain icons used when the position has no
            // photo.
            switch (favorito.getIcono()) {
                case 0:
                    imagen = R.drawable.position;
                    break;
                case 1:
                    imagen = R.drawable.home;
                    break;
                case 2:
                    imagen = R.drawable.car;
                    break;
                case 3:
                    imagen = R.drawable.boy;
                    break;
                case 4:
                    imagen = R.drawable.girl;
                    break;
                case 5:
                    imagen = R.drawable.job;
                    break;
                case 6:
                    imagen = R.drawable.school;
                    break;
                case 7:
                    imagen = R.drawable.hotel;
                    break;
                case 8:
                    imagen = R.drawable.shop;
                    break;
                case 9:
                    imagen = R.drawable.lunch;
                    break;
                case 10:
                    imagen = R.drawable.fish;
                    break;
                case 11:
                    imagen = R.drawable.aux0a;
                    break;
                case 12:
                    imagen = R.drawable.aux0b;
                    break;
                case 13:
                    imagen = R.drawable.aux0c;
                    break;
                case 21:
                    imagen = R.drawable.aux1a;
                    break;
                case 22:
                    imagen = R.drawable.aux1b;
                    break;
                case 23:
                    imagen = R.drawable.aux1c;
                    break;
                case 31:
                    imagen = R.drawable.aux2a;
                    break;
                case 32:
                    imagen = R.drawable.aux2b;
                    break;
                case 33:
                    imagen = R.drawable.aux2c;
                    break;
                case 41:
                    imagen = R.drawable.aux3a;
                    break;
                case 42:
                    imagen = R.drawable.aux3b;
                    break;
                case 43:
                    imagen = R.drawable.aux3c;
                    break;
                case 51:
                    imagen = R.drawable.aux4a;
                    break;
                case 52:
                    imagen = R.drawable.aux4b;
                    break;
                case 53:
                    imagen = R.drawable.aux4c;
                    break;
                case 61:
                    imagen = R.drawable.aux5a;
                    break;
                case 62:
                    imagen = R.drawable.aux5b;
                    break;
                case 63:
                    imagen = R.drawable.aux5c;
                    break;
                case 71:
                    imagen = R.drawable.aux6a;
                    break;
                case 72:
                    imagen = R.drawable.aux6b;
                    break;
                case 73:
                    imagen = R.drawable.aux6c;
                    break;
                case 81:
                    imagen = R.drawable.aux7a;
                    break;
                case 82:
                    imagen = R.drawable.aux7b;
                    break;
                case 83:
                    imagen = R.drawable.aux7c;
                    break;
                case 91:
                    imagen = R.drawable.aux8a;
                    break;
                case 92:
                    imagen = R.drawable.aux8b;
                    break;
                case 93:
                    imagen = R.drawable.aux8c;
                    break;
                case 101:
                    imagen = R.drawable.aux9a;
                    break;
                case 102:
                    imagen = R.drawable.aux9b;
                    break;
                case 103:
                    imagen = R.drawable.aux9c;
                    break;
                case 111:
                    imagen = R.drawable.aux10a;
                    break;
                case 112:
                    imagen = R.drawable.aux10b;
                    break;
                case 113:
                    imagen = R.drawable.aux10c;
                    break;
                // Same fallback as the photo branch, using the plain position icon.
                default:
                    imagen = R.drawable.position;
                    break;
            }
        }
        Context c = getContext();
        // Loads the drawable without a theme; the result may be null, which the next check
        // handles.
        Drawable dw = ResourcesCompat.getDrawable(c.getResources(), imagen, null);
        if (dw != null) {
            // setCompoundDrawables draws using the drawable's bounds, so they must be set here. On
            // a screen 1920 pixels tall the icon is 1920 / 15 = 128 pixels square.
            dw.setBounds(0, 0, y / 15, y / 15);
        }
        // Replaces only the left drawable and clears the others; if the load returned null, the
        // row shows no icon.
        tv.setCompoundDrawables(dw, null, null, null);
        return view;
    }
}

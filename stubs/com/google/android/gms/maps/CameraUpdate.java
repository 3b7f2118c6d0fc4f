// Stand-in for the Maps SDK's CameraUpdate: the change it makes to the camera's position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition current);
}

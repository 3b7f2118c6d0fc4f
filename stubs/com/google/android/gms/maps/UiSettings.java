// Stand-in for the Maps SDK's UiSettings: keeps whether the map toolbar is on.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean mapToolbarEnabled;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}

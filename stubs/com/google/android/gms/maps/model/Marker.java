// Stand-in for the Maps SDK's Marker: keeps its title, position, icon and state; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> onMap;
    private final BitmapDescriptor icon;
    private String title;
    private LatLng position;
    private boolean visible = true;
    private boolean draggable;
    private boolean infoWindowShown;

    /** onMap is the map's list of markers, which remove() takes this marker out of. */
    public Marker(MarkerOptions options, List<Marker> onMap) {
        this.onMap = onMap;
        title = options.title;
        position = options.position;
        icon = options.icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    /**
     * Only sets a flag; the SDK also closes any other marker's info window.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void remove() {
        onMap.remove(this);
    }
}

// Stand-in for the Maps SDK's SupportMapFragment: the map is a renderer that can't be had here, so
// the fragment shows a plain view and keeps one GoogleMap stand-in.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A framework Fragment here, not the support library's.
 */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        map = new GoogleMap(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public GoogleMap getMap() {
        return map;
    }
}

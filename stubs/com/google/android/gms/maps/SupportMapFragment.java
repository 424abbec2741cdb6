// Stand-in for Google Play services' SupportMapFragment: a support Fragment showing a plain view for its GoogleMap stand-in.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private static final int MAP_COLOR = 0xffe8eadf;

    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        View surface = new View(inflater.getContext());
        surface.setBackgroundColor(MAP_COLOR);
        frame.addView(surface, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button myLocation = new Button(inflater.getContext());
        myLocation.setText("My location");
        frame.addView(myLocation, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        getMap().attach(surface, myLocation);
        return frame;
    }

    public GoogleMap getMap() {
        if (mMap == null) {
            // Made on first use, even before the view exists, whereas the real getMap returns null
            // until the map is ready.
            mMap = new GoogleMap();
        }
        return mMap;
    }

    /** Hands the map to the callback on the main looper. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(getMap());
            }
        });
    }
}

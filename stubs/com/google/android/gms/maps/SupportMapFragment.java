// Stand-in for com.google.android.gms.maps.SupportMapFragment (play-services-maps): an androidx Fragment whose empty view sizes the GoogleMap.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * The map is ready once the fragment's view exists; getMapAsync callbacks are then posted to the
 * main looper. One GoogleMap serves the fragment for its whole life.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final ArrayList<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View mapView;

    public void getMapAsync(OnMapReadyCallback callback) {
        if (mapView != null) {
            handler.post(() -> callback.onMapReady(map));
        } else {
            pendingCallbacks.add(callback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(inflater.getContext());
        for (OnMapReadyCallback callback : pendingCallbacks) {
            handler.post(() -> callback.onMapReady(map));
        }
        pendingCallbacks.clear();
        return mapView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView = null;
    }

    private final class MapView extends FrameLayout {
        MapView(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            map.setViewSize(w, h);
        }
    }
}

// Stand-in for the Google Maps library: no map tiles can be had here, so the map keeps its
// markers and camera and shows them plainly, one row per marker (the info window view when an
// adapter gives one); tapping a row is tapping that marker's info window.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final LinearLayout view;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private boolean myLocationEnabled;
    private LatLng cameraTarget;
    private float cameraZoom;

    GoogleMap(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
    }

    View getView() {
        return view;
    }

    /**
     * Only stored; no location dot or button appears, unlike the real map.
     */
    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        render();
        return marker;
    }

    public void clear() {
        markers.clear();
        render();
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
        render();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
        render();
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.infoWindowClickListener = listener;
    }

    /**
     * Rebuilds the rows on each change: the camera line, then one row per marker in the order
     * added; titles, snippets and icons are not shown.
     */
    private void render() {
        view.removeAllViews();
        if (cameraTarget != null) {
            TextView camera = new TextView(view.getContext());
            camera.setText(cameraTarget.latitude + ", " + cameraTarget.longitude + " (zoom " + cameraZoom + ")");
            view.addView(camera);
        }
        for (final Marker marker : markers) {
            // Only getInfoWindow is asked; a null gives plain coordinates, not getInfoContents as
            // on the real map.
            View row = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
            if (row == null) {
                TextView text = new TextView(view.getContext());
                text.setText(marker.getPosition().latitude + ", " + marker.getPosition().longitude);
                row = text;
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoWindowClickListener != null) {
                        infoWindowClickListener.onInfoWindowClick(marker);
                    }
                }
            });
            view.addView(row);
        }
    }
}

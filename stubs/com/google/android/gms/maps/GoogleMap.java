// Stand-in for Google Maps' GoogleMap: keeps its markers and camera, and turns a tap on the map view into a LatLng.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).build();
    private boolean myLocationEnabled;
    private OnMapClickListener onMapClickListener;

    GoogleMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void clear() {
        markers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
    }

    // There is nothing to animate: the camera moves at once.
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /**
     * A tap at (x, y) on the map view of the given size. The view's centre is the camera target
     * and each pixel spans 360 / (256 * 2^zoom) degrees, as a map tile does at that zoom, so a
     * tap in the middle gives the camera target.
     */
    void onTap(float x, float y, int width, int height) {
        if (onMapClickListener != null) {
            double degreesPerPixel = 360d / (256d * Math.pow(2, camera.zoom));
            double latitude = camera.target.latitude - (y - height / 2f) * degreesPerPixel;
            double longitude = camera.target.longitude + (x - width / 2f) * degreesPerPixel;
            onMapClickListener.onMapClick(new LatLng(latitude, longitude));
        }
    }
}

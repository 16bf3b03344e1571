// Stand-in for Google Maps' CameraUpdate: the target, zoom and tilt a camera move sets (NaN keeps the current value).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;
    private final float tilt;

    CameraUpdate(LatLng target, float zoom, float tilt) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
    }

    CameraPosition applyTo(CameraPosition camera) {
        return new CameraPosition.Builder()
                .target(target != null ? target : camera.target)
                .zoom(Float.isNaN(zoom) ? camera.zoom : zoom)
                .tilt(Float.isNaN(tilt) ? camera.tilt : tilt)
                .build();
    }
}

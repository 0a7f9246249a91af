// Stand-in for the Tencent map SDK (a renderer): draws nothing; a camera move records the new
// position and reports it to the listener; markers are kept in a list.
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition;
    private OnCameraChangeListener listener;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinished(CameraPosition cameraPosition);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.listener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        float zoom = Float.isNaN(update.zoom) && cameraPosition != null ? cameraPosition.zoom : update.zoom;
        cameraPosition = new CameraPosition(update.target, zoom);
        if (listener != null) {
            listener.onCameraChange(cameraPosition);
            listener.onCameraChangeFinished(cameraPosition);
        }
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once and fires both callbacks, unlike the SDK, which animates over time.
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        // Null before the first move in this stub, unlike the SDK's map.
        return cameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.position);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return markers;
    }
}

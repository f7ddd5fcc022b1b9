/*
 * Wraps an AMap 2D MapView. setUpMap must run first to fetch the map object, and deactivate clears
 * it again. Love devices are placed as markers from their latitude and longitude strings. Reverse
 * geocoding uses the platform Geocoder on the io scheduler and writes the result to a TextView on
 * the main thread.
 */
package com.draronex.app.antiloster.core.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.draronex.app.antiloster.model.data.entity.LoveEntity;

import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Map: a marker per love device at its location, and the camera moved to the device shown.
 */
public class MapHelper {

    private final MapView mMapView;
    /**
     * Null before setUpMap and after deactivate; the marker and camera methods throw
     * NullPointerException in those states.
     */
    private AMap mAMap;

    public MapHelper(Context context, MapView mapView) {
        mMapView = mapView;
    }

    public void setUpMap() {
        mAMap = mMapView.getMap();
        mAMap.getUiSettings().setZoomControlsEnabled(false);
    }

    public void clearMarker() {
        mAMap.clear();
    }

    public void addMarker(LoveEntity loveEntity) {
        // The coordinate strings are parsed with Double.valueOf, so a non-numeric value throws
        // NumberFormatException.
        mAMap.addMarker(new MarkerOptions()
                .position(new LatLng(Double.valueOf(loveEntity.getLatitude()), Double.valueOf(loveEntity.getLongitude())))
                .title(loveEntity.getName()));
    }

    public void updateCamera(String latitude, String longitude, float zoom, float tilt, float bearing) {
        LatLng target = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
        // moveCamera jumps to the new position without animation.
        mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(target, zoom, tilt, bearing)));
    }

    /**
     * Writes the address of the place into the text view once it is found; nothing is written
     * when no address is known.
     */
    public void getLocationAddress(Context context, double latitude, double longitude, TextView textView) {
        // The Geocoder lookup runs off the main thread and asks for at most one result.
        Observable.fromCallable(() -> {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            // Both a missing result and a lookup failure set the text to an empty string.
            return addresses == null || addresses.isEmpty() ? "" : addresses.get(0).getAddressLine(0);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(textView::setText, throwable -> textView.setText(""));
    }

    public void deactivate() {
        mAMap = null;
    }
}

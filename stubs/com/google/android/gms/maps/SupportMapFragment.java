// Stand-in for Google Maps' SupportMapFragment: a plain view whose GoogleMap is handed over at once and gets the view's taps.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    // Where the last touch on the view was; NaN when the click came without a touch.
    private float touchX = Float.NaN;
    private float touchY = Float.NaN;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = event.getX();
                touchY = event.getY();
                return false;
            }
        });
        // A click without a touch (performClick) is a tap in the middle of the view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float x = Float.isNaN(touchX) ? v.getWidth() / 2f : touchX;
                float y = Float.isNaN(touchY) ? v.getHeight() / 2f : touchY;
                touchX = Float.NaN;
                touchY = Float.NaN;
                map.onTap(x, y, v.getWidth(), v.getHeight());
            }
        });
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }
}

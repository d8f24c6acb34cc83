/*
 * Shows a wallpaper picker screen with six image views, each of which applies one drawable as the
 * wallpaper when tapped. Every tap goes through the private setWallpaper helper. That helper
 * forwards the drawable id to the hosting ActivityMain, whose reference is captured once when the
 * view is created and is then used by all six listeners.
 */
package com.dalteno.queenclockwidget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

public class FragmentWallpaper extends Fragment {
    
    private ActivityMain activityMain;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        // The host is cast to ActivityMain here, so this fragment must only be attached to that
        // activity or the cast throws ClassCastException.
        activityMain = (ActivityMain)getActivity();

        ((ImageView)rootView.findViewById(R.id.ImageViewWallpaper01)).setOnClickListener(new View.OnClickListener() {
            // Each listener hard-wires one image view to one drawable, so adding a seventh
            // wallpaper needs both a layout view and a listener here.
            public void onClick(View view) {
                setWallpaper(R.drawable.wallpaper_logo);}
            }
        );
        ((ImageView)rootView.findViewById(R.id.ImageViewWallpaper02)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setWallpaper(R.drawable.wallpaper_logo2);}
            }
        );
        ((ImageView)rootView.findViewById(R.id.ImageViewWallpaper03)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setWallpaper(R.drawable.wallpaper_checkered);}
            }
        );
        ((ImageView)rootView.findViewById(R.id.ImageViewWallpaper04)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setWallpaper(R.drawable.wallpaper_checkered2);}
            }
        );
        ((ImageView)rootView.findViewById(R.id.ImageViewWallpaper05)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setWallpaper(R.drawable.wallpaper_rock_you);}
            }
        );
        ((ImageView)rootView.findViewById(R.id.ImageViewWallpaper06)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setWallpaper(R.drawable.wallpaper_champion);}
            }
        );
        return rootView;
    }

    /**
     * Forwards the chosen drawable id to the activity; when no activity was captured, the tap does
     * nothing instead of throwing.
     */
    private void setWallpaper(int resId) {
        if (activityMain != null) {
            activityMain.setWallpaper(resId);
        }
    }
}

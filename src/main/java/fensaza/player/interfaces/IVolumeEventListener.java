/*
 * Callbacks from a VolumeBar: raw view touch events and volume changes with the new level.
 */
package fensaza.player.interfaces;

import android.view.MotionEvent;
import android.view.View;

import fensaza.player.controls.VolumeBar;

public interface IVolumeEventListener {
    public boolean onTouch(View v, MotionEvent event);
    public void OnChangeVolume(VolumeBar volumeBar, int volume);
}

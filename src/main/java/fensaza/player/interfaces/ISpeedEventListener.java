/*
 * Callbacks for stepping playback speed up or down, each returning a boolean.
 */
package fensaza.player.interfaces;

public interface ISpeedEventListener {
    boolean OnSpeedUp();
    boolean OnSpeedDown();
}

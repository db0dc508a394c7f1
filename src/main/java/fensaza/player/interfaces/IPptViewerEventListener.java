/*
 * Callbacks for closing, playing and paging left or right in a PPT viewer.
 */
package fensaza.player.interfaces;

public interface IPptViewerEventListener {
	boolean  OnPptClose();
	boolean	 OnPptPlay();
	boolean  OnPptLeftMove();
	boolean  OnPptRightMove();
}

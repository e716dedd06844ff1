/*
 * Receives SeekBar progress changes, flagged true when from touch, plus drag start and stop.
 */
package com.tormero.photoeditor.view.seekbar;

public interface SeekBarChangeListener {

    void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

    void onStartTrackingTouch(SeekBar seekBar);

    void onStopTrackingTouch(SeekBar seekBar);
}

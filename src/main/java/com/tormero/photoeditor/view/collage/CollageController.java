/*
 * Callbacks for a collage editing session: start, stop, cell attachment and selection.
 */
package com.tormero.photoeditor.view.collage;

public interface CollageController {
  void begin();

  void end();

  void attach(CollageShape shape);

  void detach(CollageShape shape);

  void onSelect();

  void onDeselect();
}

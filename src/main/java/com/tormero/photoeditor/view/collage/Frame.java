/*
 * Contract for a drawable collage frame: bounds, path rebuilding, stroke width and drawing.
 */
package com.tormero.photoeditor.view.collage;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface Frame {
  void updatePath();

  RectF getBounds();

  void setStrokeWidth(float width);

  void draw(Canvas canvas);
}

/*
 * Contract for one collage cell: its slot index, its outline, bounds and region, the photo and
 * border it shows, and gesture and button transforms of that photo. It also exposes whether the
 * photo currently sits centred or at a right angle, which edges of the cell may be adjusted, and
 * the edge midpoints used for that. draw paints the cell on a shared canvas, and render returns a
 * standalone bitmap of it.
 */
package com.tormero.photoeditor.view.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

public interface CollageShape {
  void setIndex(int index);

  int getIndex();

  void updatePath();

  RectF getBounds();

  Path getPath();

  Region getRegion();

  void setBitmap(Bitmap bitmap);

  void setBorderColor(int color);

  void setBorderWidth(float width);

  void setSize(int width, int height);

  float getRotation();

  Bitmap render();

  void rotate(float degrees, float fromX, float fromY);

  void scale(float scaleFactor, float pivotX, float pivotY);

  void translate(float deltaX, float deltaY);

  void setRotation(float degrees);

  void applyRotation();

  void resetRotation();

  void rotate90();

  void resetMatrix();

  void toggleMatrix();

  void zoomIn();

  void zoomOut();

  void moveLeft();

  void moveRight();

  void moveUp();

  void moveDown();

  void flipHorizontal();

  void flipVertical();

  boolean isHorizontallyAligned();

  boolean isVerticallyAligned();

  boolean isRotationAligned();

  boolean canTopAdjust();

  boolean canBottomAdjust();

  boolean canLeftAdjust();

  boolean canRightAdjust();

  PointF getTopPoint();

  PointF getBottomPoint();

  PointF getLeftPoint();

  PointF getRightPoint();

  void draw(Canvas canvas, boolean drawBorders);

  void refresh();
}

/*
 * Draws a filled shape whose fill colour and shape type come from ShapeInfo, with an optional
 * white outline. Callers set the bounds through getBounds and then call updatePath, which builds
 * the outline with ShapePathFactory. draw fills that path and strokes it only when a positive
 * width has been set.
 */
package com.tormero.photoeditor.view.collage;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.utils.shape.ShapePathFactory;
import com.tormero.photoeditor.view.collage.template.ShapeInfo;

public class ShapeFrame implements Frame {
  private CollageActivity activity;
  private ShapeInfo shapeInfo;
  private RectF bounds;
  private Path path;
  private Paint fillPaint;
  private Paint strokePaint;
  private float strokeWidth;

  public ShapeFrame(CollageActivity activity, ShapeInfo shapeInfo) {
    this.activity = activity;
    this.shapeInfo = shapeInfo;
    bounds = new RectF();
    path = new Path();
    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fillPaint.setStyle(Paint.Style.FILL);
    // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse.
    fillPaint.setColor(Color.parseColor(shapeInfo.getColor()));

    strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    strokePaint.setDither(true);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeCap(Paint.Cap.ROUND);
    strokePaint.setStrokeJoin(Paint.Join.ROUND);
    strokePaint.setColor(0xFFFFFFFF);
    // strokeWidth is still 0 here, and draw skips the stroke until setStrokeWidth gives a positive
    // width.
    strokePaint.setStrokeWidth(strokeWidth);
  }

  @Override
  public void updatePath() {
    // Uses the current bounds with corner radius 0; bounds can only be changed through getBounds,
    // so they must be set there before this runs.
    path.reset();
    path.addPath(
        ShapePathFactory.createPath(activity, shapeInfo.getType(), bounds, 0f)
    );
  }

  @Override
  public void setStrokeWidth(float strokeWidth) {
    // The outline is a third of the given width: 12 becomes 4.
    this.strokeWidth = strokeWidth / 3;
    strokePaint.setStrokeWidth(this.strokeWidth);
  }

  @Override
  public void draw(Canvas canvas) {
    canvas.drawPath(path, fillPaint);
    if (this.strokeWidth > 0) {
      canvas.drawPath(path, strokePaint);
    }
  }

  @Override
  public RectF getBounds() {
    return bounds;
  }
}

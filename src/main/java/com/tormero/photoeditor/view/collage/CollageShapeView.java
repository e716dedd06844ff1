/*
 * Implements one collage cell whose outline comes from the layout type, its bounds and the view's
 * corner radius, and whose photo is placed by a chain of three matrices. currentMatrix holds a
 * base placement (cover or contain, chosen by matrixSwapped), transformMatrix collects drags,
 * pinches, gesture rotation, flips and nudges, and rotateMatrix collects slider rotation, quarter
 * turns and zoom buttons. applyMatrix multiplies them in that order into displayMatrix and maps
 * the bitmap rectangle into imageBounds; every mutator ends with it except applyRotation. After
 * bounds or canvas size change, refresh must run so the path, region and base matrices match.
 * Drags and gesture rotation snap to the cell centre and to right angles, and the alignment flags
 * report that.
 */
package com.tormero.photoeditor.view.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.utils.FloatMath;
import com.tormero.photoeditor.utils.MatrixUtils;
import com.tormero.photoeditor.utils.shape.ShapePathFactory;
import com.tormero.photoeditor.view.collage.template.LayoutInfo;
import com.tormero.photoeditor.view.collage.template.Template;

public class CollageShapeView implements CollageShape {
  private CollageActivity activity;
  private CollageView collageView;
  private Template template;
  private LayoutInfo layoutInfo;
  private int canvasWidth;
  private int canvasHeight;
  /**
   * Stays -1 until setIndex is called.
   */
  private int index;
  /**
   * Product of currentMatrix, transformMatrix and rotateMatrix, rebuilt by applyMatrix; draw
   * paints the bitmap with it.
   */
  private Matrix displayMatrix;
  /**
   * Base placements from computeFitMatrix: fitMatrix uses the larger axis scale so the photo
   * covers the cell, fillMatrix the smaller so it fits wholly inside; currentMatrix copies one of
   * them.
   */
  private Matrix fitMatrix;
  private Matrix fillMatrix;
  private Matrix currentMatrix;
  /**
   * Gesture transform, cleared by resetMatrix and toggleMatrix.
   */
  private Matrix transformMatrix;
  private Bitmap bitmap;
  private Paint bitmapPaint;
  private RectF bounds;
  /**
   * The bounds grown by 1 px on each side; borderPath is built from it.
   */
  private RectF expandedBounds;
  private Path path;
  private Paint fillPaint;
  private Drawable iconDrawable;
  /**
   * region is just the full canvas rectangle that clips pathRegion, which getRegion returns.
   */
  private Region region;
  private Region pathRegion;
  private Path borderPath;
  private Paint borderPaint;
  private float borderWidth;
  /**
   * Colour 0 keeps the border off; see draw.
   */
  private int borderColor = 0;

  private boolean horizontallyAligned;
  private boolean verticallyAligned;
  /**
   * Drag summed while the photo is centred; see translate.
   */
  private float horizontalOffset;
  private float verticalOffset;

  /**
   * Bitmap rectangle mapped through displayMatrix; its centre is the pivot for flips, quarter
   * turns, zoom buttons and setRotation, so it must be current before those run.
   */
  private RectF imageBounds = new RectF();
  /**
   * Angle last passed to setRotation since the last resetRotation or applyRotation; rotate90 does
   * not change it.
   */
  private float rotation;
  /**
   * Applied after transformMatrix.
   */
  private Matrix rotateMatrix = new Matrix();

  private boolean rotationAligned;
  private float rotationOffset;

  /**
   * True while the base is fillMatrix, so computeFitMatrix keeps that base after a re-layout.
   */
  private boolean matrixSwapped;

  public CollageShapeView(CollageActivity activity, CollageView collageView, Template template,
      LayoutInfo layoutInfo, int canvasWidth, int canvasHeight) {
    this.index = -1;
    this.activity = activity;
    this.collageView = collageView;
    this.template = template;
    this.layoutInfo = layoutInfo;
    this.canvasWidth = canvasWidth;
    this.canvasHeight = canvasHeight;
    bounds = new RectF();
    expandedBounds = new RectF();
    path = new Path();
    borderPath = new Path();
    region = new Region();
    pathRegion = new Region();
    displayMatrix = new Matrix();
    fitMatrix = new Matrix();
    fillMatrix = new Matrix();
    currentMatrix = new Matrix();
    transformMatrix = new Matrix();
    fillPaint = new Paint();
    fillPaint.setAntiAlias(true);
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setColor(0xffe5e5e5);
    bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    borderPaint.setStyle(Paint.Style.STROKE);
    iconDrawable = VectorDrawableCompat.create(activity.getResources(),
        AppResources.DrawableRes.ic_empty_cell, null);
  }

  /**
   * Adjust permissions for each edge come straight from the layout info.
   */
  @Override
  public boolean canRightAdjust() {
    return layoutInfo.isCanRightAdjust();
  }

  @Override
  public boolean canBottomAdjust() {
    return layoutInfo.isCanBottomAdjust();
  }

  /**
   * Edge midpoints are new objects on each call, built from the current bounds.
   */
  @Override
  public PointF getLeftPoint() {
    return new PointF(bounds.left, bounds.centerY());
  }

  @Override
  public PointF getTopPoint() {
    return new PointF(bounds.centerX(), bounds.top);
  }

  @Override
  public PointF getRightPoint() {
    return new PointF(bounds.right, bounds.centerY());
  }

  @Override
  public PointF getBottomPoint() {
    return new PointF(bounds.centerX(), bounds.bottom);
  }

  /**
   * Both bases first move the bitmap so its centre sits on the cell centre, then scale about that
   * centre. Example: a 400x200 bitmap in a 100x100 cell takes the first branch with sy = 0.5 and
   * sx = 0.25, so fitMatrix gives a 200x100 image that covers the cell and is clipped at the
   * sides, while fillMatrix gives a 100x50 image inside it. The else branch swaps which ratio goes
   * into which variable, so sy is always the larger scale.
   */
  public void computeFitMatrix() {
    if (bitmap == null) {
      return;
    }
    int bitmapWidth = bitmap.getWidth();//源图宽高
    int bitmapHeight = bitmap.getHeight();
    float bitLeft = bounds.centerX() - bitmapWidth * 1.0f / 2;//源图
    float bitTop = bounds.centerY() - bitmapHeight * 1.0f / 2;
    // The cell size is truncated to whole pixels for the ratios.
    int viewWidth = (int) bounds.width();//画布宽高
    int viewHeight = (int) bounds.height();
    float sx, sy;
    if (bitmapWidth * 1.0f / bitmapHeight > viewWidth * 1.0f / viewHeight) {
      sy = viewHeight * 1.0f / bitmapHeight;
      sx = viewWidth * 1.0f / bitmapWidth;
    } else {
      sx = viewHeight * 1.0f / bitmapHeight;
      sy = viewWidth * 1.0f / bitmapWidth;
    }

    fitMatrix.setTranslate(bitLeft, bitTop);
    fitMatrix.postScale(sy, sy, bounds.centerX(), bounds.centerY());

    fillMatrix.setTranslate(bitLeft, bitTop);
    fillMatrix.postScale(sx, sx, bounds.centerX(), bounds.centerY());

    // Keep the base the user picked with toggleMatrix.
    if (matrixSwapped) {
      currentMatrix.set(fillMatrix);
    } else {
      currentMatrix.set(fitMatrix);
    }
  }

  /**
   * Base first, then the gesture transform, then rotateMatrix. Without a bitmap nothing changes,
   * so displayMatrix and imageBounds keep their last values.
   */
  public void applyMatrix() {
    if (bitmap == null) {
      return;
    }
    displayMatrix.reset();
    displayMatrix.set(currentMatrix);
    displayMatrix.postConcat(transformMatrix);
    displayMatrix.postConcat(rotateMatrix);
    imageBounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
    displayMatrix.mapRect(imageBounds);
  }

  /**
   * Rebuilds the clip outline, the 1 px larger border outline and pathRegion from the current
   * bounds, radius and canvas size.
   */
  @Override
  public void updatePath() {
    path.reset();
    path.addPath(
        ShapePathFactory.createPath(activity, layoutInfo.getType(), bounds, collageView.getRadius())
    );
    expandedBounds.set(bounds);
    expandedBounds.inset(-1, -1);
    borderPath.reset();
    borderPath.addPath(
        ShapePathFactory.createPath(activity, layoutInfo.getType(), expandedBounds,
            collageView.getRadius())
    );
    // pathRegion becomes the path's area limited to the canvas rectangle.
    region.set(new Rect(0, 0, canvasWidth, canvasHeight));
    pathRegion.setPath(path, region);

    // The placeholder icon is a square 40 dp wide, centred in the cell.
    int size = DensityUtils.dp2px(activity, 20.0f);
    iconDrawable.setBounds((int) (bounds.centerX() - size),
        (int) (bounds.centerY() - size),
        (int) (bounds.centerX() + size),
        (int) (bounds.centerY() + size));
  }

  @Override
  public void setBorderWidth(float width) {
    borderWidth = width;
    borderPaint.setStrokeWidth(width);
  }

  @Override
  public void translate(float deltaX, float deltaY) {
    // Rounded to three decimals so the exact-zero tests below can match.
    float centerShiftX =
        FloatMath.roundTo(MatrixUtils.getCenterShiftX(transformMatrix, bounds), 3);
    float centerShiftY =
        FloatMath.roundTo(MatrixUtils.getCenterShiftY(transformMatrix, bounds), 3);

    // Snap to the center when moving towards it from close by
    if (deltaX > 0) {
      // Example: a shift of -12 and a step of 5 turn into a step of 12, the negated shift.
      if (centerShiftX < 0 && centerShiftX > -20) {
        deltaX = -centerShiftX;
      }
    } else if (deltaX < 0) {
      if (centerShiftX > 0 && centerShiftX < 20) {
        deltaX = -centerShiftX;
      }
    }

    if (deltaY > 0) {
      if (centerShiftY < 0 && centerShiftY > -20) {
        deltaY = -centerShiftY;
      }
    } else if (deltaY < 0) {
      if (centerShiftY > 0 && centerShiftY < 20) {
        deltaY = -centerShiftY;
      }
    }

    // Once centered, hold until the accumulated drag leaves the snap range
    if (centerShiftX == 0) {
      horizontallyAligned = true;
      // The test uses the shift from before this step, so the photo must already be centred.
      // Example: steps of 15, 15 and 15 give offsets 15, 30 and 45; the first two are dropped and
      // the third moves by 15 only. The next call then sees a non-zero shift and clears the
      // offset.
      horizontalOffset += deltaX;
      if (Math.abs(horizontalOffset) < 40) {
        deltaX = 0;
      }
    } else {
      horizontallyAligned = false;
      horizontalOffset = 0;
    }

    // Same hold on the vertical axis.
    if (centerShiftY == 0) {
      verticallyAligned = true;
      verticalOffset += deltaY;
      if (Math.abs(verticalOffset) < 40) {
        deltaY = 0;
      }
    } else {
      verticallyAligned = false;
      verticalOffset = 0;
    }

    transformMatrix.postTranslate(deltaX, deltaY);
    applyMatrix();
  }

  @Override
  public void scale(float scaleFactor, float pivotX, float pivotY) {
    float scale = MatrixUtils.getScale(transformMatrix);
    float newScale = scale * scaleFactor;
    // The scale is clamped from below only: with scale 0.2 and factor 0.4 the product 0.08 is
    // under 0.1, so the factor becomes 0.5 and the scale lands on 0.1. There is no upper limit.
    if (newScale < 0.1f) {
      scaleFactor = 0.1f / scale;
    }
    transformMatrix.postScale(scaleFactor, scaleFactor, pivotX, pivotY);
    applyMatrix();
  }

  @Override
  public void setIndex(int index) {
    this.index = index;
  }

  @Override
  public void setSize(int width, int height) {
    this.canvasWidth = width;
    this.canvasHeight = height;
    refresh();
  }

  @Override
  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
    // computeFitMatrix must run before applyMatrix so displayMatrix uses the base for this bitmap;
    // with null both return at once and draw shows the placeholder.
    computeFitMatrix();// 此处将bitmap赋值到view中
    applyMatrix();
  }

  @Override
  public void draw(Canvas canvas, boolean drawBorders) {
    if (bitmap == null) {// 未赋bimap的view
      canvas.drawPath(path, fillPaint);
      iconDrawable.draw(canvas);
    } else {// 显示bitmap的view
      // The clip crops the photo to the cell shape, and save/restore keeps it from reaching later
      // draws.
      canvas.save();
      canvas.clipPath(path);
      canvas.drawBitmap(bitmap, displayMatrix, bitmapPaint);
      canvas.restore();
      // All three conditions are needed, so the defaults of colour 0 and width 0 keep the border
      // off.
      if (drawBorders && borderColor != 0 && borderWidth > 0) {
        canvas.save();
        // The stroke is centred on borderPath and clipped to it, so only its inner half shows: a
        // width of 8 shows about 4 px.
        canvas.clipPath(borderPath);
        canvas.drawPath(borderPath, borderPaint);
        canvas.restore();
      }
    }
  }

  @Override
  public void refresh() {
    // Order matters: computeFitMatrix reads bounds, and applyMatrix reads the currentMatrix it
    // sets.
    updatePath();
    computeFitMatrix();
    applyMatrix();
  }

  @Override
  public void setRotation(float rotation) {
    // Only the change from the last angle is applied, so rotateMatrix tracks the absolute value:
    // going from 30 to 45 adds 15 degrees about the image centre.
    float deltaRotation = rotation - this.rotation;
    rotateMatrix.postRotate(deltaRotation, imageBounds.centerX(), imageBounds.centerY());
    this.rotation = rotation;
    applyMatrix();
  }

  @Override
  public void rotate(float deltaRotation, float pivotX, float pivotY) {
    // Rounded so the % 90 test below can hit zero; the snap ranges cover readings between -180 and
    // 180.
    float rotation =
        FloatMath.roundTo(MatrixUtils.getRotation(transformMatrix), 3);
    // After one flip the matrix is mirrored and its rotation reads backwards, so the step is
    // turned to the read direction while snapping.
    float[] values = new float[9];
    transformMatrix.getValues(values);
    float mirror = values[Matrix.MSCALE_X] * values[Matrix.MSCALE_Y]
        < values[Matrix.MSKEW_X] * values[Matrix.MSKEW_Y] ? -1 : 1;
    deltaRotation *= mirror;
    // Snap to the nearest multiple of 90 degrees when within 5 degrees of it
    if (deltaRotation > 0) {
      // Moving toward a multiple of 90 from within 5 degrees, the step is replaced by the
      // distance to that multiple, with the sign following the drag direction.
      if (rotation > -5 && rotation < 0) {
        // Example: a reading of -3 and a step of +1 give a step of 3.
        deltaRotation = Math.abs(rotation);
      } else if (rotation > 85 && rotation < 90) {
        // Example: a reading of 87 and any positive step give a step of 3, reaching 90.
        deltaRotation = Math.abs(rotation - 90);
      } else if ((rotation > 175 && rotation < 180)) {
        deltaRotation = Math.abs(rotation - 180);
      } else if (rotation > -95 && rotation < -90) {
        deltaRotation = Math.abs(rotation + 90);
      }
    } else if (deltaRotation < 0) {
      if (rotation > 0 && rotation < 5) {
        deltaRotation = -Math.abs(rotation);
      } else if (rotation > 90 && rotation < 95) {
        deltaRotation = -Math.abs(rotation - 90);
      } else if ((rotation > -180 && rotation < -175)) {
        deltaRotation = -Math.abs(180 + rotation);
      } else if (rotation > -90 && rotation < -85) {
        deltaRotation = -Math.abs(rotation + 90);
      }
    }
    // The mirror sign is undone so the matrix turns in the drag direction.
    deltaRotation *= mirror;

    // Once aligned, hold until the accumulated rotation leaves the snap range
    if (rotation % 90 == 0) {
      // As in translate, the test uses the angle from before this step. Example: steps of 4, 4 and
      // 4 leave the photo still until the sum reaches 12, and then it turns by 4.
      rotationAligned = true;
      rotationOffset += deltaRotation;
      if (Math.abs(rotationOffset) < 10) {
        deltaRotation = 0;
      }
    } else {
      rotationAligned = false;
      rotationOffset = 0;
    }

    // Pivots on the gesture point, unlike the image-centre pivots used for rotateMatrix.
    transformMatrix.postRotate(deltaRotation, pivotX, pivotY);
    applyMatrix();
  }

  @Override
  public void setBorderColor(int color) {
    borderColor = color;
    borderPaint.setColor(color);
  }

  @Override
  public int getIndex() {
    return index;
  }

  /**
   * Builds a cell-sized bitmap with a fresh matrix that scales the photo to cover the cell and
   * centres it. currentMatrix, transformMatrix and rotateMatrix are not used, and the result is
   * not clipped to the outline. Returns null when no bitmap is set.
   */
  @Override
  public Bitmap render() {
    if (bitmap == null) {
      return null;
    }

    Matrix matrix = new Matrix();
    int bitmapWidth = bitmap.getWidth();
    int bitmapHeight = bitmap.getHeight();

    int viewWidth = (int) bounds.width();
    int viewHeight = (int) bounds.height();
    float sx, sy;

    float dratio = bitmapWidth * 1.0f / bitmapHeight;
    float vratio = viewWidth * 1.0f / viewHeight;
    float cx = (bounds.width() - bitmapWidth) / 2;
    float cy = (bounds.height() - bitmapHeight) / 2;

    // Both branches pick the covering scale. Example: 400x200 into 100x100 gives dratio 2 > 1 and
    // scale 0.5, so the 200x100 result spans x from -50 to 150 and is cropped at the sides.
    if (dratio > vratio) {
      sx = viewHeight * 1.0f / bitmapHeight;
      sy = sx;
    } else {
      sx = viewWidth * 1.0f / bitmapWidth;
      sy = sx;
    }
    matrix.setTranslate(cx, cy);
    matrix.postScale(sx, sy, bounds.width() / 2, bounds.height() / 2);

    // createBitmap throws when the cell is under 1 px wide or high, because its sizes must be
    // positive.
    Bitmap renderBitmap =
        Bitmap.createBitmap(((int) bounds.width()), (int) bounds.height(),
            Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(renderBitmap);
    canvas.drawBitmap(bitmap, matrix, bitmapPaint);
    return renderBitmap;
  }

  @Override
  public void resetMatrix() {
    // rotateMatrix and rotation are left as they are; resetRotation clears them.
    currentMatrix.set(fitMatrix);
    matrixSwapped = false;
    transformMatrix.reset();
    applyMatrix();
  }

  @Override
  public void toggleMatrix() {
    // equals compares all nine values, so this is true with the base on fitMatrix and no gesture
    // or rotateMatrix change. After any drag, flip or rotation the toggle returns to a plain
    // fitMatrix instead of switching to fillMatrix.
    if (displayMatrix.equals(fitMatrix)) {
      currentMatrix.set(fillMatrix);
      matrixSwapped = true;
    } else {
      currentMatrix.set(fitMatrix);
      matrixSwapped = false;
    }
    transformMatrix.reset();
    applyMatrix();
  }

  @Override
  public boolean isHorizontallyAligned() {
    return horizontallyAligned;
  }

  @Override
  public boolean isVerticallyAligned() {
    return verticallyAligned;
  }

  @Override
  public boolean isRotationAligned() {
    return rotationAligned;
  }

  @Override
  public void flipVertical() {
    // The flip goes into transformMatrix about the image centre from the last applyMatrix, and it
    // makes rotate read angles mirrored.
    transformMatrix.postScale(1, -1, imageBounds.centerX(), imageBounds.centerY());
    applyMatrix();
  }

  @Override
  public void flipHorizontal() {
    transformMatrix.postScale(-1, 1, imageBounds.centerX(), imageBounds.centerY());
    applyMatrix();
  }

  @Override
  public void moveLeft() {
    // Nudges are fixed 10 px steps in the gesture transform, with no snapping.
    transformMatrix.postTranslate(-10, 0);
    applyMatrix();
  }

  @Override
  public void moveRight() {
    transformMatrix.postTranslate(10, 0);
    applyMatrix();
  }

  @Override
  public void moveUp() {
    transformMatrix.postTranslate(0, -10);
    applyMatrix();
  }

  @Override
  public void moveDown() {
    transformMatrix.postTranslate(0, 10);
    applyMatrix();
  }

  @Override
  public float getRotation() {
    return rotation;
  }

  @Override
  public void rotate90() {
    // The quarter turn goes into rotateMatrix without updating rotation, so a later setRotation
    // still takes its delta from the old angle.
    rotateMatrix.postRotate(90, imageBounds.centerX(), imageBounds.centerY());
    applyMatrix();
  }

  @Override
  public void zoomIn() {
    // 1.1 and 0.9 are not inverses: one zoom in and one zoom out leave a scale of 0.99.
    rotateMatrix.postScale(1.1f, 1.1f, imageBounds.centerX(), imageBounds.centerY());
    applyMatrix();
  }

  @Override
  public void zoomOut() {
    rotateMatrix.postScale(0.9f, 0.9f, imageBounds.centerX(), imageBounds.centerY());
    applyMatrix();
  }

  @Override
  public void resetRotation() {
    // This also drops quarter turns and zoom-button scaling, which share rotateMatrix.
    rotateMatrix.reset();
    rotation = 0;
    applyMatrix();
  }

  @Override
  public void applyRotation() {
    // Folding rotateMatrix into the end of transformMatrix leaves the product unchanged, so the
    // photo does not move and no applyMatrix is needed. Later gesture rotation then reads that
    // angle in rotate.
    transformMatrix.postConcat(rotateMatrix);
    rotateMatrix.reset();
    rotation = 0;
  }

  @Override
  public RectF getBounds() {
    // The live object is returned, so changing it reshapes the cell; refresh or updatePath must
    // run afterwards.
    return bounds;
  }

  @Override
  public Path getPath() {
    return path;
  }

  @Override
  public Region getRegion() {
    // The path area limited to the canvas, as of the last updatePath.
    return pathRegion;
  }

  @Override
  public boolean canLeftAdjust() {
    return layoutInfo.isCanLeftAdjust();
  }

  @Override
  public boolean canTopAdjust() {
    return layoutInfo.isCanTopAdjust();
  }
}

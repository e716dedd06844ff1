/*
 * Places stamp bitmaps along a smoothed freehand path instead of stroking it. setConfig decodes
 * the stamps that draw uses. draw reads config only after finding stamps, and only setConfig adds
 * them, so draw has a config whenever it uses one. The width sets both the stamp size and the base
 * step between stamps.
 */
package com.tormero.photoeditor.view.draw.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;

import com.lb.library.IoUtils;
import com.tormero.photoeditor.view.draw.BitmapPenStyle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 图章笔
 */
public class StampBrush implements Brush {
    private Path path;
    private PathMeasure pathMeasure;
    private Matrix matrix;
    private Paint paint;
    private float lastX, lastY;
    /**
     * Holds the width: every stamp is scaled to this width, and the step is derived from it.
     */
    private float spacing;
    private Context context;
    private BitmapPenStyle config;
    private List<Bitmap> stamps;

    public StampBrush(Context context) {
        this.context = context;
        path = new Path();
        pathMeasure = new PathMeasure();
        matrix = new Matrix();
        spacing = 100;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(spacing);
        stamps = new ArrayList<>();
    }

    @Override
    public void reset() {
        path.reset();
    }

    @Override
    public void setWidth(float width) {
        this.spacing = width;
        paint.setStrokeWidth(width);
    }

    @Override
    public void setAlpha(int a) {
        paint.setAlpha(a);
    }

    @Override
    public void extendTo(float x, float y) {
        lineTo(x, y);
    }

    @Override
    public void moveTo(float x, float y) {
        path.moveTo(x, y);
        this.lastX = x;
        this.lastY = y;
    }

    @Override
    public void lineTo(float x, float y) {
        path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
        this.lastX = x;
        this.lastY = y;
    }

    @Override
    public void draw(Canvas canvas) {
        if (path.isEmpty() || stamps.size() == 0) {
            return;
        }

        // The path is measured fresh on each draw because lineTo keeps extending it.
        pathMeasure.setPath(path, false);
        float pathLength = pathMeasure.getLength();
        // A path with only a moveTo has zero length, so nothing is stamped.
        if (pathLength <= 0) {
            return;
        }

        float pos[] = new float[2];
        float tan[] = new float[2];
        // The gap between stamps: width 100 with offset 0.5 places one every 50. Each step is cut
        // to an int, so a 37.5 step lands at 0, 37, 74, and a step below 1 is raised to 1.
        float spacing = Math.max(1, this.spacing * config.getOffset());

        // 采样距离按整数步进
        for (int distance = 0; distance <= pathLength; distance = (int) (distance + spacing)) {

            Bitmap bitmap;
            // Types 0 and 1 cycle through all stamps. Type 2 uses the first stamp at the start and
            // the second after it. Other types use the second stamp only for the last position.
            // With only one decoded stamp, those types use it in place of the second.
            if (config.getType() == 0 || config.getType() == 1) {
                // E.g. with three stamps and spacing 50, distances 0, 50, 100 and 150 use stamps
                // 0, 1, 2 and 0.
                bitmap = stamps.get((int) (distance / spacing) % stamps.size());
            } else if (config.getType() == 2) {
                if (distance == 0) {
                    bitmap = stamps.get(0);
                } else {
                    bitmap = stamps.get(Math.min(1, stamps.size() - 1));
                }
            } else {
                // E.g. with length 120 and spacing 50, the positions are 0, 50 and 100; at 100 the
                // next step passes 120, so only that stamp differs.
                if (distance + spacing > pathLength) {
                    bitmap = stamps.get(Math.min(1, stamps.size() - 1));
                } else {
                    bitmap = stamps.get(0);
                }
            }

            pathMeasure.getPosTan(distance, pos, tan);

            // Offsets by half the bitmap so the stamp is centered on the path point.
            float x = pos[0] - bitmap.getWidth() / 2f;
            float y = pos[1] - bitmap.getHeight() / 2f;
            matrix.setTranslate(x, y);
            if (config.isRotate()) {
                // Converts the tangent to degrees, e.g. a tangent (0,1) gives 90.
                float rotate = (float) (Math.atan2(tan[1], tan[0]) * 180 / Math.PI);
                matrix.postRotate(rotate, pos[0], pos[1]);
            }
            // E.g. a 200 px stamp with width 100 scales by 0.5; scaling about pos keeps the stamp
            // centered there.
            float lastScale = this.spacing / bitmap.getWidth();
            matrix.postScale(lastScale, lastScale, pos[0], pos[1]);
            // The paint's alpha, set by setAlpha, fades each stamp.
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    public void setConfig(BitmapPenStyle config) {
        this.config = config;
        // Old stamps are dropped first, so the list holds only this config's images.
        this.stamps.clear();

        // The image field lists file names separated by commas, resolved under the unzip path from
        // the file system when online and from the app assets otherwise.
        String[] images = config.getImage().split(",");
        for (String image : images) {
            InputStream inputStream = null;
            Bitmap bitmap = null;
            if (config.isOnline()) {
                String path = config.getUnzipPath().concat(File.separator).concat(image);
                bitmap = BitmapFactory.decodeFile(path);
            } else {
                try {
                    String path = config.getUnzipPath().concat(File.separator).concat(image);
                    inputStream = context.getAssets().open(path);
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    IoUtils.closeQuietly(inputStream);
                }
            }

            // Failed decodes are skipped, so there may be fewer stamps than names; with none, draw
            // returns at once.
            if (bitmap != null) {
                stamps.add(bitmap);
            }
        }
    }

    /**
     * 获得画笔配置
     */
    public BitmapPenStyle getConfig() {
        return config;
    }
}

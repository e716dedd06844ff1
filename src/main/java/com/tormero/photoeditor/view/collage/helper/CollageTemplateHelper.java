package com.tormero.photoeditor.view.collage.helper;

import android.content.Context;
import android.graphics.RectF;

import com.tormero.photoeditor.view.collage.CollageShape;
import com.tormero.photoeditor.view.collage.Frame;
import com.tormero.photoeditor.view.collage.template.LayoutInfo;
import com.tormero.photoeditor.view.collage.template.ShapeInfo;
import com.tormero.photoeditor.view.collage.template.Template;

import java.util.List;

/**
 * Places a template's cells and shapes in pixels. The collage area is the view less padding on
 * each side; an edge at fraction f lies at padding + f * (size - 2 * padding), and edges inside
 * the area are pulled back by half the space so that neighbours are space apart. Padding, space
 * and drag changes are then applied to the cells' live bounds.
 */
public class CollageTemplateHelper {
    private static final float EDGE = 0.001f;
    private static final float TOLERANCE = 1f;

    public static void layoutCollage(Context context, Template template, List<CollageShape> shapes, int width,
                                     int height, float padding, float space) {
        if (template == null) {
            return;
        }
        List<LayoutInfo> infos = template.getLayoutInfo();
        for (int i = 0; i < shapes.size() && i < infos.size(); i++) {
            LayoutInfo info = infos.get(i);
            place(shapes.get(i).getBounds(), info.getLeft(), info.getTop(), info.getRight(), info.getBottom(),
                    width, height, padding, space);
        }
    }

    private static void place(RectF bounds, float l, float t, float r, float b, int width, int height,
                              float padding, float space) {
        float areaW = width - padding * 2;
        float areaH = height - padding * 2;
        bounds.set(padding + l * areaW + (l > EDGE ? space / 2 : 0),
                padding + t * areaH + (t > EDGE ? space / 2 : 0),
                padding + r * areaW - (r < 1 - EDGE ? space / 2 : 0),
                padding + b * areaH - (b < 1 - EDGE ? space / 2 : 0));
    }

    /**
     * Places the decorative shapes by their fractions, outlined in the space width.
     */
    public static void layoutShapes(Template template, List<CollageShape> shapes, List<Frame> frames, int width,
                                    int height, float padding, float space) {
        if (template == null || template.getShapeInfo() == null) {
            return;
        }
        List<ShapeInfo> infos = template.getShapeInfo();
        for (int i = 0; i < frames.size() && i < infos.size(); i++) {
            ShapeInfo info = infos.get(i);
            Frame frame = frames.get(i);
            place(frame.getBounds(), info.getLeft(), info.getTop(), info.getRight(), info.getBottom(),
                    width, height, padding, 0);
            frame.setStrokeWidth(space);
            frame.updatePath();
        }
    }

    /**
     * Cells can be resized by dragging when the template has no decorative shapes and at least
     * one cell has an inner edge.
     */
    public static boolean canAdjust(Template template) {
        if (template == null || template.getShapeInfo() != null) {
            return false;
        }
        for (LayoutInfo info : template.getLayoutInfo()) {
            if (info.isCanLeftAdjust() || info.isCanTopAdjust() || info.isCanRightAdjust() || info.isCanBottomAdjust()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the outer edges of the cells on the collage border inward by deltaPadding.
     */
    public static void applyPadding(Template template, List<CollageShape> shapes, float deltaPadding) {
        if (template == null) {
            return;
        }
        List<LayoutInfo> infos = template.getLayoutInfo();
        for (int i = 0; i < shapes.size() && i < infos.size(); i++) {
            LayoutInfo info = infos.get(i);
            RectF bounds = shapes.get(i).getBounds();
            if (info.getLeft() <= EDGE) {
                bounds.left += deltaPadding;
            }
            if (info.getTop() <= EDGE) {
                bounds.top += deltaPadding;
            }
            if (info.getRight() >= 1 - EDGE) {
                bounds.right -= deltaPadding;
            }
            if (info.getBottom() >= 1 - EDGE) {
                bounds.bottom -= deltaPadding;
            }
        }
    }

    /**
     * Moves the inner edges of every cell inward by half of deltaSpace.
     */
    public static void applySpace(Template template, List<CollageShape> shapes, float deltaSpace) {
        if (template == null) {
            return;
        }
        List<LayoutInfo> infos = template.getLayoutInfo();
        float half = deltaSpace / 2;
        for (int i = 0; i < shapes.size() && i < infos.size(); i++) {
            LayoutInfo info = infos.get(i);
            RectF bounds = shapes.get(i).getBounds();
            if (info.getLeft() > EDGE) {
                bounds.left += half;
            }
            if (info.getTop() > EDGE) {
                bounds.top += half;
            }
            if (info.getRight() < 1 - EDGE) {
                bounds.right -= half;
            }
            if (info.getBottom() < 1 - EDGE) {
                bounds.bottom -= half;
            }
        }
    }

    public static void adjustLeft(Template template, List<CollageShape> shapes, float minSize, float space,
                                  int index, float delta) {
        if (index >= 0) {
            float edge = shapes.get(index).getBounds().left;
            moveEdge(shapes, minSize, true, edge - space, edge, delta);
        }
    }

    public static void adjustRight(Template template, List<CollageShape> shapes, float minSize, float space,
                                   int index, float delta) {
        if (index >= 0) {
            float edge = shapes.get(index).getBounds().right;
            moveEdge(shapes, minSize, true, edge, edge + space, delta);
        }
    }

    public static void adjustTop(Template template, List<CollageShape> shapes, float minSize, float space,
                                 int index, float delta) {
        if (index >= 0) {
            float edge = shapes.get(index).getBounds().top;
            moveEdge(shapes, minSize, false, edge - space, edge, delta);
        }
    }

    public static void adjustBottom(Template template, List<CollageShape> shapes, float minSize, float space,
                                    int index, float delta) {
        if (index >= 0) {
            float edge = shapes.get(index).getBounds().bottom;
            moveEdge(shapes, minSize, false, edge, edge + space, delta);
        }
    }

    /**
     * Moves a dividing line by delta: every cell ending at endEdge (right or bottom) and every
     * cell starting at startEdge (left or top) follows it. Nothing moves if a cell would become
     * smaller than minSize.
     */
    private static void moveEdge(List<CollageShape> shapes, float minSize, boolean horizontal, float endEdge,
                                 float startEdge, float delta) {
        for (CollageShape shape : shapes) {
            RectF b = shape.getBounds();
            float end = horizontal ? b.right : b.bottom;
            float start = horizontal ? b.left : b.top;
            float size = horizontal ? b.width() : b.height();
            if (Math.abs(end - endEdge) < TOLERANCE && size + delta < minSize) {
                return;
            }
            if (Math.abs(start - startEdge) < TOLERANCE && size - delta < minSize) {
                return;
            }
        }
        for (CollageShape shape : shapes) {
            RectF b = shape.getBounds();
            boolean changed = false;
            if (horizontal) {
                if (Math.abs(b.right - endEdge) < TOLERANCE) {
                    b.right += delta;
                    changed = true;
                }
                if (Math.abs(b.left - startEdge) < TOLERANCE) {
                    b.left += delta;
                    changed = true;
                }
            } else {
                if (Math.abs(b.bottom - endEdge) < TOLERANCE) {
                    b.bottom += delta;
                    changed = true;
                }
                if (Math.abs(b.top - startEdge) < TOLERANCE) {
                    b.top += delta;
                    changed = true;
                }
            }
            if (changed) {
                shape.refresh();
            }
        }
    }
}

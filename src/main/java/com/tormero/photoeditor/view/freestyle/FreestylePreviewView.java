/*
 * Shows a square thumbnail of a Template, with each layout slot drawn as a rotated shape.
 * onMeasure forces equal sides. initPath builds one path per LayoutInfo in view coordinates
 * multiplied by scale, and it runs both when setTemplate is called and when the size changes.
 * onDraw fills the view with the selected or default color, scales the canvas down by 1/scale,
 * then draws each path as a white fill with a border in that same color. Drawing enlarged geometry
 * and then shrinking it makes the 6dp stroke appear as 1.5dp on screen.
 */
package com.tormero.photoeditor.view.freestyle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.utils.shape.AspectRatio;
import com.tormero.photoeditor.utils.shape.PathFactory;
import com.tormero.photoeditor.view.freestyle.template.LayoutInfo;
import com.tormero.photoeditor.view.freestyle.template.Template;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览模板
 */
public class FreestylePreviewView extends View {
	/**
	 * Multiplier applied to all path coordinates in initPath and undone by canvas.scale in onDraw;
	 * the two must stay in step.
	 */
	private float scale = 4;
	private List<Path> paths = new ArrayList();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Template template;
	/**
	 * Color for the background and borders when the view is not selected.
	 */
	private int defaultColor = 0xFF919291;
	private int selectedColor;

	public FreestylePreviewView(Context context) {
		this(context, null);
	}

	public FreestylePreviewView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FreestylePreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		selectedColor = ContextCompat.getColor(context, AppResources.ColorRes.themeColor);
	}

	private void initPath() {
		paths.clear();
		if (template == null) {
			return;
		}

		for (LayoutInfo layoutInfo : template.getLayoutInfo()) {
			float areaWidth = 0;
			float previewRatio = 0;
			// Type 0 takes its aspect ratio from the layout info, and other types ask PathFactory
			// for one; in both cases the width is a fraction of the view width. For example, with
			// a 200px view, size 0.5 and ratio 2, the area is 100 by 50.
			if (layoutInfo.getType() == 0) {
				areaWidth = getWidth() * layoutInfo.getSize();
				previewRatio = layoutInfo.getPreviewRatio();
			} else {
				AspectRatio aspectRatio = PathFactory.getAspectRatio(getContext(), layoutInfo.getType());
				previewRatio = aspectRatio.getWidth() / aspectRatio.getHeight();
				areaWidth = getWidth() * layoutInfo.getSize();
			}
			float areaHeight = areaWidth / previewRatio;

			RectF rectF = new RectF();
			// The slot center is stored as fractions of the view's width and height.
			float ctx = layoutInfo.getCenterX() * getWidth();
			float cty = layoutInfo.getCenterY() * getHeight();

			// Continuing the example with center fractions 0.5 and 0.5, the rect is x 50..150 and
			// y 75..125, which becomes 200..600 and 300..500 after multiplying by scale 4.
			rectF.set(
					(ctx - areaWidth / 2) * scale,
					(cty - areaHeight / 2) * scale,
					(ctx + areaWidth / 2) * scale,
					(cty + areaHeight / 2) * scale
			);

			Matrix matrix = new Matrix();
			// The rotation is applied in degrees about the scaled rect's own center, so each shape
			// turns in place.
			matrix.setRotate(layoutInfo.getRotate(), rectF.centerX(), rectF.centerY());
			Path path = new Path();
			path.addPath(PathFactory.createPath(getContext(), layoutInfo.getType(), rectF, layoutInfo.getRadius()), matrix);
			paths.add(path);
		}
	}


	@Override
	protected void onDraw(Canvas canvas) {
		if (template == null) {
			return;
		}

		canvas.drawColor(isSelected() ? selectedColor : defaultColor);

		canvas.save();
		canvas.scale(1.f / scale, 1.f / scale);
		for (Path path : paths) {
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawPath(path, paint);
			paint.setColor(isSelected() ? selectedColor : defaultColor);
			paint.setStyle(Paint.Style.STROKE);
			// The stroke width is set in the enlarged space, so 6dp shrinks to 1.5dp after the
			// 1/scale canvas scale.
			paint.setStrokeWidth(DensityUtils.dp2px(getContext(), 6));
			canvas.drawPath(path, paint);
		}
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize with a minimum of 0 returns the spec size for AT_MOST and EXACTLY, and 0
		// for UNSPECIFIED. The smaller side then fixes both dimensions, so 300x200 becomes
		// 200x200.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		int size = Math.min(width, height);
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
		);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		// The paths depend on getWidth and getHeight, so a template set before layout has
		// zero-size paths until this rebuilds them.
		initPath();
	}

	public void setTemplate(Template template) {
		this.template = template;
		initPath();
		invalidate();
	}
}

/*
 * Paints a background beneath this layout's children from a single object, bgObject, whose runtime
 * type (Integer color, Drawable, Shader or Bitmap) selects how dispatchDraw renders it. Each
 * setter replaces bgObject and also resets the descriptive fields: picker flag, gradient entity,
 * shader resource id and image path. This lets getBgParams capture a state that setBgParams can
 * restore later. Bitmap backgrounds are center-cropped through bgMatrix. Both the crop and radial
 * gradients are recomputed in onSizeChanged, because they depend on the view size.
 */
package com.tormero.photoeditor.view.freestyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.entity.BgParams;
import com.tormero.photoeditor.model.callback.ImageBgListener;
import com.tormero.photoeditor.utils.GradientDrawables;
import com.tormero.photoeditor.utils.color.GradientColorEntity;

/**
 * 处理背景的父布局
 */
public class FreestyleParentView extends FrameLayout implements ImageBgListener {
	/**
	 * Starts as the default background color from init; a value of any type other than the four
	 * handled in dispatchDraw is not drawn at all.
	 */
	private Object bgObject;
	private Matrix bgMatrix;
	private Paint paint;

	private boolean isPickerColor;
	private GradientColorEntity gradientColorEntity;
	/**
	 * Set to 0 by every setter except setShaderBg and setBgParams, so 0 means the background is
	 * not a tiled resource.
	 */
	private int shaderDrawableId;
	private String imagePath;

	public FreestyleParentView(Context context) {
		super(context);
		init();
	}

	public FreestyleParentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FreestyleParentView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		bgObject = ContextCompat.getColor(getContext(), AppResources.ColorRes.defaultBgColor);
		bgMatrix = new Matrix();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// 先画背景
		if (bgObject instanceof Integer) {
			canvas.drawColor((int) bgObject);
		} else if (bgObject instanceof Drawable) {
			Drawable drawable = (Drawable) bgObject;
			drawable.setBounds(0, 0, getWidth(), getHeight());
			drawable.draw(canvas);
		} else if (bgObject instanceof Shader) {
			Shader shader = (Shader) bgObject;
			paint.setShader(shader);
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		} else if (bgObject instanceof Bitmap) {
			// The paint is shared with the Shader branch, so a shader left over from an earlier
			// background is cleared before the bitmap is drawn.
			paint.setShader(null);
			Bitmap background = (Bitmap) bgObject;
			canvas.drawBitmap(background, bgMatrix, paint);
		}
		// Children are drawn only after the background, so they always appear on top of it.
		super.dispatchDraw(canvas);
	}

	public Object getBgObject() {
		return bgObject;
	}

	public BgParams getBgParams() {
		return new BgParams(bgObject, isPickerColor, gradientColorEntity, shaderDrawableId, imagePath);
	}

	public GradientColorEntity getGradientColorEntity() {
		return gradientColorEntity;
	}

	public String getImagePath() {
		return imagePath;
	}

	public int getShaderDrawableId() {
		return shaderDrawableId;
	}

	public boolean isPickerColor() {
		return isPickerColor;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (bgObject instanceof Bitmap) {
			setBackgroundBitmapFitView(w, h);
		}
		// getWidth and getHeight already hold the new size here; for example, at 1080x1920 the
		// radial radius becomes 1920.
		if (gradientColorEntity != null && gradientColorEntity.getGradientType() == 1) {
			// 径向渐变的半径取决于视图尺寸，尺寸变化时重新创建
			bgObject = GradientDrawables.createRadialGradient(gradientColorEntity.getColors(), Math.max(getWidth(), getHeight()));
		}
	}

	/**
	 * Center-crops the bitmap to fill w by h, and requires bgObject to be a Bitmap because it is
	 * cast unchecked. For a 1000x500 view and a 400x400 bitmap, the view is relatively wider, so
	 * scale = 1000/400 = 2.5. The scaled height is then 1000, giving translate = (500 - 1000) / 2
	 * = -250, which crops 250px from the top and from the bottom.
	 */
	public void setBackgroundBitmapFitView(int w, int h) {
		Bitmap background = (Bitmap) bgObject;
		bgMatrix.reset();
		float scale;
		if ((w / (float) h) > background.getWidth() / (float) background.getHeight()) {
			scale = w / (float) background.getWidth();
			float translate = (h - scale * background.getHeight()) / 2;
			bgMatrix.postScale(scale, scale);
			bgMatrix.postTranslate(0, translate);
		} else {
			scale = h / (float) background.getHeight();
			float translate = (w - scale * background.getWidth()) / 2;
			bgMatrix.postScale(scale, scale);
			bgMatrix.postTranslate(translate, 0);
		}
	}

	/**
	 * Restores every field at once; a bitmap is refit to the current size, because the saved state
	 * holds no matrix.
	 */
	public void setBgParams(BgParams params) {
		bgObject = params.getBgObject();
		isPickerColor = params.isPickerColor();
		gradientColorEntity = params.getGradientColorEntity();
		shaderDrawableId = params.getShaderDrawableId();
		imagePath = params.getImagePath();

		if (bgObject instanceof Bitmap) {
			setBackgroundBitmapFitView(getWidth(), getHeight());
		}
		invalidate();
	}

	/**
	 * Clears the gradient, shader and path fields so that getBgParams describes only the color.
	 */
	public void setColorBg(int color, boolean isPickerColor) {
		bgObject = color;
		this.isPickerColor = isPickerColor;
		gradientColorEntity = null;
		shaderDrawableId = 0;
		imagePath = null;
		invalidate();
	}

	/**
	 * Gradient type 0 builds a linear gradient at the entity's angle, and any other type builds a
	 * radial gradient. If this is called before layout, the radius is 0, and onSizeChanged
	 * rebuilds the gradient later only when the type is exactly 1.
	 */
	public void setGradientBg(GradientColorEntity entity) {
		if (entity.getGradientType() == 0) {
			bgObject = GradientDrawables.createLinearGradient(entity.getColors(), entity.getAngle());
		} else {
			bgObject = GradientDrawables.createRadialGradient(entity.getColors(), Math.max(getWidth(), getHeight()));
		}
		isPickerColor = false;
		gradientColorEntity = entity;
		shaderDrawableId = 0;
		imagePath = null;
		invalidate();
	}

	/**
	 * Replaces only the bitmap and refits it; the descriptive fields are left to setImagePath.
	 */
	@Override
	public void setImageBg(Bitmap bgObject) {
		this.bgObject = bgObject;
		setBackgroundBitmapFitView(getWidth(), getHeight());
		invalidate();
	}

	/**
	 * Records the path and clears the other descriptive fields, but neither changes bgObject nor
	 * redraws, so it is meant to accompany setImageBg.
	 */
	public void setImagePath(String imagePath) {
		isPickerColor = false;
		gradientColorEntity = null;
		shaderDrawableId = 0;
		this.imagePath = imagePath;
	}

	/**
	 * Decodes the resource and tiles it in both directions; the tiling starts at the view's origin
	 * because dispatchDraw fills from (0, 0).
	 */
	public void setShaderBg(int drawableId) {
		Bitmap shaderBitmap = BitmapFactory.decodeResource(getContext().getResources(), drawableId);
		bgObject = new BitmapShader(shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		isPickerColor = false;
		gradientColorEntity = null;
		shaderDrawableId = drawableId;
		imagePath = null;
		invalidate();
	}
}

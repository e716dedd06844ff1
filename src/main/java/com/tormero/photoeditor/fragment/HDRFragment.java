/*
 * Shows the activity's current bitmap on a GLSurfaceView and lets a slider set the strength of the
 * Android media-effects auto-fix filter, drawing only on demand. When the GL surface is created,
 * the bitmap is uploaded to the first texture. Each frame lazily creates the effect, applies it
 * from the first texture into the second, and draws the second if that succeeded, otherwise the
 * source. Slider changes update the shared scale under the fragment's lock and request a redraw.
 * Saving reads the shown texture back on the GL thread and hands the bitmap to the activity on the
 * UI thread.
 */
package com.tormero.photoeditor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.effect.Effect;
import android.media.effect.EffectContext;
import android.media.effect.EffectFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.utils.gl.GlHelper;
import com.tormero.photoeditor.utils.gl.TextureRenderer;
import com.tormero.photoeditor.view.seekbar.CustomSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class HDRFragment extends BaseFragment implements GLSurfaceView.Renderer, View.OnClickListener, View.OnTouchListener, SeekBarChangeListener{

    private GLSurfaceView mGlView;
    private EffectContext mEffectContext;
    private Effect mEffect;
    /**
     * Index 0 holds the uploaded source and index 1 receives the effect output; both names come
     * from one glGenTextures call.
     */
    private int[] mTextures = new int[2];
    private TextureRenderer mTexRenderer = new TextureRenderer();
    private CustomSeekBar mHdrSb;
    private TextView mHdrValueTxt;
    private PhotoEditorActivity mActivity;
    private Bitmap mCurrentBitmap;
    /**
     * Slider progress divided by 100, so progress 50 gives 0.5; it is written under the fragment
     * lock and passed to the effect when the effect is created.
     */
    private float mScale = 0.0f;
    /**
     * True after the last apply call succeeded; it picks which texture is drawn and which is
     * saved.
     */
    private boolean mEffectApplied;

    @Override
    protected int getViewLayoutId() {return AppResources.LayoutRes.fragmentHdr;}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PhotoEditorActivity, because the cast throws otherwise.
        mActivity = (PhotoEditorActivity) context;
    }

    @Override
    protected void onBindView(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        // onTouch always returns true, so touches on the panel are consumed here.
        contentView.setOnTouchListener(this);
        mCurrentBitmap = mActivity.getCurrentBitmap();
        mGlView = (GLSurfaceView) contentView.findViewById(AppResources.IdRes.glSurfaceView);
        mGlView.setEGLContextClientVersion(2);
        // Requests 8 bits per RGBA channel, a 16-bit depth buffer and no stencil.
        mGlView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mGlView.setRenderer(this);
        mGlView.getHolder().setFormat(PixelFormat.RGBA_8888);
        // Frames are drawn only on surface events or requestRender, which is why slider changes
        // must call requestRender.
        mGlView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mHdrSb = (CustomSeekBar) contentView.findViewById(AppResources.IdRes.hdrSeekBar);
        mHdrSb.setOnSeekBarChangeListener(this);
        mHdrValueTxt = (TextView) contentView.findViewById(AppResources.IdRes.hdrValueText);
        mHdrValueTxt.setText("0");
        contentView.findViewById(AppResources.IdRes.resetButton).setOnClickListener(this);
        contentView.findViewById(AppResources.IdRes.closeButton).setOnClickListener(this);
        contentView.findViewById(AppResources.IdRes.saveButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == AppResources.IdRes.closeButton) {
            onBackPressed();
        } else if (id == AppResources.IdRes.saveButton) {
            // Readback uses the surface's GL context, so it must run on the GL thread; the bitmap
            // is then delivered and the fragment closed on the UI thread.
            mGlView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    final Bitmap result = getBitmap(mEffectApplied ? mTextures[1] : mTextures[0], mCurrentBitmap.getWidth(), mCurrentBitmap.getHeight());
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.onBitmapChanged(result);
                            onBackPressed();
                        }
                    });
                }
            });

        } else if (id == AppResources.IdRes.resetButton) {
            mHdrSb.setProgress(0);
        }
    }

    /**
     * Attaches the texture to a temporary framebuffer, reads width by height RGBA pixels into a
     * bitmap, then unbinds and deletes the framebuffer. It needs a current GL context and expects
     * the texture to be at least that size.
     */
    public Bitmap getBitmap(int texId, int width, int height) {
        int[] fb = new int[1];
        GLES20.glGenFramebuffers(1, fb, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texId, 0);
        // Four bytes per pixel, so a 1000 by 800 image needs 3,200,000 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(width * height * 4);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(buffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, fb, 0);
        return bmp;
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        initEffect();
        applyEffect();
        renderResult();
    }

    private void initEffect() {
        // Create the auto-fix effect once, starting at the current slider strength
        if (mEffect == null) {
            EffectFactory factory = mEffectContext.getFactory();
            mEffect = factory.createEffect(EffectFactory.EFFECT_AUTOFIX);
            mEffect.setParameter("scale", mScale);
        }

    }

    private void applyEffect() {
        try {
            if (mEffect != null) {
                // Reads the first texture at bitmap size and writes into the second; any exception
                // clears the flag so the unfiltered source is drawn instead.
                mEffect.apply(mTextures[0], mCurrentBitmap.getWidth(), mCurrentBitmap.getHeight(), mTextures[1]);
                mEffectApplied = true;
            }
        } catch (Exception e) {
            mEffectApplied = false;
            e.printStackTrace();
        }
    }

    private void renderResult() {
        mTexRenderer.render(mEffectApplied ? mTextures[1] : mTextures[0]);
    }

    private void loadTextures() {
        // Generate textures
        GLES20.glGenTextures(2, mTextures, 0);

        // The renderer is sized to the bitmap so it can fit the image inside the viewport set in
        // onSurfaceChanged.
        mTexRenderer.setSize(mCurrentBitmap.getWidth(), mCurrentBitmap.getHeight());
        // Upload to texture
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[0]);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mCurrentBitmap, 0);

        GlHelper.checkGlError();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Before the first frame has created the effect, slider moves are ignored entirely,
        // including the label.
        if (mEffect == null) {
            return;
        }
        mHdrValueTxt.setText(String.valueOf(progress));
        synchronized (this) {
            // For example, progress 75 gives a scale of 0.75.
            mScale = (float) progress / 100f;
            if (mEffect != null) {
                mEffect.setParameter("scale", mScale);
            }
        }
        mGlView.requestRender();

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (mTexRenderer != null) {
            mTexRenderer.setViewport(width, height);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int clearColor = mActivity.getResources().getColor(AppResources.ColorRes.editorBackground);
        float clearRed = Color.red(clearColor) / 255.0f;
        float clearGreen = Color.green(clearColor) / 255.0f;
        float clearBlue = Color.blue(clearColor) / 255.0f;
        GLES20.glClearColor(clearRed, clearGreen, clearBlue, 1.0f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        // A newly created surface brings a new GL context, so the effect is dropped and rebuilt on
        // the next frame, and the textures are uploaded again.
        mEffectContext = EffectContext.createWithCurrentGlContext();
        synchronized (this) {
            mEffect = null;
            mEffectApplied = false;
        }
        mTexRenderer.init();
        loadTextures();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consuming every touch keeps events from passing through the editor panel.
        return true;
    }
}

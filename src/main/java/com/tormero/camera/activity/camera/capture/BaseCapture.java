/*
 * Shared base for captures driven by rendered frames. The factory methods pick a subclass. start
 * sets taking and calls prepare; onFrame hands frames to takeFrame only while taking is true; stop
 * clears taking and calls releaseResources, and these state changes run under lock. Start, end and
 * progress events are posted to the main looper, where the start and end events also toggle
 * FuDataHelper's taking flag before the listener runs. imageEntity holds the result and is cleared
 * by start and reset.
 */
package com.tormero.camera.activity.camera.capture;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lb.library.DebugFlags;
import com.tormero.camera.model.storage.CameraStorage;
import com.tormero.camera.utils.FuDataPreferences;
import com.tormero.face.beauty.FuDataHelper;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.util.FileUtils;

public abstract class BaseCapture
{
    /**
     * Held while taking, imageEntity and the subclass hooks change in start, stop and reset;
     * onFrame and isTaking read taking without it.
     */
    protected final Object lock = new Object();
    protected boolean taking;
    protected Location location;
    protected String locationName;
    protected ImageEntity imageEntity;
    protected int orientation;
    protected boolean mirror;
    protected Bitmap overlayBitmap;

    // 回调
    private CaptureListener listener;
    /**
     * Main-looper handler, so every listener call and FuDataHelper.setTaking happens on the UI
     * thread whatever thread finished the capture.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 创建
     *
     * @param entity   源图片实体
     * @param listener 监听
     */
    public static BaseCapture createForImage(ImageEntity entity, CaptureListener listener)
    {
        BaseCapture capture;
        // A gallery entity that is not an image goes to VideoSaver.
        if (entity.isImage())
        {
            capture = new PhotoCapture(entity);
        }
        else
        {
            capture = new VideoSaver(entity);
        }
        capture.setListener(listener);
        return capture;
    }

    public static BaseCapture createForCamera(boolean isImage, CaptureListener listener)
    {
        BaseCapture capture;

        if (isImage)
        {
            // The preference is read once, at creation, so turning burst mode on or off takes
            // effect only with a new capture object.
            if (FuDataPreferences.getInstance().getBoolean("continuous_shooting", false))
            {
                capture = new ContinuousCapture();
            }
            else
            {
                capture = new PhotoSaver();
            }
        }
        else
        {
            capture = new VideoRecorder();
        }

        capture.setListener(listener);

        return capture;
    }

    /**
     * 清理数据
     */
    public void reset()
    {
        if (DebugFlags.enabled)
        {
            Log.e("BaseTaken", "reset");
        }
        // Clearing under the lock keeps the reset from interleaving with start or stop; onReset
        // then lets a subclass drop its own state.
        synchronized (lock)
        {
            imageEntity = null;
            onReset();
        }
    }

    protected void onReset()
    {

    }

    // 构建保存路径，temp为true时使用缓存目录
    protected String buildPath(String name, boolean temp)
    {
        // For name n and an image, temp true gives the getCacheDir("taken") result with n.jpg
        // appended and no separator added; temp false gives the storage path, a slash and n.jpg;
        // non-images end in .mp4.
        final String suffix = isImage() ? ".jpg" : ".mp4";
        return temp ? (FileUtils.getCacheDir("taken") + name + suffix) : CameraStorage.getStoragePath() + "/" + name + suffix;
    }

    public abstract boolean isImage();

    public boolean isBurst()
    {
        return false;
    }

    /**
     * 获得拍摄的实体
     */
    public ImageEntity getImageEntity()
    {
        return imageEntity;
    }

    /**
     * 是否拍完了
     */
    public boolean hasResult()
    {
        // PhotoCapture overrides this with its saved flag, because its getImageEntity returns the
        // source entity even before a save.
        return getImageEntity() != null;
    }

    // 是否正在拍摄
    public boolean isTaking()
    {
        return taking;
    }

    // 开始拍摄
    public void start()
    {
        if (DebugFlags.enabled)
        {
            Log.e("BaseTaken", "start");
        }
        // A start during a running capture is ignored; ContinuousCapture also counts an unfinished
        // burst as running.
        if (isTaking())
        {
            return;
        }

        synchronized (lock)
        {
            // taking is set first so the next frame reaching onFrame goes to takeFrame, and the
            // result is cleared so hasResult is false until the new capture stores one.
            taking = true;
            imageEntity = null;
            prepare();
            notifyStarted();
        }
    }

    public void setOrientation(int orientation)
    {
        this.orientation = orientation;
    }

    public final void onFrame(int textureId, float[] textureMatrix, float[] vertexMatrix, int texWidth, int texHeight)
    {
        // Frames that arrive while taking is false are dropped without reaching the subclass.
        if (taking)
        {
            takeFrame(textureId, textureMatrix, vertexMatrix, texWidth, texHeight);
        }
    }

    // 抽象方法，由子类处理拍摄中的帧
    protected abstract void takeFrame(int textureId, float[] textureMatrix, float[] vertexMatrix, int texWidth, int texHeight);

    protected void prepare()
    {

    }

    public void stop()
    {
        if (DebugFlags.enabled)
        {
            Log.e("BaseTaken", "stop");
        }

        // Calling stop on an idle capture does nothing, so notifyEnded is not posted a second time
        // through this path.
        if (!isTaking())
        {
            return;
        }

        synchronized (lock)
        {
            taking = false;
            releaseResources();
            notifyEnded();
        }
    }

    protected void releaseResources()
    {
    }

    /**
     * The value is posted unchanged; ContinuousCapture packs a total and an index into it.
     */
    protected final void postProgress(final long percent)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.onTakeProgress(BaseCapture.this, percent);
                }
            }
        });
    }

    protected void notifyStarted()
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The flag is set on the main thread before the listener runs, and notifyEnded
                // clears it the same way.
                FuDataHelper.getInstance().setTaking(true);
                if (listener != null)
                {
                    listener.onTakeStarted(BaseCapture.this);
                }
            }
        });
    }

    /**
     * final, whereas notifyStarted can be overridden (ContinuousCapture adds a progress post to
     * it).
     */
    protected final void notifyEnded()
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                FuDataHelper.getInstance().setTaking(false);
                if (listener != null)
                {
                    listener.onTakeEnded(BaseCapture.this);
                }
            }
        });
    }

    public void setBitmap(Bitmap bitmap)
    {
        this.overlayBitmap = bitmap;
    }

    public void setLocation(Location location, String address)
    {
        // With location_photo off, both fields are cleared, so a location given earlier is not
        // kept for later captures.
        if (FuDataPreferences.getInstance().getBoolean("location_photo", false))
        {
            this.location = location;
            this.locationName = address;
        }
        else
        {
            this.locationName = null;
            this.location = null;
        }
    }

    public void setListener(CaptureListener listener)
    {
        this.listener = listener;
    }

    public void setMirror(boolean mirror)
    {
        this.mirror = mirror;
    }
}

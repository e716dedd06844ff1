/*
 * Turns a captured GL frame into a saved JPEG photo. prepare must run first: it records startTime
 * and plays the shutter sound. takeFrame then hands the texture to TextureCapture, whose callback
 * runs onPhotoCaptured; that saves through saveBitmap, stores the entity and calls notifyEnded.
 * saveBitmap uses stampJpeg to draw optional location and date lines and an optional overlay, adds
 * device make and model EXIF tags, and writes the file. When auto save is on, it also copies the
 * file to a second path and registers it with the media store and the image repository.
 */
package com.tormero.camera.activity.camera.capture;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.lb.library.ActivityTracker;
import com.lb.library.DebugFlags;
import com.lb.library.DensityUtils;
import com.lb.library.VersionUtil;
import com.tormero.camera.model.storage.CameraStorage;
import com.tormero.camera.model.storage.exif.DataWriter;
import com.tormero.camera.model.storage.exif.ExifTag;
import com.tormero.camera.utils.FuDataPreferences;
import com.tormero.camera.utils.MediaUtils;
import com.tormero.event.MainThreadBus;
import com.tormero.face.camera.PhotoCaptureListener;
import com.tormero.face.util.BitmapUtils;
import com.tormero.face.util.SoundPlayer;
import com.tormero.file.media2.MediaManager;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.image2.ImageRef;
import com.tormero.gallery.util.FileUtils;
import com.tormero.language.LanguageHelper;

import java.io.ByteArrayOutputStream;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PhotoSaver extends BaseCapture {
  /**
   * Capture time in epoch milliseconds; it names the file and fills datetaken.
   */
  protected long startTime;

  /**
   * Adds one date/time line when photo_date_stamp is on. date_format_2 picks the date part: 0
   * follows the system medium format, 1 to 3 are fixed orders, and any other value adds nothing.
   * time_format_2 picks the time part the same way. Both parts form one SimpleDateFormat pattern
   * in the current app locale.
   */
  private void addDateStamp(List<String> list) {
    FuDataPreferences preferences = FuDataPreferences.getInstance();
    if (!preferences.getBoolean("photo_date_stamp", false)) {
      return;
    }
    Application context = ActivityTracker.getInstance().getApplication();
    StringBuilder pattern = new StringBuilder();
    int dateFormatIndex = FuDataPreferences.getInstance().getInt("date_format_2", 0);
    if (dateFormatIndex == 0) {
      DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
      if (dateFormat instanceof SimpleDateFormat) {
        pattern.append(((SimpleDateFormat) dateFormat).toPattern());
      } else {
        pattern.append("yyyy/MM/dd");
      }
      pattern.append(" ");
    } else if (dateFormatIndex == 1) {
      pattern.append("yyyy/MM/dd").append(" ");
    } else if (dateFormatIndex == 2) {
      pattern.append("dd/MM/yyyy").append(" ");
    } else if (dateFormatIndex == 3) {
      pattern.append("MM/dd/yyyy").append(" ");
    }
    dateFormatIndex = preferences.getInt("time_format_2", 0);
    if (dateFormatIndex == 0) {
      DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(context);
      if (dateFormat instanceof SimpleDateFormat) {
        String timePattern = ((SimpleDateFormat) dateFormat).toPattern();
        // Seconds are inserted after the minutes, and a trailing AM/PM marker is moved behind
        // them: "h:mm a" is cut to "h:mm" and becomes "h:mm:ss a", while "HH:mm" becomes
        // "HH:mm:ss".
        if (timePattern.contains(":")) {
          String secondPattern;
          if (timePattern.endsWith("a")) {
            timePattern = timePattern.substring(0, timePattern.length() - 1).trim();
            secondPattern = ":ss a";
          } else {
            secondPattern = ":ss";
          }
          timePattern = timePattern.concat(secondPattern);
        }
        pattern.append(timePattern);
      } else {
        pattern.append("HH:mm:ss");
      }
    } else if (dateFormatIndex == 1) {
      pattern.append("hh:mm:ss a");
    } else if (dateFormatIndex == 2) {
      pattern.append("HH:mm:ss");
    }
    // If both preferences are out of range the pattern stays empty and no line is added.
    if (pattern.length() > 0) {
      String date =
          new SimpleDateFormat(pattern.toString(), LanguageHelper.getCurrentLocale())
              .format(new Date(System.currentTimeMillis()));
      list.add(date);
    }
  }

  /**
   * Adds location lines when location_stamp is on and a location exists. Format 0 adds one line:
   * the place name, or decimal coordinates when there is no name. Format 1 adds the name, if any,
   * then decimal coordinates. Format 2 adds the name, then coordinates converted by
   * MediaUtils.toDmsString. Any other value adds nothing.
   */
  private void addLocationStamp(List<String> list) {
    FuDataPreferences preferences = FuDataPreferences.getInstance();
    if (!preferences.getBoolean("location_stamp", false)) {
      return;
    }
    if (location == null) {
      return;
    }
    int locationFormatType = preferences.getInt("location_format", 0);
    String location;
    if (locationFormatType == 0) {
      if (!TextUtils.isEmpty(locationName)) {
        location = locationName;
      } else {
        location =
            PhotoSaver.this.location.getLatitude() + ", " + PhotoSaver.this.location.getLongitude();
      }
    } else if (locationFormatType == 1) {
      if (!TextUtils.isEmpty(locationName)) {
        list.add(locationName);
      }
      location =
          PhotoSaver.this.location.getLatitude() + ", " + PhotoSaver.this.location.getLongitude();
    } else if (locationFormatType == 2) {
      if (!TextUtils.isEmpty(locationName)) {
        list.add(locationName);
      }
      location =
          MediaUtils.toDmsString(PhotoSaver.this.location.getLatitude())
              + ", "
              + MediaUtils.toDmsString(PhotoSaver.this.location.getLongitude());
    } else {
      return;
    }
    list.add(location);
  }

  /**
   * With directCallback set in takeFrame, this runs on the background thread that converted the
   * pixels, so encoding and file writing stay off the GL thread.
   */
  private void onPhotoCaptured(Bitmap bitmap) {
    ImageEntity entity = saveBitmap(bitmap, startTime);
    imageEntity = entity;
    notifyEnded();
  }

  /**
   * Returns the saved entity, or null when the copy fails or anything throws (Errors included).
   * The bitmap is released once it is encoded, so callers must not touch it afterwards.
   */
  protected ImageEntity saveBitmap(Bitmap bitmap, long time) {
    try {
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      String fileName = buildFileName(time);
      // The JPEG is first written to buildPath(fileName, true); under auto save it is then copied
      // to buildPath(fileName, false), and that copy becomes the recorded path.
      String filepath = buildPath(fileName, true);
      // Width and height are read before this point because the bitmap is released right after
      // encoding.
      byte[] data = stampJpeg(bitmap);
      BitmapUtils.release(bitmap);
      if (DebugFlags.enabled) {
        Log.e("PhotoTaken", "saveBitmap: finalBmp width:" + width + " height:" + height);
        Log.e("PhotoTaken", "saveBitmap: filepath: " + filepath);
      }
      DataWriter writer = new DataWriter();
      // The EXIF is parsed from the freshly encoded bytes so make and model can be set before
      // writeJpeg; a tag that comes back null is skipped.
      writer.readExif(data);
      ExifTag tagModel = writer.buildTag(DataWriter.TAG_MODEL, Build.MODEL);
      ExifTag tagManufacturer = writer.buildTag(DataWriter.TAG_MAKE, Build.MANUFACTURER);
      if (tagModel != null) {
        writer.setTag(tagModel);
      }
      if (tagManufacturer != null) {
        writer.setTag(tagManufacturer);
      }
      CameraStorage.writeJpeg(filepath, data, writer);
      String filename;
      boolean autoSave = isAutoSave();
      if (autoSave) {
        filename = buildPath(fileName, false);
        if (!CameraStorage.copyFile(filepath, filename, false)) {
          return null;
        }
        filepath = filename;
      }
      ImageEntity imageEntity = FileUtils.createImageEntity(filepath, 1, width, height, 0L);
      if (location != null) {
        imageEntity.setLatitude(location.getLatitude());
        imageEntity.setLongitude(location.getLongitude());
      }
      if (locationName != null) {
        imageEntity.setAddress(locationName);
      }
      if (DebugFlags.enabled) {
        Log.e("PhotoTaken", "imageEntity: " + imageEntity);
      }
      if (autoSave) {
        Application application = ActivityTracker.getInstance().getApplication();
        // From Android 11 the id comes from MediaManager and a media scan is requested. Earlier
        // versions insert a row into the external images table themselves and take the id from the
        // returned URI, leaving the id unset if the insert returns null.
        if (VersionUtil.isAndroid11OrLater()) {
          imageEntity.setId(MediaManager.getMediaId(application, filepath));
          MediaScannerConnection.scanFile(ActivityTracker.getInstance().getApplication(), new String[] {filepath}, null, null);
        } else {
          ContentValues values = new ContentValues(7);
          values.put("title", fileName);
          values.put("_display_name", fileName);
          // Stored as capture time plus one, so a startTime of 1000 ms is recorded as 1001.
          values.put("datetaken", time + 1L);
          values.put("mime_type", "image/jpeg");
          values.put("_data", filepath);
          values.put("width", width);
          values.put("height", height);
          Uri uri = application.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
          if (uri != null) {
            imageEntity.setId(ContentUris.parseId(uri));
          }
        }
        // The repository receives a one-element list, and ImageRef.ofIndex(0) is posted on the
        // main-thread bus after the entity is in place.
        List<ImageEntity> list = new ArrayList<>(1);
        list.add(imageEntity);
        ImageRepository.getInstance().addImages(list, false, false);
        MainThreadBus.getInstance().post(ImageRef.ofIndex(0));
      }
      return imageEntity;
    } catch (Error | Exception e) {
      DebugFlags.logError("PhotoTaken", e);
      return null;
    }
  }

  protected String buildFileName(long time) {
    // Produces IMG_ followed by eight date digits, an underscore and six time digits in the
    // default locale; two captures within the same second get the same name.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
    return simpleDateFormat.format(new Date(time));
  }

  public boolean isAutoSave() {
    // Auto save counts as on when the preference was never written.
    return FuDataPreferences.getInstance().getBoolean("auto_save", true);
  }

  @Override
  public void takeFrame(int textureId, float[] mTexMatrix, float[] mMvpMatrix, int width, int height) {
    // The frame is mirrored only when mirror is set and front_mirror, which defaults to on, is
    // off. directCallback makes the listener run on the conversion thread rather than being posted
    // to the main thread.
    TextureCapture.CaptureRequest controller =
        new TextureCapture.CaptureRequest()
            .setTextureId(textureId)
            .setTextureCoords(mTexMatrix)
            .setVertexCoords(mMvpMatrix)
            .setWidth(width)
            .setHeight(height)
            .setFlipHorizontal(mirror && !FuDataPreferences.getInstance().getBoolean("front_mirror", true))
            .setDirectCallback(true)
            .setCallback(
                new PhotoCaptureListener() {
                  @Override
                  public void onBitmapTaken(Bitmap bitmap) {
                    onPhotoCaptured(bitmap);
                  }
                });
    TextureCapture.captureFrame(controller);
    // taking is cleared under lock as soon as the readback is issued, while the bitmap may still
    // be converting on the background thread.
    if (taking) {
      synchronized (lock) {
        taking = false;
      }
    }
  }

  /**
   * Draws the stamps onto the bitmap in place, so the bitmap must be mutable, and returns it as
   * JPEG at quality 100. Sizes scale with the shorter side. For 1080x1920, text is 33.75, the
   * margin 45 and the line gap 22.5. The lowest line is centred 61.875 above the bottom,
   * right-aligned 45 from the edge, and each earlier line sits 56.25 higher.
   */
  public byte[] stampJpeg(Bitmap bitmap) {
    final List<String> list = new ArrayList<>();
    // Location lines are collected before the date line, so after drawing from the last entry
    // upward the date ends up lowest.
    addLocationStamp(list);
    addDateStamp(list);
    if (!list.isEmpty() || overlayBitmap != null) {
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      int w = bitmap.getWidth();
      int h = bitmap.getHeight();
      int min = Math.min(w, h);
      float textSize = min / 32.0f;
      float transY = min / 24.0f;
      float spaceY = transY / 2f;
      paint.setColor(Color.WHITE);
      paint.setTextSize(textSize);
      paint.setTextAlign(Paint.Align.RIGHT);
      Canvas canvas = new Canvas(bitmap);
      float x = w - transY;
      float y = h - transY - textSize / 2f;
      // Stamp lines are drawn bottom-up from the lower right corner
      for (int i = list.size() - 1; i >= 0; i--) {
        canvas.drawText(list.get(i), x, DensityUtils.getTextBaseline(paint, y), paint);
        y -= textSize + spaceY;
      }
      if (overlayBitmap != null) {
        Matrix matrix = new Matrix();
        int bmpHeight = overlayBitmap.getHeight();
        int bmpWidth = overlayBitmap.getWidth();
        // The overlay is centred and then scaled about the canvas centre to exactly w by h,
        // stretching it to cover the whole photo. A 540x960 overlay on a 1080x1920 photo is
        // translated by (270, 480) and scaled by 2 on both axes, so its corner lands at (0, 0).
        matrix.setTranslate((canvas.getWidth() - bmpWidth) / 2f, (canvas.getHeight() - bmpHeight) / 2f);
        matrix.postScale(w / (float) bmpWidth, h / (float) bmpHeight, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        canvas.drawBitmap(overlayBitmap, matrix, paint);
      }
    }
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG,  100, bos);
    return bos.toByteArray();
  }

  @Override
  public boolean isImage() {
    return true;
  }

  @Override
  protected void prepare() {
    startTime = System.currentTimeMillis();
    SoundPlayer.getInstance().playShutter();
  }
}

/*
 * A watermark text view that shows either a location name or a live date or time. It can shrink
 * its font to fit a width or height limit and can be turned vertical. The setters setFormat,
 * setLocationType, setPattern, autoSize and setVertical configure it. setPattern starts a
 * self-reposting runnable that calls updateText every second, minute or hour. While attached with
 * a location type, it listens on the main-thread bus for WatermarkPlaceholder events and reruns
 * setLocation. Each text change passes through onTextChanged, where auto-sizing picks a size.
 * Detaching stops the timers and removes the bus registration.
 */
package com.tormero.camera.watermarks;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatTextView;

import com.lb.library.DensityUtils;
import com.lb.library.dialog.CommenMaterialDialog;
import com.lb.library.permission.PermissionHelper;
import com.lb.library.permission.PermissionRequest;
import com.tormero.beautycam.R;
import com.tormero.camera.activity.ActivityFuCamera;
import com.tormero.camera.utils.FuDataPreferences;
import com.tormero.event.MainThreadBus;
import com.tormero.gallery.LocationHelper;
import com.tormero.language.LanguageHelper;
import com.tormero.photoeditor.utils.StorageUtils;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WatermarkTextView extends AppCompatTextView {
    /**
     * Keys compared against formatType; LOCATION_STR is checked only in setLocation.
     */
    private final String LOCATION_STR = "location";
    private final String DATE_STR = "date";
    private final String STRING_DATE_STR = "stringDate";

    private boolean isVertical;
    private String locationType, formatType, pattern;
    /**
     * Built on the first date update and kept, so a later setPattern changes the timer but not
     * this formatter's pattern.
     */
    private SimpleDateFormat simpleDateFormat;

    public WatermarkTextView(Context context) {
        super(context);
    }

    /**
     * Pixel limits set by autoSize. With both at 0 no sizing happens, and the width limit wins
     * when both are set.
     */
    private int maxWidth;
    private int maxHeight;
    private boolean autoSize;
    private boolean allCaps;
    private TextPaint paint;

    /**
     * Measures at the given size in sp. With only a height limit it returns line height including
     * leading, otherwise the text width. paint exists only after autoSize.
     */
    private float getLimit(int textSize, String string) {
        paint.setTextSize(DensityUtils.sp2px(getContext(), textSize));
        if (maxWidth <= 0 && maxHeight > 0) {
            Paint.FontMetrics metric = paint.getFontMetrics();
            return metric.bottom - metric.top + metric.leading;
        } else {
            return paint.measureText(string);
        }
    }

    /**
     * Everything after the first comma must be an integer in dp, or parseInt throws. A string
     * containing "h" anywhere sets the height limit; otherwise it sets the width limit. Example:
     * "h,20" at density 2 gives maxHeight 40. The measuring paint is copied from the current
     * paint, and sizing applies only to text set after this call.
     */
    public void autoSize(String argsString) {
        final String sizeStr = argsString.substring(argsString.indexOf(',') + 1);
        final int size = DensityUtils.dp2px(getContext(), Integer.parseInt(sizeStr));
        if (argsString.contains("h")) {
            maxHeight = size;
        } else {
            maxWidth = size;
        }
        autoSize = true;
        paint = new TextPaint(getPaint());

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registers only when a location type is already set, so setLocationType must come before
        // attaching.
        if (!TextUtils.isEmpty(locationType)) {
            MainThreadBus.getInstance().register(this);
        }
    }

    @Subscribe
    public void onDataChanged(WatermarkPlaceholder event) {
        setLocation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // All three runnables are removed because the one that was posted depends on the pattern.
        // Reattaching does not restart them; only setPattern starts a timer.
        removeCallbacks(mSecsRunnable);
        removeCallbacks(mMinuteRunnable);
        removeCallbacks(mHourRunnable);
        if (!TextUtils.isEmpty(locationType)) {
            // The try absorbs the bus error if this view is no longer registered when it detaches.
            try {
                MainThreadBus.getInstance().unregister(this);
            } catch (Exception igmore) {
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When vertical, the specs are swapped so the text is measured as if it were horizontal,
        // and the 90 degree rotation from setVertical then turns it.
        if (isVertical) {
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Tries sizes 8 to 63 sp and sets one below the first size whose measure reaches the
        // limit. Example: maxWidth 200 px, text 190 px at 20 sp and 201 px at 21 sp gives 20 sp.
        // If 8 sp already reaches it, the size becomes 7 sp. If no size reaches it, the font is
        // left unchanged.
        if (autoSize) {
            String content = text.toString();
            // The text is upper-cased so that it is measured as it is displayed under all-caps.
            if (allCaps) {
                content = content.toUpperCase();
            }
            if (maxWidth > 0) {
                for (int i = 8; i < 64; i++) {
                    if (getLimit(i, content) >= maxWidth) {
                        setTextSize(i - 1);
                        break;
                    }
                }
            } else if (maxHeight > 0) {
                for (int i = 8; i < 64; i++) {
                    if (getLimit(i, content) >= maxHeight) {
                        setTextSize(i - 1);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void setAllCaps(boolean allCaps) {
        super.setAllCaps(allCaps);
        // Recorded so that auto-sizing measures the upper-cased text.
        this.allCaps = allCaps;
    }

    public void setFormat(String format) {
        formatType = format;
    }

    /**
     * Without a location type, this does nothing unless the format is location, in which case it
     * shows a fixed notice. With a type, when no address is known and location permission is
     * missing, it asks for fine and coarse location through a dialog and returns without setting
     * text. Otherwise a saved edited location wins. If none is saved, type "0" gives the locality,
     * "1" the sub-locality, and any other type a fixed city name.
     */
    public void setLocation() {
        String locationText;
        Context context = getContext();

        if (TextUtils.isEmpty(locationType)) {
            if (!LOCATION_STR.equals(formatType)) {
                return;
            }
            locationText = "没有设置locationType";
        } else {
            if (TextUtils.isEmpty(LocationHelper.getInstance().getAddress()) &&
                    !LocationHelper.getInstance().hasLocationPermission(context)) {
                CommenMaterialDialog.DialogParams params = StorageUtils.createStyledDialogBuilder(context);

                params.message = context.getString(R.string.m_permissions_location_ask);
                // The context is cast to ActivityFuCamera, so this branch throws
                // ClassCastException inside any other host.
                PermissionHelper.requestPermissions(new PermissionRequest.Builder((ActivityFuCamera) context, 246,
                        "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
                        .setDialogParams(params).build());
                return;
            }

            locationText = FuDataPreferences.getInstance().getString("EDIT_LOCATION", null);

            if (TextUtils.isEmpty(locationText)) {
                if ("0".equals(locationType)) {
                    locationText = LocationHelper.getInstance().getLocality();
                } else if ("1".equals(locationType)) {
                    locationText = LocationHelper.getInstance().getSubLocality();
                } else {
                    locationText = "London";
                }
            }
        }

        setText(locationText);
    }

    public void setLocationType(String type) {
        this.locationType = type;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;

        // The text is not set here; the first update comes only after the delay. "ss" ticks each
        // second. "mm" first fires at the next minute boundary: at 12:34:50 that is 10 s away.
        // Otherwise the next hour is used: at 12:34:50 the delay is 60*(59-34)+(60-50) = 1510 s,
        // landing at 13:00:00.
        if (pattern.contains("ss")) {
            postDelayed(mSecsRunnable, 1000);
        } else if (pattern.contains("mm")) {
            int secs = Calendar.getInstance().get(Calendar.SECOND);

            postDelayed(mMinuteRunnable, 1000 * (60 - secs));
        } else {
            Calendar calendar = Calendar.getInstance();
            int minute = calendar.get(Calendar.MINUTE);
            int secs = calendar.get(Calendar.SECOND);

            postDelayed(mHourRunnable, 1000 * (60 * (59 - minute) + (60 - secs)));
        }
    }

    /**
     * Each runnable reposts itself on the view after updating, and keeps doing so until
     * onDetachedFromWindow removes it.
     */
    private final Runnable mSecsRunnable = new Runnable() {
        @Override
        public void run() {
            updateText(System.currentTimeMillis());

            postDelayed(this, 1000);
        }
    };

    private final Runnable mMinuteRunnable = new Runnable() {
        @Override
        public void run() {
            updateText(System.currentTimeMillis());

            postDelayed(this, 1000 * 60);
        }
    };

    private final Runnable mHourRunnable = new Runnable() {
        @Override
        public void run() {
            updateText(System.currentTimeMillis());

            postDelayed(this, 1000 * 60 * 60);
        }
    };

    public void setVertical(boolean vertical) {
        this.isVertical = vertical;
        // Pairs the 90 degree rotation with the spec swap in onMeasure.
        setRotation(vertical ? 90 : 0);
    }

    /**
     * arg is the current time in milliseconds, a Long, which SimpleDateFormat formats as a date.
     * For "stringDate" the pattern is a format string applied to arg. For any other format the
     * text stays unchanged. Both branches use the current app language's locale.
     */
    public void updateText(Object arg) {
        String text;
        Locale locale = LanguageHelper.getCurrentLocale();

        if (DATE_STR.equals(formatType)) {
            if (simpleDateFormat == null) {
                simpleDateFormat = new SimpleDateFormat(pattern, locale);
            }
            text = simpleDateFormat.format(arg);
        } else if (STRING_DATE_STR.equals(formatType)) {
            text = String.format(locale, pattern, arg);
        } else {
            return;
        }
        setText(text);
    }
}

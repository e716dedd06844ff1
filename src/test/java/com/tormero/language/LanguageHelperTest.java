/*
 * Robolectric test, run with German resources, that LanguageHelper's English provider switches
 * DialogCommon's title between German and English. The test hands the helper a German
 * configuration, installs a provider that reads the useEnglish field, and after each flip runs
 * pause, resume and the main looper before reading the title. The @After method removes the
 * provider and hands the helper an English configuration.
 */
package com.tormero.language;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.TextView;

import com.tormero.file.R;
import com.tormero.file.dialog.DialogCommon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class LanguageHelperTest {

    /**
     * A field rather than a local, because the provider lambda reads it anew on each call and
     * locals captured by a lambda cannot change.
     */
    private boolean useEnglish;

    @After
    public void clearProvider() {
        LanguageHelper.setUseEnglishProvider(null);
        // The helper keeps the system language for the process; later tests' screens would be rebuilt in German.
        Application app = RuntimeEnvironment.getApplication();
        // Copies the configuration so that the application's own object is left unchanged.
        Configuration english = new Configuration(app.getResources().getConfiguration());
        english.setLocale(Locale.US);
        LanguageHelper.onApplicationConfigurationChanged(app, english);
    }

    /**
     * Reads the dialog screen's title text as it is currently shown.
     */
    private static String title(ActivityController<DialogCommon> controller) {
        return ((TextView) controller.get().findViewById(R.id.bottom_overlay_title_tv)).getText().toString();
    }

    @Test
    public void forcingEnglishAndBackChangesTheShownStrings() {
        Application app = RuntimeEnvironment.getApplication();
        Configuration german = new Configuration(app.getResources().getConfiguration());
        german.setLocale(Locale.GERMAN);
        // The helper is told the system language is German, to match the de qualifier.
        LanguageHelper.onApplicationConfigurationChanged(app, german);
        LanguageHelper.setUseEnglishProvider(() -> useEnglish);

        ActivityController<DialogCommon> controller = Robolectric.buildActivity(DialogCommon.class).setup();
        assertEquals("Aufgabe angehalten", title(controller));

        useEnglish = true;
        // Pause and resume give the screen a chance to ask the provider again; idle then runs
        // whatever that posted to the main looper before the title is read.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Task paused", title(controller));

        useEnglish = false;
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Aufgabe angehalten", title(controller));
    }
}

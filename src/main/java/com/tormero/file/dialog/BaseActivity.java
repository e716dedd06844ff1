/*
 * Base for the library's activities that routes context creation and lifecycle events through
 * LanguageHelper, so screens follow its language settings.
 */
package com.tormero.file.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.tormero.language.LanguageHelper;

public class BaseActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageHelper.wrapContext(newBase));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called before super, whereas create and resume notify the helper after super.
        LanguageHelper.updateActivityConfiguration(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageHelper.onActivityCreated(this, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The helper is notified before super so it sees the activity before teardown completes.
        LanguageHelper.onActivityDestroyed(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LanguageHelper.onActivityResumed(this);
    }

}

/* Stand-in for the com.cody.supads about screen: shows the app's name and version. */
package com.cody.supads.activity;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        ApplicationInfo info = getApplicationInfo();
        String version = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = " " + packageInfo.versionName;
        } catch (Exception ignored) {
        }
        text.setText(info.loadLabel(getPackageManager()) + version);
        setContentView(text);
    }
}

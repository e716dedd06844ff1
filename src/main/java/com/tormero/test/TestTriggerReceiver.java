/*
 * Answers an incoming broadcast with a result broadcast that carries the serialized TestData from
 * TestManager, addressed to one fixed package.
 */
package com.tormero.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lb.library.DebugFlags;
import com.tormero.test.data.TestData;

import org.json.JSONException;

public class TestTriggerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DebugFlags.DEBUG) {
            Log.e("TestTriggerReceiver", "onReceive:" + intent.getAction());
        }
        // TEST_RESULT holds a fixed default message and is always sent. TEST_DATA is added only if
        // serialization succeeds, so on a JSONException the reply still goes out without it.
        Intent newIntent = new Intent("com.tormero.ad.ACTION_AUTO_TEST_RESULT");
        newIntent.putExtra("TEST_RESULT", "\u8bf7\u66f4\u65b0AppLauncher\u81f3\u6700\u65b0\u7248\u672c");
        try {
            TestData testData = TestManager.getInstance().getTestData();
            String data = testData.toJson().toString();
            if (DebugFlags.DEBUG) {
                Log.e("TestTriggerReceiver", "onSend:" + data.length());
            }
            newIntent.putExtra("TEST_DATA", data);
        } catch (JSONException e) {
            DebugFlags.logException(getClass().getSimpleName(), e);
        }
        newIntent.setPackage("example.autotest.apkluncher");
        context.sendBroadcast(newIntent);
    }
}

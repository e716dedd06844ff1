/*
 * Robolectric test that the test trigger receiver answers the auto-test broadcast. It sends the
 * trigger action, idles the main looper so that the receiver runs, and finds the result broadcast
 * among those recorded. It checks the target package and that the TEST_DATA extra holds
 * TestManager's test data as JSON.
 */
package com.tormero.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestTriggerReceiverTest {

    @Test
    public void triggerIsAnsweredWithTheTestDataJson() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast is only queued; the looper idle that follows delivers it to the receiver.
        app.sendBroadcast(new Intent("com.tormero.ad.ACTION_AUTO_TEST"));
        shadowOf(Looper.getMainLooper()).idle();

        Intent answer = null;
        // Scans every recorded broadcast and keeps the last one with the result action, so the
        // trigger itself is skipped.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.tormero.ad.ACTION_AUTO_TEST_RESULT".equals(intent.getAction())) {
                answer = intent;
            }
        }
        assertNotNull(answer);
        // The answer is addressed to one package, so only that receiver gets it.
        assertEquals("example.autotest.apkluncher", answer.getPackage());
        JSONObject data = new JSONObject(answer.getStringExtra("TEST_DATA"));
        // Both sides are written by the same JSONObject serialisation, so the key order matches
        // when the data is equal.
        assertEquals(TestManager.getInstance().getTestData().toJson().toString(), data.toString());
    }
}

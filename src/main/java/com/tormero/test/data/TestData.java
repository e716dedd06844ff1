/*
 * Aggregates up to six configuration sections and serializes them into one JSON object, with one
 * nested object per section. Five sections start null, and TestManager creates and sets each one
 * the first time it sees the matching config. The other-settings section is created along with
 * this object. toJson includes only the sections that exist, so the report shows which configs
 * were registered.
 */
package com.tormero.test.data;

import org.json.JSONException;
import org.json.JSONObject;

public class TestData {

    private TestAdvConfigure testAdvConfigure;

    private TestAppWallConfigure testAppWallConfigure;

    private TestEnterAdConfigure testEnterAdConfigure;

    private TestExitAdConfigure testExitAdConfigure;

    private TestFeatureAdConfigure testFeatureAdConfigure;

    /**
     * Created eagerly and never reassigned, so callers can use getTestOtherConfigure without a
     * null check.
     */
    private TestOtherConfigure testOtherConfigure = new TestOtherConfigure();

    /**
     * Each present section contributes its own toJson under an "m"-prefixed key. A JSONException
     * from any section propagates, and no partial object is returned.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // A null section is skipped entirely rather than written as null, so a consumer must treat
        // a missing key as a section that was not registered.
        if (testAdvConfigure != null)
            jsonObject.put("mTestAdvConfigure", testAdvConfigure.toJson());

        if (testAppWallConfigure != null)
            jsonObject.put("mTestAppWallConfigure", testAppWallConfigure.toJson());

        if (testEnterAdConfigure != null)
            jsonObject.put("mTestEnterAdConfigure", testEnterAdConfigure.toJson());

        if (testExitAdConfigure != null)
            jsonObject.put("mTestExitAdConfigure", testExitAdConfigure.toJson());

        if (testFeatureAdConfigure != null)
            jsonObject.put("mTestFeatureAdConfigure", testFeatureAdConfigure.toJson());

        // Always true, so mTestOtherConfigure appears in every report.
        if (testOtherConfigure != null)
            jsonObject.put("mTestOtherConfigure", testOtherConfigure.toJson());

        return jsonObject;
    }

    /**
     * Replaces the section outright, discarding anything the old object had loaded; TestManager
     * calls these setters only while the section is still null.
     */
    public void setTestAdvConfigure(TestAdvConfigure testAdvConfigure) {
        this.testAdvConfigure = testAdvConfigure;
    }

    public void setTestAppWallConfigure(TestAppWallConfigure testAppWallConfigure) {
        this.testAppWallConfigure = testAppWallConfigure;
    }

    public void setTestEnterAdConfigure(TestEnterAdConfigure testEnterAdConfigure) {
        this.testEnterAdConfigure = testEnterAdConfigure;
    }

    public void setTestExitAdConfigure(TestExitAdConfigure testExitAdConfigure) {
        this.testExitAdConfigure = testExitAdConfigure;
    }

    public void setTestFeatureAdConfigure(TestFeatureAdConfigure testFeatureAdConfigure) {
        this.testFeatureAdConfigure = testFeatureAdConfigure;
    }

    public TestAdvConfigure getTestAdvConfigure() {
        return testAdvConfigure;
    }

    public TestAppWallConfigure getTestAppWallConfigure() {
        return testAppWallConfigure;
    }

    public TestEnterAdConfigure getTestEnterAdConfigure() {
        return testEnterAdConfigure;
    }

    public TestExitAdConfigure getTestExitAdConfigure() {
        return testExitAdConfigure;
    }

    public TestFeatureAdConfigure getTestFeatureAdConfigure() {
        return testFeatureAdConfigure;
    }

    public TestOtherConfigure getTestOtherConfigure() {
        return testOtherConfigure;
    }

    @Override
    public String toString() {
        return "TestData{" +
                "mTestAdvConfigure=" + testAdvConfigure +
                ", mTestAppWallConfigure=" + testAppWallConfigure +
                ", mTestEnterAdConfigure=" + testEnterAdConfigure +
                ", mTestExitAdConfigure=" + testExitAdConfigure +
                ", mTestFeatureAdConfigure=" + testFeatureAdConfigure +
                ", mTestOtherConfigure=" + testOtherConfigure +
                '}';
    }
}

/*
 * Keeps an on/off flag in a named SharedPreferences file. Each click reads the stored flag, writes
 * its inverse, updates the summary and select box, and notifies the row. The summary text is
 * picked from the on and off strings according to the current state.
 */
package com.tormero.camera.model.ui.preference;

import android.content.SharedPreferences;

import com.lb.library.DebugFlags;

/**
 * 开关类配置项
 */
public class SwitchPreference extends Preference
{
    /** 开启时的描述 */
    private String onSummary;

    /** 关闭时的描述 */
    private String offSummary;

    private String key;

    /** 配置文件名 */
    private String prefsName;

    /** 默认值 */
    private boolean defaultValue;

    public SwitchPreference(PreferenceItemView view, String prefsName, String key, String onSummary,
            String offSummary, boolean defaultValue)
    {
        super(view);

        this.prefsName = prefsName;
        this.key = key;
        this.onSummary = onSummary;
        this.offSummary = offSummary;
        this.defaultValue = defaultValue;
    }

    /**
     * Each state text falls back to the other, so a single given string shows in both states. With
     * neither string, the summary is null and gets hidden.
     */
    private String getOffSummary()
    {
        return offSummary != null ? offSummary : onSummary;
    }

    private String getOnSummary()
    {
        return onSummary != null ? onSummary : offSummary;
    }

    private String summaryFor(boolean value)
    {
        return value ? getOnSummary() : getOffSummary();
    }

    /**
     * Returns the default when the key is missing or the read throws, for example when the key
     * holds a value that is not a boolean.
     */
    private boolean readState()
    {
        SharedPreferences sp = view.getContext().getSharedPreferences(prefsName, 0);
        if (sp != null)
        {
            try
            {
                return sp.getBoolean(key, defaultValue);
            }
            catch (Exception e)
            {
                DebugFlags.log("SwitchPreference", e);
            }
        }
        return defaultValue;
    }

    @Override
    public void setValue(Object value)
    {
        if (value instanceof Boolean)
        {
            boolean state = (Boolean) value;
            SharedPreferences sp = view.getContext().getSharedPreferences(prefsName, 0);
            if (sp != null)
            {
                sp.edit().putBoolean(key, state).apply();
            }
            setSummary(summaryFor(state));
            // The select box is also updated directly here, so the toggle shows the new state
            // right after a click or reset.
            view.getSelectBox().setSelected(state);
        }
    }

    @Override
    public boolean isOn()
    {
        return readState();
    }

    @Override
    public void onClick()
    {
        boolean state = !readState();
        setValue(state);

        // Sent to the row's listener as a Boolean, after the value has been saved.
        view.notifyPreferenceChanged(state);
    }

    @Override
    public String getSummary()
    {
        boolean state = readState();
        return summaryFor(state);
    }

    @Override
    public void reset()
    {
        setValue(defaultValue);
    }
}

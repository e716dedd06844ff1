/*
 * Row behaviour with no stored value: it only supplies a fixed summary, and falls back to the
 * second text when the first is null.
 */
package com.tormero.camera.model.ui.preference;

/**
 * 配置项只有描述
 */
public class SummaryPreference extends Preference
{
    /** 首选的描述 */
    private String summary;

    /** 备选的描述，当上面为空时使用 */
    private String fallback;

    public SummaryPreference(PreferenceItemView view, String summary, String fallback)
    {
        super(view);
        this.summary = summary;
        this.fallback = fallback;
    }

    @Override
    public String getSummary()
    {
        return summary != null ? summary : fallback;
    }
}

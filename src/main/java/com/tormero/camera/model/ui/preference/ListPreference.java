/*
 * Stores one choice from a fixed list of strings as an int index in a named SharedPreferences file
 * and shows the chosen string as the row's summary. A click opens a list dialog with the stored
 * index preselected. Picking a different entry writes the new index through setValue, which also
 * refreshes the summary, and then reports the index to the row's listener. Every read and write
 * goes straight to the store; nothing is cached between calls.
 */
package com.tormero.camera.model.ui.preference;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.lb.library.DebugFlags;
import com.lb.library.dialog.CommenMaterialListDialog;
import com.tormero.beautycam.R;
import com.tormero.camera.utils.DialogStyles;

import java.util.Arrays;

/**
 * 列表选择配置项
 */
public class ListPreference extends Preference
{
    /** 此配置项标题 */
    private String title;

    /** 可选的配置项 */
    private String entries[];

    /**
     * SharedPreferences key under which the chosen index is kept as an int.
     */
    private String key;

    /** 配置文件名 */
    private String prefsName;

    public ListPreference(PreferenceItemView view, String prefsName, String key, String[] entries)
    {
        super(view);
        this.prefsName = prefsName;
        this.key = key;
        this.entries = entries;
    }

    /**
     * Returns the stored index, or 0 when the key is absent or the read throws, for example
     * because the key holds a value that is not an int.
     */
    private int readIndex()
    {
        SharedPreferences sp = view.getContext().getSharedPreferences(prefsName, 0);
        if (sp != null)
        {
            try
            {
                return sp.getInt(key, 0);
            }
            catch (Exception e)
            {
                DebugFlags.log("ListPreference", e);
            }
        }
        return 0;
    }

    @Override
    public void setValue(Object value)
    {
        if (value instanceof Integer)
        {
            int index = (Integer) value;
            // Wraps the index into the entry range: with 5 entries, 7 becomes 2, so the summary
            // lookup below stays in bounds.
            index = index % entries.length;

            SharedPreferences sp = view.getContext().getSharedPreferences(prefsName, 0);
            if (sp != null)
            {
                sp.edit().putInt(key, index).apply();
            }
            setSummary(entries[index]);
        }
    }

    @Override
    public void setTitle(String title)
    {
        // Kept here because the dialog built in onClick needs the title text.
        this.title = title;
        super.setTitle(title);
    }

    @Override
    public void onClick()
    {
        CommenMaterialListDialog.ListParams listParams = DialogStyles
                .createMaterialListDialog(view.getContext());
        listParams.title = title;
        listParams.items = Arrays.asList(entries);
        listParams.itemSingleLine = false;
        listParams.selectedPosition = readIndex();
        listParams.onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // Tapping the entry that is already stored does nothing here. Only a different
                // entry closes the dialogs, saves the index and notifies the row.
                if (position != readIndex())
                {
                    CommenMaterialListDialog.dismissAll();
                    setValue(position);

                    view.notifyPreferenceChanged(position);
                }
            }
        };
        listParams.negativeText = view.getResources().getString(R.string.cancel);
        // The context is cast to Activity, so the row must be created with an Activity context.
        CommenMaterialListDialog.showCommenListDialog((Activity) view.getContext(), listParams);
    }

    @Override
    public String getSummary()
    {
        int index = readIndex();
        // A stored index beyond the list, such as 4 with 3 entries, is shown as entry 1 instead of
        // failing.
        index = index % entries.length;
        return entries[index];
    }

    @Override
    public void reset()
    {
        setValue(0);
    }
}

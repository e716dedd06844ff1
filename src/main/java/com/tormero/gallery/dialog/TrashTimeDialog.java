/*
 * Lists the trash retention periods in days, where 0 means items are deleted at once. The row
 * matching AppConfig.trashTime is checked. A pick sends the day count to the listener, which
 * stores it, since this class writes no setting itself.
 */
package com.tormero.gallery.dialog;

import android.content.Context;

import com.tormero.beautycam.R;
import com.tormero.gallery.util.AppConfig;

/**
 * Chooses how many days deleted items stay in the trash (0: deleted at once). The listener stores
 * the choice.
 */
public class TrashTimeDialog extends ChoiceDialog {

    public interface OnTrashTimeSelectedListener {
        void onTrashTimeSelected(int time);
    }

    /**
     * Row i maps to DAYS[i]; the first entry, 0, is the immediate option.
     */
    private static final int[] DAYS = {0, 1, 7, 15, 30, 60};

    private final OnTrashTimeSelectedListener listener;

    public TrashTimeDialog(Context context, OnTrashTimeSelectedListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected String getTitle() {
        return mContext.getString(R.string.gallery_trash_time);
    }

    @Override
    protected String[] getChoices() {
        String[] choices = new String[DAYS.length];
        for (int i = 0; i < DAYS.length; i++) {
            // Labels work in three cases: 0 gets its own string, 1 gets the singular format, and
            // larger values get the plural format. For example, 7 becomes the plural string with
            // "7" filled in.
            choices[i] = DAYS[i] == 0 ? mContext.getString(R.string.trash_time_immediately)
                    : mContext.getString(DAYS[i] < 2 ? R.string.setting_trash_time_value : R.string.setting_trash_times_value,
                    String.valueOf(DAYS[i]));
        }
        return choices;
    }

    @Override
    protected int getCheckedIndex() {
        for (int i = 0; i < DAYS.length; i++) {
            if (DAYS[i] == AppConfig.trashTime) {
                return i;
            }
        }
        // If AppConfig.trashTime holds a value outside DAYS, such as 3, no row is checked.
        return -1;
    }

    @Override
    protected void onChoice(int index, String title) {
        // Passes the day count, e.g. 30 for the row at index 4, not the row index.
        listener.onTrashTimeSelected(DAYS[index]);
    }
}

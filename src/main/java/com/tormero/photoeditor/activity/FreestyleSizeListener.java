/*
 * Reapplies the activity's last aspect ratio after a size change, posting the work so that fresh
 * measurements are read.
 */
package com.tormero.photoeditor.activity;

import com.lb.library.listener.SizeChangedListener;

class FreestyleSizeListener implements SizeChangedListener
{
    final FreestyleActivity activity;
    FreestyleSizeListener(FreestyleActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSizeChanged(int w, int h)
    {
        activity.freestyleSpaceView.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Does nothing until the activity has set its first ratio.
                if (activity.currentRatio != null)
                {
                    activity.setRatio(activity.currentRatio);
                }
            }
        });
    }
}

/*
 * Click handler that records action 2, then closes the dialog, calls the activity's close
 * callback, and finally finishes the activity.
 */
package jp.co.dorlero.android.fluct.jar;

import android.view.View;

import jp.co.dorlero.android.fluct.jar.tracking.ActionTracker;

class DialogCloseListener implements View.OnClickListener {
    final DialogActivity activity;

    DialogCloseListener(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ActionTracker.record(2);

        activity.closeDialog();
        activity.onClose();

        // Finishing comes last so that closeDialog and onClose still run against a live activity.
        activity.finish();
    }
}

/*
 * Runnable that cancels the owner's timer and stops its loader, nulling each field afterwards, so
 * a second run does nothing.
 */
package jp.co.dorlero.android.fluct.jar;

import jp.co.dorlero.android.fluct.jar.util.DebugLog;

class StopRunnable implements Runnable {
    final AdView owner;

    StopRunnable(AdView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.state.timer != null) {
            owner.state.timer.cancel();
            owner.state.timer = null;
        }
        if (owner.state.loader != null) {
            DebugLog.info("AD", "Stop");
            owner.state.loader.stop();
            owner.state.loader = null;
        }
    }
}

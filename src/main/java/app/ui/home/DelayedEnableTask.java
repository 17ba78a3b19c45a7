/*
 * Runs on its own thread: an uninterruptible two-second sleep, then, if the fragment still has an
 * activity, EnableStartRunnable enables Start on the UI thread.
 */
package app.ui.home;

import android.app.Activity;
import android.os.SystemClock;

public final
class DelayedEnableTask implements Runnable {

    public final HomeFragment fragment;

    public final void run() {
        SystemClock.sleep(2000);
        Activity activity = this.fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new EnableStartRunnable(fragment));
        }

    }

    //------------------------------------------------------------------------------------------------------------------

    public
    DelayedEnableTask(HomeFragment fragment) {
        this.fragment = fragment;
    }
}

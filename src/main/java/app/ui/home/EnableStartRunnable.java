/*
 * Enables the fragment's Start button; DelayedEnableTask posts it to the UI thread, where view
 * changes must run.
 */
package app.ui.home;

public final
class EnableStartRunnable implements Runnable {

    public final HomeFragment fragment;

    public final void run() {
        this.fragment.startButton.setEnabled(true);
    }

    public EnableStartRunnable(HomeFragment fragment) {
        this.fragment = fragment;
    }
}

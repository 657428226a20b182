/*
 * A fragment base that, while auto-refresh is on, calls refresh() on the UI thread once per period
 * between onResume and onPause. startTimer builds a TimerTask that posts refresh() to the
 * activity's UI thread and schedules it on a new Timer. stopTimer cancels and purges that timer.
 * Subclasses override refresh() and can turn auto-refresh off with setAutoRefresh before onResume
 * runs.
 */
package d.util.refresh;

import android.util.Log;

import androidx.fragment.app.Fragment;

import java.util.Timer;
import java.util.TimerTask;

public class AutoRefreshFragment extends Fragment {
    private static final String tag = AutoRefreshFragment.class.getSimpleName();
    Timer timer;
    TimerTask timerTask;
    /**
     * Used as both the first delay and the repeat interval, so the first refresh comes 1000 ms
     * after startTimer and then every 1000 ms.
     */
    int periodMs = 1000; // msec
    boolean autoRefresh = true;

    @Override
    public void onPause() {
        super.onPause();
        // Paired with startTimer() in onResume(), so the timer only runs between the two calls.
        if (autoRefresh) stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (autoRefresh) startTimer();
    }

    /**
     * Only read in onPause and onResume, so a change takes effect at the next of those calls.
     */
    public void setAutoRefresh(boolean status) {
        autoRefresh = status;
    }

    public void refresh() {
        Log.i(tag, "refresh");
    }

    public void startTimer() {
        try {
            timerTask = new TimerTask() { // every N ms
                @Override
                public void run() {
                    // Timer threads must not touch views, so each tick posts the work to the UI
                    // thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() { // refresh on the UI thread
                            refresh();
                        }
                    });
                }
            };

            timer = new Timer();
            timer.schedule(timerTask, periodMs, periodMs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopTimer() {
        if (timer != null) {
            try {
                timer.cancel();
                timer.purge();
            } catch (IllegalArgumentException e) {
            }
        }
    }

}

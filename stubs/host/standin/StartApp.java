package standin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hu.welvirel.onlineradioapplication.activity.MainActivity;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;

/**
 * The start: launches MainActivity under Robolectric with the backend stand-in running and prints
 * the texts on the screen. With -Dstation=N it then taps the N-th station, presses the cover button
 * and prints again.
 * Run as: mvn -q test -Dtest=StartApp [-Dstation=1]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        RadioBackend backend = Host.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        Host.settle(1500);
        System.out.println("== Station list ==");
        print(activity.findViewById(hu.welvirel.onlineradioapplication.R.id.radioList), "");
        String station = System.getProperty("station");
        if (station != null) {
            RecyclerView list = activity.findViewById(hu.welvirel.onlineradioapplication.R.id.radioList);
            list.findViewHolderForAdapterPosition(Integer.parseInt(station) - 1).itemView.performClick();
            Host.settle(1500);
            // The ad banner shows first; the cover button brings the song history carousel.
            activity.findViewById(hu.welvirel.onlineradioapplication.R.id.boritoButton).performClick();
            Host.settle(1500);
            System.out.println("== Player ==");
            print(activity.getPlayerFragment().getView(), "");
        }
        backend.stop();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + " ");
            }
        }
    }
}

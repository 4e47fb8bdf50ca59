/*
 * Drives the player's settings menu and the volume, alarm and timer screens it opens under
 * Robolectric, and checks each screen's effect on the platform service it reaches. Tests that need
 * playback first tap the first station, then read the player through the base class's state() and
 * playing() helpers. Nothing waits in real time. The alarm is checked through the pending intent
 * that the shadow alarm manager records, and the test fires it by hand. The timer is checked by
 * advancing the main looper's clock.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.media.AudioManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.ListPopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.AlarmActivity;
import hu.welvirel.onlineradioapplication.activity.AlarmActivity_;
import hu.welvirel.onlineradioapplication.activity.TimerActivity;
import hu.welvirel.onlineradioapplication.activity.TimerActivity_;
import hu.welvirel.onlineradioapplication.activity.VolumeActivity;
import hu.welvirel.onlineradioapplication.activity.VolumeActivity_;
import hu.welvirel.onlineradioapplication.manager.PlayerManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

public class SettingsTest extends RadioTestBase {
    /**
     * Picks one menu entry and waits until the spinner's selection reads 4 again. It then returns
     * the class name of the next activity the player screen started, so each call uses up one
     * started intent.
     */
    private String menuOpens(int position) throws InterruptedException {
        Spinner menu = activity.findViewById(R.id.player_settings_list);
        menu.setSelection(position);
        waitFor(() -> menu.getSelectedItemPosition() == 4);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsButtonOpensTheMenuAndEachEntryItsScreenAgainAndAgain() throws Exception {
        tapStation(0);
        Spinner menu = activity.findViewById(R.id.player_settings_list);
        assertEquals(4, menu.getAdapter().getCount());
        activity.findViewById(R.id.player_settings_btn).performClick();
        // The dropdown's showing state has no public getter, so the spinner's private popup field
        // is read through reflection to prove that the settings button opened it.
        Field popup = AppCompatSpinner.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        assertTrue(((ListPopupWindow) popup.get(menu)).isShowing());
        assertEquals(VolumeActivity_.class.getName(), menuOpens(0));
        // Picking the same entry a second time must start the screen again, so the menu does not
        // swallow a repeated selection.
        assertEquals(VolumeActivity_.class.getName(), menuOpens(0));
        assertEquals(AlarmActivity_.class.getName(), menuOpens(1));
        assertEquals(TimerActivity_.class.getName(), menuOpens(2));
    }

    @Test
    public void volumeBarSetsTheMusicStreamsVolume() {
        VolumeActivity screen = Robolectric.buildActivity(VolumeActivity_.class).setup().get();
        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        ((SeekBar) screen.findViewById(R.id.volumeSeekBar)).setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("Volume", text(screen.findViewById(android.R.id.content), R.id.screenTitle));
    }

    @Test
    public void alarmIsRegisteredForTheChosenTimeAndPlaysTheStationWhenItFires() throws Exception {
        tapStation(0);
        // Closing the player leaves it stopped, so the later STATE_PLAYING can only come from the
        // alarm.
        PlayerManager.getInstance().close();
        AlarmActivity screen = Robolectric.buildActivity(AlarmActivity_.class).setup().get();
        TimePicker picker = screen.findViewById(R.id.alarmTimePicker);
        Calendar now = Calendar.getInstance();
        // The picker is set to the current hour and minute, a time whose minute has already begun.
        picker.setHour(now.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(now.get(Calendar.MINUTE));
        screen.findViewById(R.id.okButton).performClick();
        assertTrue(screen.isFinishing());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The minute on the clock has begun, so the alarm goes off at it tomorrow.
        long expected = now.getTimeInMillis() - now.get(Calendar.SECOND) * 1000L - now.get(Calendar.MILLISECOND) + 86_400_000L;
        // For example, at 10:25:37.250 the expression subtracts 37,000 and 250 ms to reach
        // 10:25:00.000, then adds 86,400,000 ms (one day), giving 10:25 tomorrow.
        assertEquals(expected, alarm.triggerAtTime);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
        // The recorded pending intent is sent by hand, as the system would send it at trigger
        // time, and this starts the chosen station.
        alarm.operation.send();
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        assertEquals(source("stream/11.mp3"), playing());
    }

    @Test
    public void timerStopsPlaybackOnceItsMinutesHavePassed() throws Exception {
        tapStation(0);
        TimerActivity screen = Robolectric.buildActivity(TimerActivity_.class).setup().get();
        ((NumberPicker) screen.findViewById(R.id.timerMinutes)).setValue(1);
        screen.findViewById(R.id.okButton).performClick();
        // The looper's clock is advanced to 59 seconds, just short of the one-minute timer, so
        // playback must still run.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(59));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        // Two more seconds make 61 in all, past the minute, so the timer has stopped playback.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(2));
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
    }
}

/*
 * Screen that takes a 24-hour time from a picker and, on OK, schedules a one-shot wake-up alarm
 * that broadcasts PlayerManager.ALARM_ACTION to this app. PlayerManager's receiver answers that
 * broadcast by starting the actual server's stream, and the screen closes with RESULT_OK.
 */
package hu.welvirel.onlineradioapplication.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.PlayerManager;

import java.util.Calendar;

/**
 * Sets the time at which the actual station starts playing: the next time the clock shows it.
 */
@EActivity(R.layout.activity_alarm)
public class AlarmActivity extends AppCompatActivity {
    @ViewById
    TextView screenTitle;
    @ViewById
    TimePicker alarmTimePicker;
    @ViewById
    Button okButton;
    @SystemService
    AlarmManager alarmManager;

    @AfterViews
    void init() {
        screenTitle.setText(NetworkManager.getInstance().getLocalized("app-alarm-title"));
        okButton.setText(NetworkManager.getInstance().getLocalized("app-ok"));
        alarmTimePicker.setIs24HourView(true);
    }

    @Click
    void okButton() {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, alarmTimePicker.getHour());
        at.set(Calendar.MINUTE, alarmTimePicker.getMinute());
        // Zeroing seconds and milliseconds makes the alarm fire on the minute itself.
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // A time not after now moves to tomorrow: at 08:15, picking 07:00 or 08:15 gives tomorrow,
        // while picking 08:20 stays today.
        if (!at.after(Calendar.getInstance())) {
            at.add(Calendar.DATE, 1);
        }
        Intent alarm = new Intent(PlayerManager.ALARM_ACTION).setPackage(getPackageName());
        // The same request code 0 and FLAG_UPDATE_CURRENT give a PendingIntent equal to any
        // earlier one, so set replaces the previous alarm instead of adding a second.
        alarmManager.set(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(),
                PendingIntent.getBroadcast(this, 0, alarm, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        setResult(RESULT_OK);
        finish();
    }
}

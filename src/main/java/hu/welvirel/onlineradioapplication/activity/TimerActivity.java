/*
 * Screen with a minutes picker bounded to 1–180; OK hands the chosen value to
 * PlayerManager.stopAfter, which cancels any earlier sleep timer, then closes with RESULT_OK.
 */
package hu.welvirel.onlineradioapplication.activity;

import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.PlayerManager;

/**
 * Sets the minutes after which playback stops.
 */
@EActivity(R.layout.activity_timer)
public class TimerActivity extends AppCompatActivity {
    @ViewById
    TextView screenTitle;
    @ViewById
    NumberPicker timerMinutes;
    @ViewById
    Button okButton;

    @AfterViews
    void init() {
        screenTitle.setText(NetworkManager.getInstance().getLocalized("app-timer-title"));
        okButton.setText(NetworkManager.getInstance().getLocalized("app-ok"));
        // The lower bound keeps the delay positive, and the picker's starting value becomes that
        // minimum, 1.
        timerMinutes.setMinValue(1);
        timerMinutes.setMaxValue(180);
    }

    @Click
    void okButton() {
        // The timer counts from this tap: choosing 45 stops playback 45 minutes later, whatever is
        // playing at that point.
        PlayerManager.getInstance().stopAfter(timerMinutes.getValue());
        setResult(RESULT_OK);
        finish();
    }
}

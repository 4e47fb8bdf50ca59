/*
 * Screen whose seek bar maps one to one onto the music stream's volume steps: its maximum and
 * starting position come from AudioManager, and each progress change is written straight back to
 * the stream.
 */
package hu.welvirel.onlineradioapplication.activity;

import android.media.AudioManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SeekBarProgressChange;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;

/**
 * Sets the music stream's volume.
 */
@EActivity(R.layout.activity_volume)
public class VolumeActivity extends AppCompatActivity {
    @ViewById
    TextView screenTitle;
    @ViewById
    SeekBar volumeSeekBar;
    @SystemService
    AudioManager audioManager;

    @AfterViews
    void init() {
        screenTitle.setText(NetworkManager.getInstance().getLocalized("app-volume-settings"));
        // Using the device's step count as the maximum means progress is already a valid volume
        // index and needs no scaling.
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @SeekBarProgressChange(R.id.volumeSeekBar)
    void volumeChanged(int progress) {
        // Flags 0 change the volume without showing the system volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
    }
}

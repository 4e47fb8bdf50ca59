package hu.welvirel.onlineradioapplication.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogBoxService {
    private static final DialogBoxService instance = new DialogBoxService();

    public static DialogBoxService getInstance() {
        return instance;
    }

    /**
     * A message dialog with one button. An icon of 0 shows none; a null listener just closes it.
     */
    public AlertDialog showDialog(Activity activity, String title, String message, String okText, int icon,
                                  DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setIcon(icon)
                .setPositiveButton(okText, listener)
                .show();
    }
}

/*
 * Wraps toasts and AlertDialogs for an activity; every dialog is built and shown at once, and its
 * buttons close it. showUpdateDialog sends the user to the store through ShareUtils.rateApp, which
 * opens the market app or, failing that, the web page.
 */
package evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import evvidex.photoeditor.supersaiyan.dragonball.Activity.MyApplication;
import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.StaticUitls.ShareUtils;

/**
 * Toasts and alert dialogs shown by the screens.
 */
public class DialogHelper {

    /**
     * The activity's application has to be a MyApplication, or the cast throws ClassCastException.
     */
    public void showToast(Activity activity, String message) {
        ((MyApplication) activity.getApplication()).showToast(activity, message);
    }

    public void showMessage(Activity activity, String message) {
        showToast(activity, message);
    }

    /** An alert with an OK button; title may be null. */
    public void showAlert(Activity activity, String title, String message) {
        // A null title leaves the dialog without a title.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * An alert whose OK closes the screen when finishOnOk is set.
     */
    public void showAlert(final Activity activity, String message, boolean cancelable, final boolean finishOnOk) {
        // With cancelable false, back does not close the dialog, so OK is the only way out.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With finishOnOk false, OK only closes the dialog.
                        if (finishOnOk) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    /**
     * Offers the store page of the app. Type 2 is a required update: no Later, not cancelable.
     */
    public void showUpdateDialog(final Activity activity, int type, String message) {
        // Any type other than 2 can be dismissed with back or with Later.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Update available")
                .setMessage(message)
                .setCancelable(type != 2)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShareUtils.rateApp(activity);
                    }
                });
        if (type != 2) {
            builder.setNegativeButton("Later", null);
        }
        builder.show();
    }
}

/*
 * Static helpers that build and show support-library AlertDialogs with one, two or three buttons,
 * where each button can run a Runnable passed in by the caller. Each helper makes a fresh builder
 * from the given context, sets the title and message, wires the buttons and calls show, so the
 * caller keeps no reference to the dialog. A null task leaves its button able only to dismiss the
 * dialog.
 */
package fendania.vizclock;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.WindowManager;

public class AlertUtils {
    private static final String TAG = "AlertUtils";


    /**
     * Unlike showOKDialog, this does not check the context for null. Both listeners are null, so
     * either button only dismisses the dialog and the caller does not learn which was chosen.
     */
    public static void showOKCancelDialog(Context context, String title, String text) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setTitle(title);
        dlg.setMessage(text);
        dlg.setPositiveButton(android.R.string.ok, null);
        dlg.setNegativeButton(android.R.string.cancel, null);
        dlg.show();
    }

    public static void showOKDialog(Context context, String title, String text) {
        // A null context is ignored, and a BadTokenException, raised when the context's window can
        // no longer host a dialog, is logged at verbose level and swallowed so callers need not
        // guard against it.
        try {
            if (context != null) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(context);
                dlg.setTitle(title);
                dlg.setMessage(text);
                dlg.setPositiveButton(android.R.string.ok, null);
                dlg.show();
            }
        } catch (WindowManager.BadTokenException e) {
            L.log(Log.VERBOSE, TAG, "Failed to show alert: " + text, e);
        }
    }

    /**
     * The button label comes from okBtText, not a system string. The task runs only when that
     * button is pressed, not when the dialog is cancelled by back press or an outside touch.
     */
    public static void showOKDialogWithAction(Context context, String title, String text, String okBtText, final Runnable task) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setTitle(title);
        dlg.setMessage(text);
        dlg.setPositiveButton(okBtText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (task != null) {
                    task.run();
                }
            }
        });
        dlg.show();
    }

    public static void showOKCancelDialogWithAction(Context context, String title, String text,
                                                    String okBtText, String cancelText,
                                                    final Runnable confirmTask,
                                                    final Runnable cancelTask) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setTitle(title);
        dlg.setMessage(text);
        dlg.setPositiveButton(okBtText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (confirmTask != null) {
                    confirmTask.run();
                }
            }
        });
        dlg.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cancelTask != null) {
                    cancelTask.run();
                }
            }
        });
        // A cancel by back press or outside touch also runs cancelTask, so it handles both the
        // negative button and a cancel, while only the positive button runs confirmTask.
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelTask != null) {
                    cancelTask.run();
                }
            }
        });
        dlg.show();
    }

    /**
     * button1 takes the positive slot, button2 the neutral slot and button3 the negative slot, so
     * their on-screen order follows the platform layout for those slots, not the argument order.
     * No cancel listener is set, so a cancel runs none of the tasks.
     */
    public static void showThreeButonDialogWithAction(Context context, String title, String text,
                                                      String button1Text, String button2Text, String button3Text,
                                                      final Runnable button1Task,
                                                      final Runnable button2Task,
                                                      final Runnable button3Task) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setTitle(title);
        dlg.setMessage(text);
        dlg.setPositiveButton(button1Text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (button1Task != null) {
                    button1Task.run();
                }
            }
        });
        dlg.setNeutralButton(button2Text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (button2Task != null) {
                    button2Task.run();
                }
            }
        });
        dlg.setNegativeButton(button3Text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (button3Task != null) {
                    button3Task.run();
                }
            }
        });
        dlg.show();
    }

}

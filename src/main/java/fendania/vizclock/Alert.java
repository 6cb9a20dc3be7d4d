/*
 * Shows a one-button dialog built with the framework AlertDialog, titled "Warning" unless a title
 * is given, and only logs a debug line when there is no context to show it in.
 */
package fendania.vizclock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public class Alert {
	public static void show(Context context, String text){
		Alert.show(context, text, "Warning");
	}
	
	public static void show(Context context, String text, String title) {
		if(context!=null) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(context);		
			dlg.setTitle(title);
			dlg.setMessage(text);
			// The empty listener leaves the button with nothing to do but dismiss the dialog.
			dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlg.show();		
		}
		else{
			L.log(Log.DEBUG, "Alert", "CONTEXT IS NULL!");
		}
	}
	
}

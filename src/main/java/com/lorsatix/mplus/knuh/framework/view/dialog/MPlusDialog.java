/*
 * Builds alert dialogs that cannot be cancelled, use the Holo Light theme and have one or two
 * buttons labelled from string resources looked up by name. Each public factory resolves its label
 * ids, passes them to createDialog, then clears the dim-behind flag on the new window. The dialog
 * is returned without being shown, so callers must call show() themselves.
 */
package com.lorsatix.mplus.knuh.framework.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import com.lorsatix.mplus.knuh.framework.util.MPlusResourceUtil;

public class MPlusDialog {
	
	public static AlertDialog getOKDialog(Context context, String title, String msg, OnClickListener okListener){
		int okId = MPlusResourceUtil.getStringIdByName(context, "mf_ok_button_str");
	    // The -1 id with a null listener leaves out the second button, so the result has a single
	    // OK button.
	    AlertDialog dlg = createDialog(context, title, msg, okId, okListener, -1, null);
	    dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		return dlg;
	}
    
    public static AlertDialog getYesNoDialog(Context context, String title, String msg, OnClickListener yesListener, OnClickListener noListener){
    	int yesId = MPlusResourceUtil.getStringIdByName(context, "mf_yes_button_str");
    	int noId = MPlusResourceUtil.getStringIdByName(context, "mf_no_button_str");
    	AlertDialog dlg = createDialog(context, title, msg, yesId, yesListener, noId, noListener);
        dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		return dlg;
    }

    /**
     * Same two-button dialog as getYesNoDialog but labelled OK and Cancel. It holds no input field
     * itself; the caller attaches one with setView before showing it.
     */
    public static AlertDialog getPasswordInputDialog(Context context, String title, String msg, OnClickListener okListener, OnClickListener cancelListener){
        int okId = MPlusResourceUtil.getStringIdByName(context, "mf_ok_button_str");
        int noId = MPlusResourceUtil.getStringIdByName(context, "mf_cancel_button_str");
        AlertDialog dlg = createDialog(context, title, msg, okId, okListener, noId, cancelListener);
        dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return dlg;
    }
    
    private static AlertDialog createDialog(Context context, String title, String msg, int button1, OnClickListener button1Listener, int button2, OnClickListener button2Listener){
		// Wrapping the context applies the Holo Light dialog theme whatever the calling activity's
		// own theme is.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog));
		 
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(button1, button1Listener);
		// Whether the negative button appears depends on its listener, not its id, so the -1 id
		// from getOKDialog is never handed to the builder.
		if(button2Listener != null){
			builder.setNegativeButton(button2, button2Listener);
		}
		// The back key cannot dismiss the dialog, so it closes only through its buttons.
		builder.setCancelable(false);
		
		return builder.create();
    }
}

/*
 * Frameless message dialog that can report cancellation to a listener supplied by the caller. In
 * opponent-search mode it starts non-cancelable and records its creation time. It then builds a
 * custom Dialog whose Back press only shows a wait message until the dead time has passed. After
 * that, Back makes the dialog cancelable and cancels it, which reaches onCancel and the listener.
 * In normal mode the default dialog is used.
 */
package ru.raltavel.bowling.gui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.raltavel.bowling.BowlingActivity;
import ru.raltavel.bowlingonline3d.R;

public class ProgressDialog extends DialogFragment {
    
	private static final long SEARCHING_OPPONENT_DEAD_TIME_S = 30;
	/**
	 * 30 seconds expressed as 30000 ms, for comparison with uptimeMillis.
	 */
	private static final long SEARCHING_OPPONENT_DEAD_TIME_MS = SEARCHING_OPPONENT_DEAD_TIME_S * 1000;
	
    /**
     * Set only by the three-argument constructor and kept in plain fields, unlike the message,
     * which lives in the arguments Bundle.
     */
    private DialogInterface.OnCancelListener cancelListener;
    private boolean searchingOpponentDialog;
    /**
     * Uses the uptimeMillis base, which counts time since boot excluding deep sleep, so the wait
     * does not advance while the device sleeps.
     */
    private long startDialogMillis;
    
    public ProgressDialog() {
    }
    
    @SuppressLint("ValidFragment")
	public ProgressDialog(String message, DialogInterface.OnCancelListener cancelListener, boolean searchingOpponentDialog) {
    	this.cancelListener = cancelListener;
    	this.searchingOpponentDialog = searchingOpponentDialog;
        Bundle arguments = new Bundle();
        arguments.putString("message", message);
        setArguments(arguments);
        // Searching opponent dialog can't be cancelled until dead time passes
        if (searchingOpponentDialog) {
        	setCancelable(false);
        	startDialogMillis = SystemClock.uptimeMillis();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog);
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
    	String message = getArguments().getString("message");
        View result = inflater.inflate(R.layout.progress_dialog, container);
               
        TextView v = (TextView)result.findViewById(R.id.progressDialogText);
        v.setText(message);
        
        return result;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	return searchingOpponentDialog ? new Dialog(getActivity(), getTheme()) {
	        @Override
	        public void onBackPressed() {
	    	    long nowMillis = SystemClock.uptimeMillis();    	    
	        	// Example: if the dialog was created at uptime 100000 ms, a Back press at 120000
	        	// is below 130000 and only shows the message. A Back press at 130000 or later
	        	// cancels the dialog.
	        	if (nowMillis < startDialogMillis + SEARCHING_OPPONENT_DEAD_TIME_MS) {
	    			BowlingActivity activity = (BowlingActivity)getActivity();
	        		String message = activity.getString(
	        			R.string.message_searching_opponent_dead_time,
	        			SEARCHING_OPPONENT_DEAD_TIME_S
	        		);
	        		activity.agShowInfoDialog(message);
	        	} else {
	        		// Cancelable must be turned on first, because super.onBackPressed cancels only
	        		// a cancelable dialog.
	        		setCancelable(true);
	        		super.onBackPressed();
	        	}
	        }
	    } : super.onCreateDialog(savedInstanceState);
    	
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
    	// Null-checked because the no-arg constructor leaves the listener unset.
    	if (cancelListener != null)
    		cancelListener.onCancel(dialog);
    }

}

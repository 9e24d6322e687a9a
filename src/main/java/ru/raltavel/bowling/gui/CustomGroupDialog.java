/*
 * Frameless dialog that asks for a custom group name. Its two buttons pass the trimmed name to the
 * host activity, one to inform and one to search. The optional default name goes in the arguments
 * Bundle, so it survives fragment re-creation; onCreateView reads it back and pre-fills the field.
 * Both buttons share one validation step. A blank name keeps the dialog open and shows an info
 * message. Otherwise the dialog is dismissed before the activity callback runs. The host must be a
 * BowlingActivity, because getActivity() is cast to it.
 */
package ru.raltavel.bowling.gui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ru.raltavel.bowling.BowlingActivity;
import ru.raltavel.bowlingonline3d.R;

public class CustomGroupDialog extends DialogFragment {
    
    /**
     * Public no-arg form that lets the framework re-create the fragment. The framework restores
     * the saved arguments Bundle, so a default name set by the other constructor is kept.
     */
    public CustomGroupDialog() {
    }
    
    @SuppressLint("ValidFragment")
	public CustomGroupDialog(String defaultGroupName) {
        Bundle arguments = new Bundle();
        arguments.putString("defaultGroupName", defaultGroupName);
        setArguments(arguments);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog);
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// A missing key gives null, which the branch below turns into an empty field.
    	String defaultGroupName = getArguments().getString("defaultGroupName");
        View result = inflater.inflate(R.layout.custom_group_dialog, container);
        
        final EditText nameEdit = (EditText)result.findViewById(R.id.customGroupDialogName);
        if (defaultGroupName != null)
        	nameEdit.setText(defaultGroupName);
        else
        	nameEdit.setText("");
        
        View v = result.findViewById(R.id.customGroupDialogInform);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	String name = getName(nameEdit);
            	if (validateName(nameEdit, name)) {
            		dismiss();
            	    BowlingActivity activity = (BowlingActivity)getActivity();
            		activity.abCustomGroupInform(name);
            	}
            }
        });
        
        v = result.findViewById(R.id.customGroupDialogSearch);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	String name = getName(nameEdit);
            	if (validateName(nameEdit, name)) {
            		dismiss();
            	    BowlingActivity activity = (BowlingActivity)getActivity();
            		activity.abCustomGroupSearch(name);
            	}
            }
        });
        
        return result;
    }
    
    /**
     * Trims the text, so a name made only of spaces counts as empty in validateName.
     */
    private String getName(EditText nameEdit) {
    	return nameEdit.getText().toString().trim();
    }
    
    /**
     * Only the empty name is rejected. For example, "  " becomes "" after getName and fails, while
     * "a b" passes unchanged.
     */
    private boolean validateName(EditText nameEdit, String name) {
    	boolean result = true;
		if ("".equals(name)) {
			// Clear name to allow user enter valid new name 
			nameEdit.setText("");
			showInvalidNameMessage();
			result = false;
		}
		return result;
    }
    
    private void showInvalidNameMessage() {
    	BowlingActivity activity = (BowlingActivity)getActivity();
		activity.agShowInfoDialog(activity.getString(R.string.message_invalid_custom_group_name));    	
    }

}

package ca.telbetor.nickelnavigator;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog for adding or editing a free-text note in a log entry. The result goes to the host
 * LogEntryDetailsActivity.
 */
public class AddNoteDialog extends DialogFragment {

    /**
     * A position of -1 means a new note. Otherwise it is the index of the note being edited.
     * contents pre-fills the text field.
     */
    static AddNoteDialog newInstance(int position, String contents) {
        AddNoteDialog f = new AddNoteDialog();
        Bundle args = new Bundle();
        args.putInt("POSITION", position);
        args.putString("CONTENTS", contents);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Pass null as the parent view because its going in the dialog layout
        final View view = inflater.inflate(R.layout.fragment_add_note_dialog, null);

        final EditText et = view.findViewById(R.id.noteET);
        et.setText(this.getArguments().getString("CONTENTS"));
        // The whole existing text is selected on focus, so typing replaces it.
        et.setSelectAllOnFocus(true);

        if (this.getArguments().getInt("POSITION") == -1) {
            // user has selected to add a new note...
            // Set the layout for the dialog
            builder.setView(view)
                    // Add action buttons
                    .setPositiveButton("OK", null)
                    .setNegativeButton(getResources().getString(R.string.cancelButton), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Send the negative button event back to the host activity
                            ((LogEntryDetailsActivity) getActivity()).doCancelClick();
                        }
                    });
        } else {
            final int idx = this.getArguments().getInt("POSITION");
            et.requestFocus();

            // user has selected to edit an existing note...
            builder.setView(view)
                    // Add action buttons
                    .setPositiveButton("OK", null)
                    .setNegativeButton("Remove Item", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Send the negative button event back to the host activity
                            ((LogEntryDetailsActivity) getActivity()).doRemoveClick(idx);
                        }
                    });
        }
        final AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        // The dialog is shown first so getButton() returns the real button. The replacement
        // listener then controls dismissal.
        dialog.show();

        // Override the positive button listener so the dialog is dismissed manually.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is trimmed and passed on without further checks, so an empty note reaches
                // the activity as "". The position tells the host whether to add or replace.
                String noteText = et.getText().toString().trim();
                ((LogEntryDetailsActivity)getActivity()).doPositiveNoteClick(getArguments().getInt("POSITION"), noteText);
                dialog.dismiss();
            }
        });
        return dialog;
    }
}

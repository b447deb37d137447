/*
 * A dialog that asks for one line of text. The constructor only stores the settings, and onCreate
 * applies them to the inflated input box and wires OK to the listener, which decides whether the
 * dialog closes. setDialogId has to be called before the dialog is first shown, or the box keeps
 * the layout's id.
 */
package com.altarel.im.chat.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.altarel.im.R;

/**
 * Asks for one line of text: a title, a hint and OK; the listener's true closes the dialog.
 * lines is the box's lines, inputKind 1 a password.
 */
public class InputDialog extends Dialog {
    public interface OnInputListener {
        boolean onInput(EditText editText, String text);
    }

    private final String title;
    private final String hint;
    private final int lines;
    private final int inputKind;
    private final InputFilter[] filters;
    private final OnInputListener listener;
    /**
     * Id to give the input box; zero or less keeps the layout's own id.
     */
    private int dialogId;

    public InputDialog(Activity activity, String title, String hint, int lines, int inputKind,
                       InputFilter[] filters, OnInputListener listener) {
        super(activity);
        this.title = title;
        this.hint = hint;
        this.lines = lines;
        this.inputKind = inputKind;
        this.filters = filters;
        this.listener = listener;
    }

    public void setDialogId(int dialogId) {
        this.dialogId = dialogId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input);
        ((TextView) findViewById(R.id.input_title)).setText(title);
        EditText input = findViewById(R.id.input_text);
        // A positive id replaces the layout's id, so callers can tell apart the boxes of several
        // dialogs that share this layout.
        input.setId(dialogId > 0 ? dialogId : input.getId());
        input.setHint(hint);
        input.setLines(lines);
        // Only kind 1 changes the input type, to hidden password text; any other value keeps the
        // layout's type.
        if (inputKind == 1) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Null leaves the layout's filters in place; a non-null array replaces all of them.
        if (filters != null) {
            input.setFilters(filters);
        }
        findViewById(R.id.input_confirm).setOnClickListener(v -> {
            // The listener gets the box itself as well as its text, so it can act on the box.
            // Returning false keeps the dialog open with the text still typed.
            if (listener.onInput(input, input.getText().toString())) {
                dismiss();
            }
        });
    }
}

/*
 * Text view that stores the pin being typed and shows it as dots. It reports every change, and a
 * completed code, to one listener, which must be set before the first input, delete or clear call.
 */
package com.draritro.simpleapplocker.lock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the entered pin as a row of dots, one per digit of the code length: filled for each
 * digit entered, empty for the rest.
 */
public class PFCodeView extends TextView {
    private String code = "";
    /**
     * The default is 4 until setCodeLength runs. A shorter new length does not trim a code that is
     * already longer.
     */
    private int codeLength = 4;
    private CodeListener listener;

    public PFCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCodeLength(int codeLength) {
        this.codeLength = codeLength;
        showDots();
    }

    public void setListener(CodeListener listener) {
        this.listener = listener;
    }

    /**
     * Appends the digit while the code is shorter than the code length and returns the new
     * length. onCodeEntered follows onCodeChanged when the code becomes complete.
     */
    public int input(String digit) {
        // Once the code is full, further digits are ignored with no callbacks; with length 4, a
        // fifth tap returns 4 and changes nothing.
        if (code.length() < codeLength) {
            code += digit;
            showDots();
            // Changed comes before entered, so a listener that resets state on change runs before
            // the completion handler.
            listener.onCodeChanged(code);
            if (code.length() == codeLength) {
                listener.onCodeEntered(code);
            }
        }
        return code.length();
    }

    public int delete() {
        if (code.length() > 0) {
            code = code.substring(0, code.length() - 1);
            showDots();
        }
        // This callback fires even when the code was already empty, so the listener sees "" again.
        listener.onCodeChanged(code);
        return code.length();
    }

    public void clearCode() {
        code = "";
        showDots();
        // Unlike input, clearing never triggers onCodeEntered.
        listener.onCodeChanged(code);
    }

    private void showDots() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < codeLength; i++) {
            // Dot i is filled while i is below the entered length; a code of "12" with length 4
            // gives two filled dots, then two empty ones.
            dots.append(i < code.length() ? '\u25CF' : '\u25CB');
        }
        setText(dots);
    }

    public interface CodeListener {
        void onCodeEntered(String code);

        void onCodeChanged(String code);
    }
}

/*
 * Attaches text watchers that normalise what the user types in an EditText, and validates phone
 * numbers. Both watchers collapse runs of spaces to one space and runs of newlines to one newline
 * in afterTextChanged, writing the result back and moving the caret to the end. The second watcher
 * also shows the remaining characters against a limit.
 */
package com.melrera.companion.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextCheckingUtils {
	public static void setTextWatcherForEditText(final EditText editText){
		//Set text watcher
		TextWatcher textWatcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable e) {
				// For example "a   b\n\n\nc" becomes "a b\nc".
				String sOut = e.toString().replaceAll("( )+", " ");
				sOut = sOut.replaceAll("\\n+", "\n");

				// setText fires afterTextChanged again; the second pass finds nothing to collapse,
				// so the comparison is what stops endless re-entry.
				if(!sOut.equals(e.toString())){
					editText.setText(sOut);
					// The caret always goes to the end, even if the user was editing in the
					// middle.
					editText.setSelection(sOut.length());
				}
			}
		};
		editText.addTextChangedListener(textWatcher);

	}

	public static void setTextWatcherForEditTextWithCharCounter(final EditText editText, final TextView textViewCharCounter, final int charCount){
		//Set text watcher
		TextWatcher textWatcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				CharSequence input = s.toString();
				input = input.toString().replaceAll("( )+", " ");
				input = input.toString().replaceAll("\\n+", "\\n");
				// Remaining count uses the collapsed length, e.g. limit 100 with "ab  c" shows "96
				// / 100"; text longer than the limit gives a negative count.
				textViewCharCounter.setText(charCount - input.length() + " / " + charCount);
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable e) {
				String sOut = e.toString().replaceAll("( )+", " ");
				sOut = sOut.replaceAll("\\n+", "\n");

				if(!sOut.equals(e.toString())){
					editText.setText(sOut);
					editText.setSelection(sOut.length());
				}
			}
		};
		editText.addTextChangedListener(textWatcher);
	}

	/**
	 * Empty or null is accepted. Otherwise the whole string must be an optional "+" with 1 to 3
	 * digits, an optional "-" or space, then exactly 10 digits, so "+33 0612345678" passes and a
	 * 9-digit number fails. Any run of five or more zeros rejects it, e.g. "0600000123".
	 */
	public static boolean isCorrectMobilePhoneNumber(String phone){
		if(phone == null || phone.length()==0)
			return true;
		Pattern p = Pattern.compile("^(\\+\\d{1,3}[- ]?)?\\d{10}$");// match a number with optional '-' and country code
		Matcher m = p.matcher(phone);
		boolean regexResult = m.find();

		Pattern pZeros = Pattern.compile("0{5,}+");
		Matcher mZeros = pZeros.matcher(phone);
		boolean containsZeros = mZeros.find();
		return regexResult && !containsZeros;
	}

}

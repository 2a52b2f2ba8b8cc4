/*
 * Lets the user type a free-text comment for a report inside an
 * OfficialReportConfigurationActivity, which every method reaches through casts of mContext.
 * init() runs after the views are bound: it reads the activity's parcel and cluster plus the
 * fragment arguments, then sets up the comment field. When the field is empty it holds the hint
 * string as real, grey italic text, and focus changes swap between that placeholder and editable
 * text. A counter shows how many of 140 characters remain. back() and goToSynthesis() return
 * control to the activity, and goToSynthesis passes null when only the placeholder is showing.
 */
package com.melrera.companion.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melrera.companion.R;
import com.melrera.companion.activity.OfficialReportConfigurationActivity;
import com.melrera.companion.dto.ObservationClusterDTO;
import com.melrera.companion.entity.UserParcel;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class OfficialAddCommentFragment extends Fragment {

    TextInputEditText comment;
    Context mContext;
    String stageCode;
    LinkedHashMap<String,ArrayList<String>> responsesByPestCode;
    /**
     * Defaults to false; it is overwritten only when the arguments bundle is present.
     */
    Boolean isEditMode = false;
    UserParcel parcel;
    ObservationClusterDTO currentClusterDTO;
    TextView textViewCharCounter;
    /**
     * Used only to build the counter text, both as the total and as the base from which the text
     * length is subtracted.
     */
    private int charCount = 140;

    /**
     * Must run after comment and textViewCharCounter are bound, because setupRecyclerView
     * configures both of them.
     */
    void init() {
        mContext = getActivity();
        setupRecyclerView();
    }

    public void setupRecyclerView() {
        // These casts require the host activity to be OfficialReportConfigurationActivity, or they
        // throw ClassCastException.
        this.parcel = ((OfficialReportConfigurationActivity) mContext).getReportParcel();
        this.currentClusterDTO = ((OfficialReportConfigurationActivity) mContext).getClusterDTO();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Each value is overwritten only when present; getBoolean yields false when the
            // edit-mode key is absent.
            if (bundle.getString(OfficialAddCommentFragment_.STAGE_CODE_ARG) != null) {
                stageCode = bundle.getString(OfficialAddCommentFragment_.STAGE_CODE_ARG);
            }
            if (bundle.getSerializable(OfficialAddCommentFragment_.RESPONSES_BY_PEST_CODE_ARG) != null) {
                responsesByPestCode = (LinkedHashMap<String, ArrayList<String>>)
                        bundle.getSerializable(OfficialAddCommentFragment_.RESPONSES_BY_PEST_CODE_ARG);
            }
            isEditMode = bundle.getBoolean(OfficialAddCommentFragment_.IS_EDIT_MODE_ARG);
        }
        ((OfficialReportConfigurationActivity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Setting minimum, current and maximum lines to 5, with wrapping enabled, fixes the field
        // at five visible lines.
        comment.setHorizontallyScrolling(false);
        comment.setMinLines(5);
        comment.setLines(5);
        comment.setMaxLines(5);
        // The hint is stored as actual field text rather than as an Android hint, so later code
        // recognises the placeholder by comparing the text against this string.
        if (((OfficialReportConfigurationActivity) mContext).getComment() != null) {
            comment.setTextColor(getResources().getColor(R.color.colorLightBlack));
            comment.setText(((OfficialReportConfigurationActivity) mContext).getComment());
            comment.setTypeface(null, Typeface.NORMAL);
        } else {
            comment.setTextColor(getResources().getColor(R.color.colorTabInactive));
            comment.setText(getString(R.string.report_comment_hint));
            comment.setTypeface(null, Typeface.ITALIC);
        }
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // The keyboard is hidden whenever the field has lost focus, including on Done,
                // which clears focus.
                if (!comment.hasFocus()) {
                    InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(
                        Context.INPUT_METHOD_SERVICE
                    );
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                if (v.getId() == R.id.report_comment) {
                    // The screen density converts 10dp to pixels: at a density of 2.0 the counter
                    // moves by 20px.
                    DisplayMetrics metrics = new DisplayMetrics();
                    ((OfficialReportConfigurationActivity) mContext).getWindowManager()
                            .getDefaultDisplay()
                            .getMetrics(metrics);
                    RelativeLayout.LayoutParams paramsCharCounter =
                            (RelativeLayout.LayoutParams) textViewCharCounter.getLayoutParams();
                    // On focus, passing 0 removes the BELOW anchor and the counter moves up 10dp;
                    // on blur it is re-anchored below chp_comment and moved back down by the same
                    // amount.
                    if (hasFocus) {
                        paramsCharCounter.addRule(RelativeLayout.BELOW, 0);
                        paramsCharCounter.topMargin = (int) (paramsCharCounter.topMargin - metrics.density * 10.0F);
                    } else {
                        paramsCharCounter.addRule(RelativeLayout.BELOW, R.id.chp_comment);
                        paramsCharCounter.topMargin = (int) (paramsCharCounter.topMargin + metrics.density * 10.0F);
                    }
                    textViewCharCounter.setLayoutParams(paramsCharCounter);
                    // Focusing while the placeholder is showing clears it and switches to normal
                    // text before the keyboard is requested.
                    if ((hasFocus) && (comment.getText().toString().trim().equals(getString(R.string.report_comment_hint)))) {
                        comment.setTextColor(getResources().getColor(R.color.colorLightBlack));
                        comment.setText("");
                        comment.setTypeface(null, Typeface.NORMAL);
                        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(
                            Context.INPUT_METHOD_SERVICE
                        );
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        // Returning here skips the blur check below, which cannot apply while the
                        // field has focus.
                        return;
                    }
                    // Leaving the field empty or whitespace-only restores the grey italic
                    // placeholder.
                    if ((!hasFocus) && (comment.getText().toString().trim().length() == 0)) {
                        comment.setTextColor(getResources().getColor(R.color.colorTabInactive));
                        comment.setText(getString(R.string.report_comment_hint));
                        comment.setTypeface(null, Typeface.ITALIC);
                    }
                }
            }
        };
        comment.setOnFocusChangeListener(focusListener);
        comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false keeps the default
                // handling as well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Clearing focus triggers the focus listener, which hides the keyboard and may
                    // restore the placeholder.
                    comment.clearFocus();
                }
                return false;
            }
        });
        comment.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Places the cursor just after the inserted characters; when afterTextChanged
                // replaces the whole text, start is 0 and count is the new length, so the cursor
                // lands at the end.
                comment.setSelection(start + count);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {}

            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Runs of two or more newlines collapse into one: "ab\n\n\ncd" becomes "ab\ncd",
                // which has length 5, so the counter reads "135 / 140". setText runs only if the
                // text changed, so the re-entered call finds no change and stops.
                if (!text.equals(getString(R.string.report_comment_hint))) {
                    text = text.replaceAll("\n{2,}", "\n");
                    textViewCharCounter.setText(charCount - text.length() + " / " + charCount);
                    if (!text.equals(s.toString())) {
                        comment.setText(text);
                    }
                } else {
                    // While the placeholder is showing, the counter shows the full allowance.
                    textViewCharCounter.setText(charCount + " / " + charCount);
                }
            }
        });
    }

    public void back() {
        // In edit mode this returns to the cluster summary with the activity's stored comment;
        // otherwise it goes back to the pictures step, passing -1.
        if (isEditMode) {
            ((OfficialReportConfigurationActivity) mContext).sumUpCluster(stageCode,responsesByPestCode,
                ((OfficialReportConfigurationActivity) mContext).getComment());
        } else {
            ((OfficialReportConfigurationActivity) mContext).addPictures(stageCode, responsesByPestCode, isEditMode, -1);
        }
    }

    /**
     * Sends null when the text is null or, once trimmed, equals the placeholder, so the hint is
     * never saved as a comment.
     */
    public void goToSynthesis() {
        ((OfficialReportConfigurationActivity) mContext).updateComment(
            ((OfficialReportConfigurationActivity) mContext).getObservations(), stageCode, responsesByPestCode,
            comment.getText() == null || comment.getText().toString().trim().equals(getString(R.string.report_comment_hint))
                    ? null : comment.getText().toString());
    }
}

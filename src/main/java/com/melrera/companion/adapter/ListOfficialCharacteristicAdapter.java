/*
 * Renders one row per characteristic label. Each row gets a TickSeekBar built in code, whose range
 * comes from the adapter's min and max. bind rebuilds that bar on every bind. A range of ten or
 * less gets one tick per integer. A wider range gets only end ticks, a thumb-only bar and a text
 * field kept in step with it. Typed input goes through a TextWatcher that keeps digits and checks
 * the value against max, then writes it to the value label and the bar; dragging the bar writes
 * its progress to the label.
 */
package com.melrera.companion.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;
import com.warkiz.tickseekbar.OnSeekChangeListener;
import com.warkiz.tickseekbar.SeekParams;
import com.warkiz.tickseekbar.TickSeekBar;

import java.util.List;

/**
 * Use to generate SeekBar or numeric value field depending of the difference between min and max
 */
public class ListOfficialCharacteristicAdapter extends RecyclerView.Adapter<ListOfficialCharacteristicAdapter.ViewHolder> {

    /**
     * Label texts, one row each; an empty string hides the row's label view.
     */
    private List<String> dataset;
    /**
     * Optional default value per position. When it is non-empty it must be at least as long as
     * dataset, and each non-empty entry must parse as an integer, or bind throws on
     * Integer.valueOf.
     */
    private List<String> defaultValues;
    private Context context;
    /**
     * Both bounds are unboxed in bind's arithmetic, so neither may be null. The same range applies
     * to every row.
     */
    private Integer min;
    private Integer max;

    /**
     * Set to true before the value field is cleared, so the next afterTextChanged call is
     * swallowed instead of filtered. It lives on the adapter, so all rows share it.
     */
    private boolean hasKeyboardJustAppeared = true;

    public ListOfficialCharacteristicAdapter(Context context,
                                             List<String> newDataset,
                                             List<String> defaultValues,
                                             Integer min,
                                             Integer max) {
        this.context = context;
        dataset = newDataset;
        this.defaultValues = defaultValues;
        this.min = min;
        this.max = max;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_official_characteristic, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String item = dataset.get(position);
        // A missing or empty default falls back to "0", so bind always receives a non-null,
        // parseable start value.
        String defaultValue = "0";
        if (defaultValues != null
                && !defaultValues.isEmpty()
                && defaultValues.get(position) != null
                && !defaultValues.get(position).isEmpty()) {
            defaultValue = defaultValues.get(position);
        }
        holder.bind(item, defaultValue);
    }

    @Override
    public int getItemCount() {
        return dataset != null ? dataset.size() : 0;
    }

    /**
     * Holds the label, the value label and the input found in the inflated layout. The seek bars
     * are not in the layout; they are created and added to answerLayout on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView labelTv;
        private RelativeLayout answerLayout;
        private TextView selectedValueTv;
        private TickSeekBar draggableSeekBar;
        private TickSeekBar onlyThumbDraggableSeekBar;
        private EditText valueInput;
        private TextWatcher valueWatcher;

        public ViewHolder(View view) {
            super(view);
            labelTv = view.findViewById(R.id.characteristic_label);
            answerLayout = view.findViewById(R.id.answerLayout);
            selectedValueTv = view.findViewById(R.id.selected_value);
            valueInput = view.findViewById(R.id.value_input);
        }

        public void bind(String item, String defaultValue) {
            // A recycled holder still carries the bar from its previous row. Removing it first
            // keeps answerLayout to a single bar; without this, bars would pile up on every
            // rebind.
            if (draggableSeekBar != null) {
                answerLayout.removeView(draggableSeekBar);
                draggableSeekBar = null;
            }
            if (onlyThumbDraggableSeekBar != null) {
                answerLayout.removeView(onlyThumbDraggableSeekBar);
                onlyThumbDraggableSeekBar = null;
            }
            // Set label
            if (item.isEmpty()) {
                labelTv.setVisibility(View.GONE);
            } else {
                labelTv.setText(item);
                labelTv.setVisibility(View.VISIBLE);
            }
            // Example: min 0 and max 10 give 10 <= 10, so eleven ticks, one per integer from 0 to
            // 10. Min 0 and max 100 go to the else branch, which has only the two end ticks.
            if (max - min <= 10) {
                draggableSeekBar = TickSeekBar.with(ListOfficialCharacteristicAdapter.this.context)
                        .min(min)
                        .max(max)
                        .tickCount(max - min + 1)
                        .thumbColor(ListOfficialCharacteristicAdapter.this.context.getResources().getColor(R.color.colorAccent))
                        .thumbSize(20)
                        .tickMarksSize(4)
                        .showTickTextsPosition(2)
                        .tickTextsColor(ListOfficialCharacteristicAdapter.this.context.getResources().getColor(R.color.colorMediumGray))
                        .tickTextsSize(13)
                        .trackBackgroundColor(ListOfficialCharacteristicAdapter.this.context.getResources().getColor(R.color.colorMediumGray))
                        .trackBackgroundSize(2)
                        .trackProgressColor(ListOfficialCharacteristicAdapter.this.context.getResources().getColor(R.color.colorAccent))
                        .trackProgressSize(3)
                        .build();
                draggableSeekBar.setBackgroundColor(ListOfficialCharacteristicAdapter.this.context.getResources().getColor(R.color.colorBackgroundDefault));
                draggableSeekBar.setPadding(30, 10, 30, 0);
                draggableSeekBar.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                ));
                answerLayout.addView(draggableSeekBar);
                // Dragging updates only the value label; the EditText is not touched in this
                // branch.
                draggableSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
                    @Override
                    public void onSeeking(SeekParams seekParams) {
                        selectedValueTv.setText(String.valueOf(seekParams.progress));
                    }

                    @Override
                    public void onStartTrackingTouch(TickSeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(TickSeekBar seekBar) {
                    }
                });
                if (defaultValue != null) {
                    // Places the thumb from the default, e.g. "3" puts it on the fourth tick when
                    // min is 0.
                    draggableSeekBar.setProgress(Integer.valueOf(defaultValue));
                }
            } else {

                // onlyThumbDraggable stops a tap on the track from jumping the value, so across a
                // wide range the user drags the thumb or types the number.
                onlyThumbDraggableSeekBar = TickSeekBar.with(ListOfficialCharacteristicAdapter.this.context)
                        .min(min)
                        .max(max)
                        .tickCount(2)
                        .onlyThumbDraggable(true)
                        .thumbColor(ListOfficialCharacteristicAdapter.this.context.getResources().getColor(R.color.colorAccent))
                        .thumbSize(20)
                        .tickMarksSize(4)
                        .showTickTextsPosition(2)
                        .tickTextsColor(ListOfficialCharacteristicAdapter.this.context.getResources().getColor(R.color.colorMediumGray))
                        .tickTextsSize(13)
                        .trackBackgroundColor(ListOfficialCharacteristicAdapter.this.context.getResources().getColor(R.color.colorMediumGray))
                        .trackBackgroundSize(2)
                        .trackProgressColor(ListOfficialCharacteristicAdapter.this.context.getResources().getColor(R.color.colorAccent))
                        .trackProgressSize(3)
                        .build();
                onlyThumbDraggableSeekBar.setBackgroundColor(ListOfficialCharacteristicAdapter.this.context.getResources().getColor(R.color.colorBackgroundDefault));
                onlyThumbDraggableSeekBar.setPadding(30, 10, 30, 0);
                onlyThumbDraggableSeekBar.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                ));
                answerLayout.addView(onlyThumbDraggableSeekBar);


                selectedValueTv.setVisibility(View.VISIBLE);
                // The value label was inflated before the bar was added to the same
                // RelativeLayout, so it is raised to draw, and take clicks, above the bar.
                selectedValueTv.bringToFront();
                onlyThumbDraggableSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
                    @Override
                    public void onSeeking(SeekParams seekParams) {
                        selectedValueTv.setText(String.valueOf(seekParams.progress));
                    }

                    @Override
                    public void onStartTrackingTouch(TickSeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(TickSeekBar seekBar) {
                    }
                });
                if (defaultValue != null) {
                    onlyThumbDraggableSeekBar.setProgress(Integer.valueOf(defaultValue));
                }

                //Give focus to the value input at the creation of this view
                valueInput.requestFocus();

                // Tapping the value label focuses the input, shows the soft keyboard and clears
                // the field. The flag is set before setText("") so that this clearing change is
                // not handled as user input.
                selectedValueTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        valueInput.requestFocus();
                        InputMethodManager inputMethodManager = (InputMethodManager) ListOfficialCharacteristicAdapter.this.context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(valueInput, InputMethodManager.SHOW_IMPLICIT);
                        hasKeyboardJustAppeared = true;
                        valueInput.setText("");
                    }
                });

                // Drops the watcher added by the previous bind, so a recycled row does not run two
                // watchers on one field. On the first bind valueWatcher is still null.
                valueInput.removeTextChangedListener(valueWatcher);
                valueInput.addTextChangedListener(valueWatcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                        // The first change after the flag is set is skipped; it only clears the
                        // flag.
                        if (hasKeyboardJustAppeared) {
                            hasKeyboardJustAppeared = false;
                        } else {
                            //Ensure that only numeric value is entered
                            String updatedValue = editable.toString().replaceAll("[^0-9]", "").toUpperCase();
                            //Then collapse a leading 00 into a single 0
                            updatedValue = updatedValue.replaceFirst("^0{2}","0");
                            // Input longer than three digits, or above max, is rejected by
                            // dropping the last raw character. Example with max 150: typing 1, 5,
                            // 9 gives "159" > 150, so the field is reset to "15" and a toast names
                            // the limit. That setText runs this watcher again, where "15" passes
                            // and moves the bar to 15.
                            if (updatedValue.length() > 3 || (!"".equals(updatedValue) && Integer.valueOf(updatedValue) > max)) {
                                updatedValue = editable.toString().substring(0, editable.toString().length() - 1);
                                valueInput.setText(updatedValue);
                                valueInput.setSelection(valueInput.length());
                                Toast.makeText(context, String.format(context.getResources().getString(R.string.official_report_out_of_bound_value), String.valueOf(max)), Toast.LENGTH_LONG).show();
                            } else {
                                // Rewrites the field only when filtering changed it, e.g. "4a"
                                // becomes "4" and "00" becomes "0". The nested watcher call then
                                // sees clean text and makes no further rewrite, which ends the
                                // recursion.
                                if (!updatedValue.equals(editable.toString())) {
                                    valueInput.setText(updatedValue);
                                    valueInput.setSelection(updatedValue.length());
                                }
                                selectedValueTv.setText(updatedValue);
                                if (!"".equals(selectedValueTv.getText())) {
                                    // After bind only one of the two bars is non-null, so the
                                    // value goes to whichever bar this row built.
                                    if (draggableSeekBar != null) {
                                        draggableSeekBar.setProgress(Integer.valueOf(selectedValueTv.getText().toString()));
                                    }
                                    if (onlyThumbDraggableSeekBar != null) {
                                        onlyThumbDraggableSeekBar.setProgress(Integer.valueOf(selectedValueTv.getText().toString()));
                                    }
                                }
                            }
                        }
                    }
                });

                valueInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Reacts to a hardware Enter key or the IME Done action. Returning false
                        // leaves the system's default handling of the action in place.
                        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                            if ("".equals(selectedValueTv.getText())) {
                                selectedValueTv.setText("0");
                                if (draggableSeekBar != null) {
                                    draggableSeekBar.setProgress(0);
                                } if (onlyThumbDraggableSeekBar != null) {
                                    onlyThumbDraggableSeekBar.setProgress(0);
                                }
                            }
                        }
                        return false;
                    }
                });

                // Hides the soft keyboard as soon as the value field loses focus.
                valueInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!valueInput.hasFocus()) {
                            InputMethodManager inputMethodManager = (InputMethodManager) ListOfficialCharacteristicAdapter.this.context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                });
            }
        }

        protected void setEditTextListeners (final EditText editText) {

            //Add a listener to hide the keyboard on focus loss
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    ((Activity) ListOfficialCharacteristicAdapter.this.context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                    if (!editText.hasFocus()) {
                        InputMethodManager inputMethodManager = (InputMethodManager) ((Activity) ListOfficialCharacteristicAdapter.this.context).getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });
        }

    }

}

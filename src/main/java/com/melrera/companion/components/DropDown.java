/*
 * Provides a text field that opens a popup list of option strings below itself when tapped.
 * Picking an option writes it into the field and closes the popup. The list starts empty until
 * setOptions supplies one.
 */
package com.melrera.companion.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melrera.companion.R;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

public class DropDown extends TextInputEditText implements View.OnClickListener{

    private ArrayList<String> options;

    public DropDown(Context context) { super(context); initView(); }

    public DropDown(Context context, AttributeSet attr) { super(context, attr); initView(); }

    public DropDown(Context context, AttributeSet attr, int defStyle) { super(context, attr, defStyle); initView(); }


    private void initView() {
        this.options = new ArrayList<>();
        // A view holds a single click listener, so calling setOnClickListener from outside
        // replaces this one and stops the popup from opening.
        this.setOnClickListener(this);
    }

    /**
     * Builds a new popup on each click, as wide as the field is at that moment, with its height
     * wrapping the list. The popup is focusable so it takes input while open.
     */
    private PopupWindow popupWindowsort(Context context) {

        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_rounded_corners_white_background));
        popupWindow.setWidth(this.getWidth());

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.dropdown_item, options);

        ListView listView = new ListView(context);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes the same options list the adapter shows, so the chosen string is
            // the row that was tapped.
            this.setText(options.get(position));
            popupWindow.dismiss();
        });

        popupWindow.setFocusable(true);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listView);

        return popupWindow;
    }

    @Override
    public void onClick(View view) {
        // Only clicks on this field itself open the popup.
        if (view == this) {
            PopupWindow popupWindow = popupWindowsort(view.getContext());
            popupWindow.showAsDropDown(view, 0, 0);
        }
    }

    public void setOptions(ArrayList<String> options) {
        // Keeps the given list itself rather than a copy, so later changes to it appear the next
        // time the popup is built.
        this.options = options;
    }

}

/*
 * Fragment type with no behaviour of its own; its subclass supplies the layout.
 */
package com.melrera.companion.fragment.wizard;

import androidx.fragment.app.Fragment;

public class WeeklyProgramWizard1Presentation extends Fragment {
}

/*
 * Empty Fragment subclass; its view comes entirely from the subclass below.
 */
package com.melrera.companion.fragment.wizard;

import androidx.fragment.app.Fragment;

public class Wizard7WeeklyProgramFragment extends Fragment {

}

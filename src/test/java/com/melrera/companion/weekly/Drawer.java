package com.melrera.companion.weekly;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.melrera.companion.R;
import com.melrera.companion.activity.HomeActivity_;
import com.melrera.companion.entity.Module;

/** Home's drawer, as the user taps it. */
final class Drawer {

    /** Taps the module of this code in the drawer's list. */
    static void module(HomeActivity_ home, String code) throws Exception {
        ListView list = home.findViewById(R.id.modules_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Module) list.getAdapter().getItem(i)).getCode().equals(code)) list.performItemClick(null, i, i);
        }
        idle();
    }

    /** Runs the main looper and lets the background tasks go on, a few times. */
    static void idle() throws Exception {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

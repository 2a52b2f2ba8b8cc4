/*
 * Drives the favourite-parcel and farm-location screens through Robolectric the way a user would,
 * by tapping the home drawer and the activities it starts, then checks what the user services have
 * stored. createParcel builds one parcel starting from home and ends with the favourites list
 * shown. The edit test and WeeklyProgramTest use it as setup, so its steps must stay in this
 * order. Background work is waited for with Drawer.idle, often in loops capped at 50 rounds that
 * stop early once a screen finishes.
 */
package com.melrera.companion.weekly;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.melrera.companion.App;
import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.activity.CreateFavoriteLocationActivity_;
import com.melrera.companion.activity.EditFavoriteLocationActivity_;
import com.melrera.companion.activity.FavoriteLocationActivity_;
import com.melrera.companion.activity.HomeActivity_;
import com.melrera.companion.entity.UserParcel;
import com.melrera.companion.service.UserParcelService;
import com.melrera.companion.service.UserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The farm and the favourite parcels from home's drawer. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteParcelsTest {

    /** From home's drawer: the empty list, then a parcel of the first crop created on the map, listed. */
    static void createParcel(HomeActivity_ home) throws Exception {
        Drawer.module(home, "12");
        // Before anything is created, the empty-state view must be showing.
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_fav_parcels).getVisibility());
        home.findViewById(R.id.btn_create_favorite_location).performClick();
        // The intent is kept because home only gets the creation result when the test hands it
        // back with receiveResult further down.
        Intent request = shadowOf(home).getNextStartedActivity();
        CreateFavoriteLocationActivity_ create = App.open(request);
        // The map centre and zoom set here become the parcel's position, so the edit test can
        // check a latitude of 48.3.
        App.mapReady(create, new LatLng(48.3, 1.6), 15);
        create.findViewById(R.id.next_step).performClick();
        Drawer.idle();
        RecyclerView crops = create.findViewById(R.id.favorites_list);
        // The first crop in the list becomes the parcel's crop.
        crops.findViewHolderForAdapterPosition(0).itemView.performClick();
        create.findViewById(R.id.next_step).performClick();
        Drawer.idle();
        App.type(create, R.id.location_name, "North field");
        create.findViewById(R.id.final_step).performClick();
        // Saving runs in the background: each round sleeps about 300 ms, so 50 rounds wait at most
        // about 15 s for the activity to finish.
        for (int i = 0; i < 50 && !create.isFinishing(); i++) Drawer.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, null);
        Drawer.idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.favorites_list).getVisibility());
    }

    @Test
    public void createThenEditAFavouriteParcel() throws Exception {
        HomeActivity_ home = App.home();
        createParcel(home);

        RecyclerView parcels = home.findViewById(R.id.favorites_list);
        // Robolectric lays nothing out by itself, and without this layout the list has no view
        // holders, so the lookup below would give null.
        parcels.layout(0, 0, 1000, 2000);
        // The test takes the row at position 1 to be the parcel created above.
        parcels.findViewHolderForAdapterPosition(1).itemView.performClick();
        EditFavoriteLocationActivity_ edit = App.open(shadowOf(home).getNextStartedActivity());
        App.type(edit, R.id.location_name, "South field");
        edit.findViewById(R.id.updateParcel).performClick();
        for (int i = 0; i < 50 && !edit.isFinishing(); i++) Drawer.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The saved list is read back through the services rather than the screen, so the rename
        // must have reached storage, and a size of one shows the edit replaced the parcel instead
        // of adding another.
        List<UserParcel> saved = UserParcelService.getInstance(home).findAllByUser(UserService.getInstance(home).getById(ApplicationContext.USER_CONNECTED_ID));
        assertEquals(1, saved.size());
        assertEquals("South field", saved.get(0).getName());
        // The latitude set on the map at creation survives the rename.
        assertEquals(48.3, saved.get(0).getParcelLatitude(), 1e-6);
    }

    @Test
    public void farmLocationMovedFromTheDrawer() throws Exception {
        HomeActivity_ home = App.home();
        home.findViewById(R.id.my_farm_btn).performClick();
        FavoriteLocationActivity_ farm = App.open(App.next(home));
        App.mapReady(farm, new LatLng(45.2, 0.8), 14);
        // Confirming saves the map centre set above as the user's own latitude, which the next
        // assertion reads back.
        farm.findViewById(R.id.confirm_location).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(farm).getResultCode());
        assertEquals(45.2, UserService.getInstance(home).getUserLatitude(), 1e-6);
    }
}

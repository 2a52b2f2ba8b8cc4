/*
 * Supplies the rows of a ListView-style module menu through BaseAdapter. getView reuses a recycled
 * row and its ViewHolder, stored in the view tag, or inflates a new one. It then picks an icon
 * from the module code, shows a count badge for two of the codes, and highlights the active
 * module. The counts are static fields on ApplicationContext that are read at bind time, so a row
 * shows the values current when it was last drawn.
 */
package com.melrera.companion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.entity.Module;

import java.util.List;

public class ListModuleAdapter extends BaseAdapter
    {
        private List<Module> dataset;
        private LayoutInflater inflater;
        private Context mContext;

        public ListModuleAdapter(Context context, List<Module> dataset) {
            mContext = context;
            this.dataset = dataset;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // There is no null check here, so the dataset given to the constructor must not be
            // null.
            return dataset.size();
        }

        @Override
        public Object getItem(int position) {
            return dataset.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids follow list order rather than the module
            // itself.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            // A fresh row is inflated and its three child views are cached in the tag. A recycled
            // row gets its holder back from the tag, which avoids repeating findViewById on every
            // scroll.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.list_item_modules, null);
                holder.picto = (ImageView) view.findViewById(R.id.picto);
                holder.moduleName = (TextView) view.findViewById(R.id.module_name);
                holder.moduleCountHint = (TextView) view.findViewById(R.id.module_count_hint);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if (holder != null) {
                // Codes not listed in the switch keep this gray pin icon.
                int drawableResId = R.drawable.ic_pin_drop_gray_24dp;
                Module module = dataset.get(position);

                // The badge is hidden up front because a recycled row may have shown one for
                // another module. Only the two badge cases turn it back on.
                holder.moduleCountHint.setVisibility(View.GONE);

                switch (module.getCode()) {
                    // Code "-1" shows the unread-activity count. The background is red when the
                    // count is above zero and gray when it is zero.
                    case "-1":
                        drawableResId = R.drawable.ic_notifications_active_black_24dp;
                        holder.moduleCountHint.setText(String.valueOf(ApplicationContext.COUNT_ACTIVITIES_NOT_READ));
                        holder.moduleCountHint.setBackground(mContext.getResources().getDrawable(ApplicationContext.COUNT_ACTIVITIES_NOT_READ > 0 ? R.drawable.circle_red_background : R.drawable.circle_gray_background));
                        holder.moduleCountHint.setVisibility(View.VISIBLE);
                        break;
                    // Code "11" shows the remaining-observation count. It uses the weekly-program
                    // badge background when the count is above zero and gray otherwise.
                    case "11":
                        drawableResId = R.drawable.ic_menu_weekly_course;
                        holder.moduleCountHint.setText(String.valueOf(ApplicationContext.COUNT_REMAINING_OBS));
                        holder.moduleCountHint.setBackground(mContext.getResources().getDrawable(ApplicationContext.COUNT_REMAINING_OBS > 0 ? R.drawable.badge_weekly_program_background : R.drawable.circle_gray_background));
                        holder.moduleCountHint.setVisibility(View.VISIBLE);
                        break;
                    case "1":
                        drawableResId = R.drawable.picto_reseau_observation;
                        break;
                    case "2":
                        drawableResId = R.drawable.picto_conseil_regional;
                        break;
                    case "3":
                        drawableResId = R.drawable.picto_mes_offres;
                        break;
                    case "5":
                        drawableResId = R.drawable.picto_contact;
                        break;
                    case "6":
                        drawableResId = R.drawable.ic_library;
                        break;
                    case "7":
                        drawableResId = R.drawable.icon_type;
                        break;
                    case "12":
                        drawableResId = R.drawable.ic_edit_location_gray_24dp;
                        break;
                }
                holder.picto.setImageDrawable(mContext.getResources().getDrawable(drawableResId));
                holder.moduleName.setText(module.getName());

                // Both branches set a colour, so a recycled row that was highlighted goes back to
                // white when its new module is inactive.
                if(module.getActive()) {
                    view.setBackgroundColor(mContext.getResources().getColor(R.color.colorNewObservationHighlight));
                } else {
                	view.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
                }
            }
            return view;
        }

        /**
         * Caches the three child views of a row so getView can rebind them without looking them up
         * again.
         */
        private class ViewHolder {
            TextView moduleName;
            TextView moduleCountHint;
            ImageView picto;
        }
    }

/*
 * Shows crops as rows of a picture and a switch, and collects the crops the user picks in
 * subscribedCourses, which the caller reads back through getSubscribedCourses. When a row is
 * bound, its switch starts checked if the crop code is in a stored preference list: userCrops when
 * firstConfiguration is true, userCourses otherwise. A checked crop is added to subscribedCourses.
 * Tapping the row flips the switch and adds or removes the crop, so the list always follows what
 * the user last saw.
 */
package com.melrera.companion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.entity.Crop;
import com.melrera.companion.utils.DefaultImageUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AvailableCoursesAdapter extends RecyclerView.Adapter<AvailableCoursesAdapter.ViewHolder> {

  private Context mContext;
  private List<Crop> dataset;
  private AvailableCoursesAdapter.OnItemClickListener listener;
  /**
   * Starts empty and grows as checked rows are bound, so a crop that never scrolls into view is
   * not in it even if it is stored. The setter replaces the list that the binding and click code
   * change.
   */
  private List<Crop> subscribedCourses;
  /**
   * Unboxed in bind, so it must not be null.
   */
  private Boolean firstConfiguration;

  public AvailableCoursesAdapter(Context context, List<Crop> items, Boolean firstConfiguration) {
    mContext = context;
    dataset = items;
    this.firstConfiguration = firstConfiguration;
    subscribedCourses = new ArrayList<>();
  }

  public List<Crop> getDataset() {
    return dataset;
  }

  public void setDataset(List<Crop> dataset) {
    this.dataset = dataset;
  }

  public AvailableCoursesAdapter.OnItemClickListener getListener() {
    return listener;
  }

  public void setListener(AvailableCoursesAdapter.OnItemClickListener listener) {
    this.listener = listener;
  }

  public List<Crop> getSubscribedCourses() {
    return subscribedCourses;
  }

  public void setSubscribedCourses(List<Crop> subscribedCourses) {
    this.subscribedCourses = subscribedCourses;
  }

  @NonNull
  @Override
  public AvailableCoursesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_available_courses, parent, false);
    return new AvailableCoursesAdapter.ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull AvailableCoursesAdapter.ViewHolder holder, int position) {
    holder.bind(dataset.get(position));
  }

  @Override
  public int getItemCount() {
    return this.dataset != null ? dataset.size() : 0;
  }

  public interface OnItemClickListener {
    void onItemClick(Crop crop);
  }

  public class ViewHolder extends RecyclerView.ViewHolder {

    CircleImageView cropPicto;
    SwitchCompat cropToggle;

    public ViewHolder(@NonNull View itemView) {
      super(itemView);
      cropPicto = itemView.findViewById(R.id.cropPicto);
      cropToggle = itemView.findViewById(R.id.cropToggle);
    }

    public void bind(Crop item) {
      String path = DefaultImageUtils.getCropPicturePath(mContext, item.getPicture());
      Picasso.get().load(path)
              .fit()
              .into(cropPicto);
      cropToggle.setText(item.getName());
      // The switch does not take taps itself, so the row's click listener below is the only thing
      // that changes it.
      cropToggle.setClickable(false);

      // For example, with firstConfiguration true and the crop code in userCrops, the switch is
      // checked and the crop is recorded. With it false, userCourses decides instead.
      if (firstConfiguration) {
        if (ApplicationContext.farmerPreferences.userCrops().get().contains(item.getCode())) {
          cropToggle.setChecked(true);
          // Rows are bound again each time they scroll back into view. This check stops the same
          // crop being added again on every rebind.
          if (!subscribedCourses.contains(item)) {
            subscribedCourses.add(item);
          }
        } else {
          cropToggle.setChecked(false);
        }
      }
      else {
        if (ApplicationContext.farmerPreferences.userCourses().get().contains(item.getCode())) {
          cropToggle.setChecked(true);
          if (!subscribedCourses.contains(item)) {
            subscribedCourses.add(item);
          }
        } else {
          cropToggle.setChecked(false);
        }
      }
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The switch is flipped first and its new state decides the list change. If it is now
          // unchecked and the crop is listed, the crop is removed. Otherwise the crop is appended.
          cropToggle.setChecked(!cropToggle.isChecked());
          if (!cropToggle.isChecked() && subscribedCourses.contains(item)) {
            subscribedCourses.remove(item);
          }
          else {
            subscribedCourses.add(item);
          }
        }
      });
    }
  }
}

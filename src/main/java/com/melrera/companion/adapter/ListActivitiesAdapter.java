/*
 * Shows a feed of activities in a RecyclerView, building each row's title, message and picture
 * from the activity type. Badge rows read a badge code from JSON metadata and look up that badge.
 * The group-join row builds its text from the connected user's profession. Every row then gets a
 * sender line with date, time and sender name. Opened rows show in normal, grey text with faded or
 * read-state pictures, and unopened rows in bold primary colour. removeItem and restoreItem change
 * the list one index at a time and notify only that row.
 */
package com.melrera.companion.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.dto.ActivityDTO;
import com.melrera.companion.dto.BadgeDTO;
import com.melrera.companion.entity.User;
import com.melrera.companion.service.BadgeService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.utils.DateUtils;
import com.melrera.companion.utils.DefaultImageUtils;
import com.melrera.companion.utils.ResourceUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListActivitiesAdapter extends RecyclerView.Adapter<ListActivitiesAdapter.ViewHolder> {

  private Context mContext;
  /**
   * Null until setDataset is called, and getItemCount reports 0 until then. removeItem and
   * restoreItem need a list that can be changed.
   */
  private List<ActivityDTO> dataset;

  private OnItemClickListener listener;

  public ListActivitiesAdapter(Context context) {
    mContext = context;
  }

  public void setDataset(List<ActivityDTO> dataset) {
    this.dataset = dataset;
  }

  public List<ActivityDTO> getDataset() {
    return dataset;
  }

  public void setListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  @NonNull
  @Override
  public ListActivitiesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_activities, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull ListActivitiesAdapter.ViewHolder holder, int position) {
    holder.bind(dataset.get(position));
  }

  @Override
  public int getItemCount() {
    return this.dataset != null ? dataset.size() : 0;
  }

  public interface OnItemClickListener {
    void onItemClick(ActivityDTO activity);
  }

  /**
   * With restoreItem, lets a caller take a row out and later put the same object back at the same
   * index. Each notifies just that position, so only that row animates. The position must be in
   * range for the list.
   */
  public void removeItem(int position) {
    dataset.remove(position);
    // notify the item removed by position
    notifyItemRemoved(position);
  }

  public void restoreItem(ActivityDTO item, int position) {
    dataset.add(position, item);
    // notify item added by position
    notifyItemInserted(position);
  }

  public class ViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout cardContainer;
    RelativeLayout viewBackground;
    CircleImageView picture;
    TextView title;
    TextView message;
    TextView sender;
    /**
     * Read from the layout before any bind sets the border to 0, so NEW_BADGE can put the original
     * border back on a holder that last showed a borderless type.
     */
    int defaultBorderWidth;

    public ViewHolder(@NonNull View view) {
      super(view);
      cardContainer = view.findViewById(R.id.container_activities);
      viewBackground = view.findViewById(R.id.view_background);
      picture = view.findViewById(R.id.activities_picture);
      title = view.findViewById(R.id.activities_title);
      message = view.findViewById(R.id.activities_message);
      sender = view.findViewById(R.id.activities_sender);
      defaultBorderWidth = picture.getBorderWidth();
    }

    public void bind(final ActivityDTO activity) {
      ColorMatrix matrix = null;
      // The activity's own title is shown first. Most cases below replace it with a string
      // resource, and any type not listed keeps it.
      title.setText(activity.getTitle());
      // Alpha and the colour filter are reset because holders are recycled. Only the badge and
      // weekly program cases set them again.
      picture.setAlpha(1.0f);
      picture.setColorFilter(null);

      // The type must match one of these strings exactly. Any other value skips every case, so
      // only the title, sender line, text style and click handling are set.
      switch (activity.getType()) {
        case "NEW_BADGE":
          matrix = new ColorMatrix();
          title.setText(R.string.new_badge_activity_title);
          picture.setBorderWidth(defaultBorderWidth);
          if (activity.getMetaData() != null) {
            try {
              // The metadata must be JSON with a "badge_code" key. A missing key or bad JSON
              // throws JSONException, which is caught below. The message and picture are then left
              // unset, but the filter and alpha after the try block still apply.
              JSONObject metaDataJson = new JSONObject(activity.getMetaData());
              String badgeCode = metaDataJson.getString("badge_code");
              BadgeDTO badgeDTO = BadgeService.getInstance(mContext).findByCode(badgeCode);
              if (badgeDTO.getTitleResource() != null) {
                // Turns the badge's title resource name into a string id. A result of -1 means no
                // such string exists, and the message is not set. When found, the localized badge
                // title is put into the subtitle template.
                int resId = ResourceUtils.getResIdByName(badgeDTO.getTitleResource(), R.string.class);
                if (resId != -1) {
                  String newBadgeTitle = String.format(mContext.getResources().getString(R.string.new_badge_activity_subtitle), mContext.getResources().getString(resId));
                  message.setText(newBadgeTitle);

                }
              }
              String path = DefaultImageUtils.getBadgePicturePath(mContext, badgeDTO.getIcon());
              Picasso.get().load(path).fit().noFade().into(picture);
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
          // Saturation 0 turns the picture greyscale, and 1 keeps its colours. With alpha 0.7,
          // opened badge rows look faded and unopened ones show full colour.
          matrix.setSaturation(activity.getOpened() ? 0 : 1);
          ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
          picture.setColorFilter(filter);
          picture.setAlpha(activity.getOpened() ? 0.7f : 1);
          break;
        case "NEW_WEEKLY_PROGRAM":
          matrix = new ColorMatrix();
          title.setText(R.string.weekly_program_activity_title);
          // The subtitle includes the activity's creation date, formatted by DateUtils.
          String newWeeklyProgramSubtitle = String.format(mContext.getResources().getString(R.string.weekly_program_activity_subtitle), DateUtils.dateToFullStringDDMMMM_FR(activity.getCreationDate()));
          message.setText(newWeeklyProgramSubtitle);
          picture.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_picto_programme_hebdo));
          // The fixed drawables are shown without a border. Only NEW_BADGE puts the default border
          // back.
          picture.setBorderWidth(0);
          matrix.setSaturation(activity.getOpened() ? 0 : 1);
          filter = new ColorMatrixColorFilter(matrix);
          picture.setColorFilter(filter);
          picture.setAlpha(activity.getOpened() ? 0.7f : 1);
          break;
        case "GROUP_INFO_MAJ_NOTIFY":
          message.setText(activity.getNetworkDTO().getModuleInfoTitle());
          picture.setImageDrawable(mContext.getResources().getDrawable(activity.getOpened() ? R.drawable.activite_groupe_grey : R.drawable.activite_groupe_blue));
          picture.setBorderWidth(0);
          break;
        case "PARAMPHONEREQUEST":
          title.setText(R.string.activity_fill_phone_title);
          message.setText(R.string.activity_fill_phone_full_title);
          picture.setImageDrawable(mContext.getResources().getDrawable(activity.getOpened() ? R.drawable.ic_activity_new_read : R.drawable.ic_activity_new_unread));
          picture.setBorderWidth(0);
          break;
        case "INAPPMESSAGE":
          // If the in-app message is absent, this case changes nothing, and the row keeps only its
          // title and the shared parts set after the switch.
          if (activity.getInAppMessageDTO() != null) {
            message.setText(activity.getInAppMessageDTO().getDescription());
            picture.setImageDrawable(mContext.getResources().getDrawable(activity.getOpened() ? R.drawable.ic_activity_new_read : R.drawable.ic_activity_new_unread));
            picture.setBorderWidth(0);
          }
          break;
        case "GROUPINVITATION":
          if (activity.getNetworkDTO() != null) {
            message.setText(activity.getNetworkDTO().getInvitationSubtitle());
            picture.setImageDrawable(mContext.getResources().getDrawable(activity.getOpened() ? R.drawable.ic_activity_groupinvit_read : R.drawable.ic_activity_groupinvit_unread));
            picture.setBorderWidth(0);
          }
          break;
        case "AFTERGROUPINVITATION":
          title.setText(R.string.activity_joined_group_title);
          String personalIntro;
          // Loads the connected user by id. Their profession picks one of three intro templates,
          // each filled with their first name. Calling equals on the constant means a null
          // profession falls through to the third template instead of failing.
          User userConnected = UserService.getInstance(mContext).getById(ApplicationContext.USER_CONNECTED_ID);
          if(ApplicationContext.PROFESSION_CROP_ADVISOR.equals(userConnected.getProfession())){
            personalIntro = String.format(mContext.getString(R.string.activity_joined_group_as_advisor_intro), userConnected.getFirstname());
          } else if (ApplicationContext.PROFESSION_GROWER.equals(userConnected.getProfession())){
            personalIntro = String.format(mContext.getString(R.string.activity_joined_group_as_farmer_intro), userConnected.getFirstname());
          } else {
            personalIntro = String.format(mContext.getString(R.string.activity_joined_group_as_other_intro), userConnected.getFirstname());
          }
          // Line breaks in the template are turned into spaces, so the intro reads as one run of
          // text in the row.
          message.setText(personalIntro.replace("\n", " "));
          picture.setImageDrawable(mContext.getResources().getDrawable(activity.getOpened() ? R.drawable.ic_activity_groupinvit_read : R.drawable.ic_activity_groupinvit_unread));
          picture.setBorderWidth(0);
          break;
      }

      // The template gets the creation date, then the time, then the sender's full name, in that
      // order.
      String dateString = String.format(mContext.getString(R.string.consult_activity_detail_sender), DateUtils.dateToStringDDMMYYYY_FR(activity.getCreationDate()), DateUtils.dateToStringHHmm(activity.getCreationDate()), activity.getFromUserFullName());
      sender.setText(dateString);

      // Both branches set all three properties because a recycled holder keeps its earlier
      // styling.
      if (activity.getOpened()) {
        title.setTypeface(null, Typeface.NORMAL);
        sender.setTypeface(null, Typeface.NORMAL);
        sender.setTextColor(mContext.getResources().getColor(R.color.colorMediumGray));
      } else {
        title.setTypeface(null, Typeface.BOLD);
        sender.setTypeface(null, Typeface.BOLD);
        sender.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
      }

      // The listener present at bind time is used, and each bind replaces the row's handler. This
      // way a recycled row reports the activity it shows now.
      if (listener != null) {
        itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            listener.onItemClick(activity);
          }
        });
      }
    }
  }
}

/*
 * Draws badges as a vertical progress track: each row has a top connector, an optional checkpoint
 * dot with the points needed, the badge card, and a bottom connector. A badge is shown as reached
 * when userScore is at least its scoreMin and it is not the last row. Reached rows get coloured
 * connectors, a filled checkpoint, an acquired marker and a white card. Badges above the score get
 * a warm grey card and a greyscale icon. Whether a row counts as last comes from the current
 * dataset size.
 */
package com.melrera.companion.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;
import com.melrera.companion.dto.BadgeDTO;
import com.melrera.companion.utils.DefaultImageUtils;
import com.melrera.companion.utils.ResourceUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ListBadgesAdapter extends RecyclerView.Adapter<ListBadgesAdapter.ViewHolder> {

  private Context mContext;
  private List<BadgeDTO> dataset;
  /**
   * When null, no row is marked reached and no icon is greyed. When set, every badge's scoreMin
   * must be non-null, because the comparisons below unbox it.
   */
  private Long userScore;

  public ListBadgesAdapter(Context context, Long userScore) {
    mContext = context;
    this.userScore = userScore;
  }

  public List<BadgeDTO> getDataset() {
    return dataset;
  }

  public void setDataset(List<BadgeDTO> dataset) {
    this.dataset = dataset;
  }

  @NonNull
  @Override
  public ListBadgesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_user_status_badge, parent, false);
    return new ListBadgesAdapter.ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull ListBadgesAdapter.ViewHolder holder, int position) {
    holder.bind(dataset.get(position), position);
  }

  @Override
  public int getItemCount() {
    return this.dataset != null ? dataset.size() : 0;
  }

  public class ViewHolder extends RecyclerView.ViewHolder {

    View top;
    View topCheckpoint;
    View bottom;
    LinearLayout pointsLayout;
    TextView pointsCount;
    CardView badgeCard;
    TextView badgeName;
    TextView badgeDescription;
    CircleImageView badgePicto;
    ImageView badgeAcquiredCard;

    public ViewHolder(@NonNull View itemView) {
      super(itemView);
      top = itemView.findViewById(R.id.top);
      topCheckpoint = itemView.findViewById(R.id.topCheckpoint);
      bottom = itemView.findViewById(R.id.bottom);
      pointsLayout = itemView.findViewById(R.id.pointsLayout);
      pointsCount = itemView.findViewById(R.id.pointsCount);
      badgeCard = itemView.findViewById(R.id.badgeCard);
      badgeName = itemView.findViewById(R.id.badgeName);
      badgeDescription = itemView.findViewById(R.id.badgeDescription);
      badgePicto = itemView.findViewById(R.id.badgePicto);
      badgeAcquiredCard = itemView.findViewById(R.id.badgeAcquiredCard);
    }

    public void bind(BadgeDTO badge, int position) {
      // The last row has no bottom connector, so the track stops at the final badge.
      bottom.setVisibility(position == dataset.size() - 1 ? View.GONE : View.VISIBLE);
      // A scoreMin of null or 0 hides the points label and the checkpoint dot. This is typical for
      // a starting badge.
      if (badge.getScoreMin() != null && !badge.getScoreMin().equals(0l)) {
        pointsLayout.setVisibility(View.VISIBLE);
        topCheckpoint.setVisibility(View.VISIBLE);
        pointsCount.setText(String.valueOf(badge.getScoreMin()));
      }
      else{
        pointsLayout.setVisibility(View.GONE);
        topCheckpoint.setVisibility(View.GONE);
      }

      if (badge.getTitleResource() != null) {
        int resId = ResourceUtils.getResIdByName(badge.getTitleResource(), R.string.class);
        if (resId != -1) {
          badgeName.setText(resId);
        }
      }
      if (badge.getDescriptionResource() != null) {
        int resId = ResourceUtils.getResIdByName(badge.getDescriptionResource(), R.string.class);
        if (resId != -1) {
          badgeDescription.setText(resId);
        }
      }

      String path = DefaultImageUtils.getBadgePicturePath(mContext, badge.getIcon());

      Picasso.get().load(path).fit().noFade().into(badgePicto);

      // Example with scoreMin values 0, 100 and 250 and a userScore of 120. Rows 0 and 1 are
      // reached and get coloured. Row 2 is last, so it always takes the else branch, and since 120
      // < 250 it is also greyed below. The card colour is set only in this branch, or below when
      // the score is too low.
      if (userScore != null && position < dataset.size() - 1 && userScore >= dataset.get(position).getScoreMin()) {
        top.setBackgroundColor(mContext.getResources().getColor(R.color.lv0));
        topCheckpoint.setBackground(mContext.getResources().getDrawable(R.drawable.circle_badge_checkpoint_reached));
        bottom.setBackgroundColor(mContext.getResources().getColor(R.color.lv0));
        badgeAcquiredCard.setVisibility(View.VISIBLE);
        badgeCard.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
      }
      else {
        top.setBackgroundColor(mContext.getResources().getColor(R.color.colorTabInactive));
        topCheckpoint.setBackground(mContext.getResources().getDrawable(R.drawable.circle_badge_checkpoint));
        bottom.setBackgroundColor(mContext.getResources().getColor(R.color.colorTabInactive));
        badgeAcquiredCard.setVisibility(View.GONE);
      }
      if (userScore != null && userScore >= dataset.get(position).getScoreMin() && position < dataset.size() - 1 && userScore < dataset.get(position + 1).getScoreMin()) {
      } else if (userScore != null && userScore >= dataset.get(position).getScoreMin() && position == dataset.size() - 1) {
      }

      // The filter is cleared in the else branch because a recycled holder may still carry a
      // greyscale filter from a badge it showed before.
      if (userScore != null && userScore < dataset.get(position).getScoreMin()) {
        badgeCard.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorWarmGray));
        ColorMatrix matrix = null;
        matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        badgePicto.setColorFilter(filter);
      } else {
        badgePicto.clearColorFilter();
      }
    }
  }
}

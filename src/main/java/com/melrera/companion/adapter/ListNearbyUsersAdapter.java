/*
 * Builds a ranked list of nearby users. Each row shows a medal or rank number, profile picture,
 * badge, username, distance from a reference point and the number of observations in the campaign.
 * The reference coordinates are fixed in the constructor. The list arrives later through
 * setDataset, and its order is the ranking, because bind derives the rank from the item's index.
 * BadgeService resolves badge codes, and the click listener must be set before rows are bound.
 */
package com.melrera.companion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.dto.BadgeDTO;
import com.melrera.companion.dto.UserProfileDTO;
import com.melrera.companion.service.BadgeService;
import com.melrera.companion.utils.DefaultImageUtils;
import com.melrera.companion.utils.MapUtils;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ListNearbyUsersAdapter extends RecyclerView.Adapter<ListNearbyUsersAdapter.ViewHolder> {

    private Context mContext;
    private List<UserProfileDTO> dataset;
    /**
     * Reference coordinates from the constructor, measured against each user's farm location when
     * computing the distance text.
     */
    private double lat;
    private double lng;

    private BadgeService badgeService;

    private ListNearbyUsersAdapter.OnItemClickListener listener;

    public ListNearbyUsersAdapter(Context context, double lat, double lng) {
        this.mContext = context;
        this.lat = lat;
        this.lng = lng;

        badgeService = BadgeService.getInstance(context);
    }

    /**
     * Only replaces the list reference. No change notification is issued here, so the caller must
     * refresh the list.
     */
    public void setDataset(List<UserProfileDTO> dataset) {
        this.dataset = dataset;
    }

    public List<UserProfileDTO> getDataset() {
        return dataset;
    }

    public void setListener(ListNearbyUsersAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ListNearbyUsersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_nearby_user, parent, false);
        return new ViewHolder(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull ListNearbyUsersAdapter.ViewHolder holder, int position) {
        UserProfileDTO user = dataset.get(position);
        holder.bind(user);
    }

    @Override
    public int getItemCount() {
        return dataset != null ? dataset.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout cardContainer;

        ImageView medal;
        TextView ranking;

        CircleImageView picture;
        CircleImageView badgePicto;

        TextView pseudo;
        TextView distance;

        TextView observationsCount;
        TextView observations;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            cardContainer = itemView.findViewById(R.id.cardContainer);

            medal = itemView.findViewById(R.id.medal);
            ranking = itemView.findViewById(R.id.ranking);
            picture = itemView.findViewById(R.id.picture);
            badgePicto = itemView.findViewById(R.id.badge);

            pseudo = itemView.findViewById(R.id.pseudo);
            distance = itemView.findViewById(R.id.distance);

            observationsCount = itemView.findViewById(R.id.observationsCount);
            observations = itemView.findViewById(R.id.observations);
        }

        public void bind(final UserProfileDTO item) {
            /* Ranking */
            medal.setVisibility(View.VISIBLE);
            ranking.setVisibility(View.INVISIBLE);
            // The rank comes from the item's index in the dataset. Indexes 0, 1 and 2 show the
            // gold, silver and bronze medal images. Index 4 hides the medal and shows the text
            // "5".
            switch (dataset.indexOf(item)) {
                case 0:
                    Picasso.get().load(R.drawable.medal_1).fit().centerInside().into(medal);
                    break;
                case 1:
                    Picasso.get().load(R.drawable.medal_2).fit().centerInside().into(medal);
                    break;
                case 2:
                    Picasso.get().load(R.drawable.medal_3).fit().centerInside().into(medal);
                    break;
                default:
                    medal.setVisibility(View.INVISIBLE);
                    ranking.setVisibility(View.VISIBLE);
                    ranking.setText(String.valueOf(dataset.indexOf(item) + 1));
                    break;
            }

            /* Background color */
            if (item.getId().equals(ApplicationContext.USER_CONNECTED_ID)) {
                cardContainer.setBackgroundColor(mContext.getResources().getColor(R.color.colorNewObservationHighlight));
            } else {
                cardContainer.setBackgroundColor(mContext.getResources().getColor(R.color.colorBackgroundWhite));
            }

            /* User profile picture */
            if (item.getPhoto() != null) {
                Picasso.get()
                        .load(ApplicationContext.BASE_URL + "/Upload/Profils/" + item.getPhoto())
                        .placeholder(item.getGender().equals("M") ? R.drawable.man : R.drawable.woman)
                        .error(item.getGender().equals("M") ? R.drawable.man : R.drawable.woman)
                        .fit()
                        .centerInside()
                        .noFade()
                        .into(picture);
            } else {
                // A user without a photo gets the gender default drawable directly.
                Picasso.get()
                        .load(item.getGender().equals("M") ? R.drawable.man : R.drawable.woman)
                        .fit()
                        .centerInside()
                        .noFade()
                        .into(picture);
            }

            /* Badge picture */
            Picasso.get().cancelRequest(badgePicto);
            badgePicto.setImageDrawable(null);
            if (item.getBadgeCode() != null) {
                BadgeDTO badge = badgeService.findByCode(item.getBadgeCode());
                if (badge != null) {
                    String path = DefaultImageUtils.getBadgePicturePath(mContext, badge.getIcon());
                    Picasso.get().load(path).fit().noFade().into(badgePicto);
                }
            }

            /* Pseudo */
            pseudo.setText(item.getUsername());

            /* Distance */
            LatLng currentLocation = new LatLng(lat, lng);
            LatLng farmLocation = new LatLng(item.getFarmLatitude(), item.getFarmLongitude());
            distance.setText(MapUtils.getDistanceFromLatLngInKm(currentLocation, farmLocation) + " km");

            /* Observations in campaign */
            observationsCount.setText(String.valueOf(item.getObservationsInCampaignCount()));
            // The plural string is used only for counts greater than 1, so both 0 and 1 use the
            // singular.
            String observationString = mContext.getString(item.getObservationsInCampaignCount() > 1 ?
                    R.string.nearby_users_ranking_observations_plural :
                    R.string.nearby_users_ranking_observations_singular);
            observations.setText(observationString);

            // Attached on each bind so the handler reports the item currently shown in this
            // recycled row.
            if (listener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(item);
                    }
                });
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(UserProfileDTO item);
    }
}

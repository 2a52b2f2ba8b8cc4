/*
 * Shows network invitations with the invited user's name and, for invitations not yet accepted,
 * how long ago each one was sent. The list can be swapped through setDataset. Each bind builds the
 * age text from TimeUtils and the app's language code.
 */
package com.melrera.companion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.dto.ActivityDTO;
import com.melrera.companion.dto.UserNetworkDTO;
import com.melrera.companion.utils.TimeUtils;

import java.util.List;
import java.util.Locale;

public class ListInvitationsAdapter extends RecyclerView.Adapter<ListInvitationsAdapter.ViewHolder> {

    private Context mContext;
    private List<UserNetworkDTO> dataset;

    public ListInvitationsAdapter(Context context, List<UserNetworkDTO> invitations) {
        this.mContext = context;
        this.dataset = invitations;
    }

    /**
     * Only replaces the reference; the RecyclerView is not notified, so rows already on screen
     * still show the old data.
     */
    public void setDataset(List<UserNetworkDTO> dataset) {
        this.dataset = dataset;
    }

    public List<UserNetworkDTO> getDataset() {
        return this.dataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_invitations, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(dataset.get(position));
    }

    @Override
    public int getItemCount() {
        return dataset != null ? dataset.size() : 0;
    }

    public interface OnItemClickListener {
        void onItemClick(ActivityDTO item);
    };

    public class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout cardContainer;

        TextView title;
        TextView sendDate;

        public ViewHolder(View itemView) {
            super(itemView);

            cardContainer = (RelativeLayout) itemView.findViewById(R.id.container_invitations);
            title = (TextView) itemView.findViewById(R.id.invitations_title);
            sendDate = (TextView) itemView.findViewById(R.id.invitations_date);
        }

        public void bind(final UserNetworkDTO userNetworkDTO){
            title.setText(userNetworkDTO.getInvitedUserFullName());

            // The literal is on the left, so a null status counts as not accepted and the sent
            // date is shown.
            if(!"USER_ACCEPTED".equals(userNetworkDTO.getStatus())) {
                String daysFromInvitation = TimeUtils.getDaysTextFromActualDateToNow(mContext, userNetworkDTO.getInvitationDate());

                // An empty day text from TimeUtils selects the sent-today string. Otherwise the
                // day text goes into the sent-since format, and when the app language code equals
                // English a space and the report_age_base string are added after it first.
                String sendDateText = "".equals(daysFromInvitation) ?
                        mContext.getResources().getString(R.string.invitation_sent_today) :
                        String.format(
                                mContext.getResources().getString(R.string.invitation_sent_since),
                                daysFromInvitation + (Locale.ENGLISH.getLanguage().equals(ApplicationContext.LANGUAGE_CODE) ? " " + mContext.getResources().getString(R.string.report_age_base) : ""));

                sendDate.setText(sendDateText);
                // a recycled view may have been hidden for an accepted invitation
                sendDate.setVisibility(View.VISIBLE);
            }
            else{
                // Accepted invitations hide the date line and keep only the name.
                sendDate.setVisibility(View.GONE);
            }
        }
    }
}

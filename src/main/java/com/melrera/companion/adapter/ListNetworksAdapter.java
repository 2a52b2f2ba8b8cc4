/*
 * Shows the user's networks as tiles with an image and a title, plus at most one information
 * block. The block is chosen in priority order: a pending invitation, then an unread info message,
 * then the network's top pests. The list comes from setDataset, and onBindViewHolder forwards each
 * item to ViewHolder.bind. A message counts as unread by comparing its date with the last cockpit
 * access for that network, which getLastNetworkCockpitAccess parses from a farmerPreferences
 * string. Pest pictures are resolved through the PestService singleton and DefaultImageUtils.
 */
package com.melrera.companion.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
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
import com.melrera.companion.dto.SynthesisCropPestDTO;
import com.melrera.companion.dto.SynthesisNetworkDTO;
import com.melrera.companion.entity.Pest;
import com.melrera.companion.entity.PestCrop;
import com.melrera.companion.service.PestService;
import com.melrera.companion.utils.DefaultImageUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ListNetworksAdapter extends RecyclerView.Adapter<ListNetworksAdapter.ViewHolder> {

    private Context mContext;
    private List<SynthesisNetworkDTO> dataset;

    private OnItemClickListener listener;

    public ListNetworksAdapter(Context context) {
        this.mContext = context;
    }

    public List<SynthesisNetworkDTO> getDataset() {
        return dataset;
    }

    /**
     * Only replaces the list reference. The caller must notify the adapter for the change to show.
     */
    public void setDataset(List<SynthesisNetworkDTO> dataset) {
        this.dataset = dataset;
    }

    public OnItemClickListener getListener() {
        return listener;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ListNetworksAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.network_item, parent, false);
        return new ViewHolder(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull ListNetworksAdapter.ViewHolder holder, int position) {
        SynthesisNetworkDTO networkDTO = dataset.get(position);
        holder.bind(networkDTO);
    }

    @Override
    public int getItemCount() {
        return dataset != null ? dataset.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView picture;
        TextView groupName;

        RelativeLayout topPests;
        CircleImageView firstPest;
        CircleImageView secondPest;
        CircleImageView thirdPest;

        RelativeLayout messageInfo;
        TextView subject;
        TextView body;

        TextView pendingInvitation;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            picture = itemView.findViewById(R.id.picture);
            groupName = itemView.findViewById(R.id.group_name);

            topPests = itemView.findViewById(R.id.topPests);
            firstPest = itemView.findViewById(R.id.firstPest);
            secondPest = itemView.findViewById(R.id.secondPest);
            thirdPest = itemView.findViewById(R.id.thirdPest);

            messageInfo = itemView.findViewById(R.id.messageInfo);
            subject = itemView.findViewById(R.id.subject);
            body = itemView.findViewById(R.id.body);

            pendingInvitation = itemView.findViewById(R.id.pendingInvitation);
        }

        public void bind(final SynthesisNetworkDTO item) {
            // The network image is loaded by its file name from the server's network upload
            // folder.
            Picasso.get().load(Uri.parse(ApplicationContext.BASE_URL + "/Upload/Networks/" + item.getImage())).into(picture);
            groupName.setText(String.format(mContext.getResources().getString(R.string.synthesis_network_tile_title), item.getName()));

            // reset views
            topPests.setVisibility(View.GONE);
            messageInfo.setVisibility(View.GONE);
            pendingInvitation.setVisibility(View.GONE);

            // Pending invitation
            if (item.getInvitationActivityId() != null) {
                pendingInvitation.setVisibility(View.VISIBLE);
            } // Unread info message in network
            else if (item.getInfoMessageDate() != null && (getLastNetworkCockpitAccess(item.getId()) == null || item.getInfoMessageDate().compareTo(getLastNetworkCockpitAccess(item.getId())) > 0)) {
                messageInfo.setVisibility(View.VISIBLE);
                subject.setText(item.getInfoMessageTitle());

                // On API 24 and above, these flags make paragraphs, blockquotes, divs, headings,
                // lists and list items end with a single line break. Older versions use the legacy
                // parser.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    body.setText(Html.fromHtml(item.getInfoMessage(), Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH | Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM));
                } else {
                    body.setText(Html.fromHtml(item.getInfoMessage()));
                }
            } // Top pests
            else if (item.getTopPests().size() > 0) {
                topPests.setVisibility(View.VISIBLE);
                // Views are filled in order until the pest list runs out: two top pests fill the
                // first two views and the third view is hidden. Null entries hide their view.
                CircleImageView[] views = {firstPest, secondPest, thirdPest};
                for (int i = 0; i < views.length; i++) {
                    if (i < item.getTopPests().size()) {
                        SynthesisCropPestDTO pest = (SynthesisCropPestDTO) item.getTopPests().get(i);
                        if (pest != null) {
                            views[i].setVisibility(View.VISIBLE);
                            // The pest entity and its crop pairing for the app's country code are
                            // both looked up. The pairing's first picture, together with the
                            // entity, gives the image path.
                            Pest pestEntity = PestService.getInstance(mContext)
                                    .findByCode(pest.getPestCode());
                            PestCrop pestCrop = PestService.getInstance(mContext)
                                    .findPestCrop(pest.getCropCode(), pest.getPestCode(), ApplicationContext.COUNTRY_CODE);
                            String path = DefaultImageUtils.getPestPicturePath(mContext, pestCrop.getPicture1(), pestEntity);
                            Picasso.get().load(path).noFade().into(views[i]);
                        } else {
                            views[i].setVisibility(View.GONE);
                        }
                    } else {
                        views[i].setVisibility(View.GONE);
                    }
                }
            } else {
                topPests.setVisibility(View.GONE);
                messageInfo.setVisibility(View.GONE);
                pendingInvitation.setVisibility(View.GONE);
            }

            // Attached on each bind so the click reports the network currently shown in this
            // recycled tile.
            if (listener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(item);
                    }
                });
            }
        }

        /**
         * The preference string holds "networkId;millis" pairs separated by "/". The first pair
         * whose id equals networkId gives the date. For example, with "3;a/7;b" and id 7, the
         * second pair matches and b is parsed. Null is returned when no pair matches.
         */
        private Date getLastNetworkCockpitAccess(Integer networkId) {
            Date date = null;
            for (String statePair : ApplicationContext.farmerPreferences.lastNetworkCockpitAccess().get().split("/")) {
                if (statePair.split(";")[0].equals(String.valueOf(networkId))) {
                    String dateString = statePair.split(";")[1];
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    // The second field is read as milliseconds since the epoch.
                    date = new Date(Long.parseLong(dateString));
                    break;
                }
            }
            return date;
        }
    }

    /**
     * Receives the tapped network's data object.
     */
    public interface OnItemClickListener {
        void onItemClick(SynthesisNetworkDTO network);
    }
}

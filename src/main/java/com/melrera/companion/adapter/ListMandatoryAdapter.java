/*
 * Shows each weekly mandatory program entry as a card with its point reward, progress stars, pest
 * picture and name, and an add or done button. The adapter keeps the list passed to its
 * constructor and one PestService instance. onCreateViewHolder inflates the card layout, and
 * onBindViewHolder hands the item at that position to ViewHolder.bind, which does all the view
 * work. Clicks reach the OnItemClickListener only if it was set before the row was bound, because
 * bind attaches the click handlers.
 */
package com.melrera.companion.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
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
import com.melrera.companion.dto.CourseProgramContentDTO;
import com.melrera.companion.dto.CourseUserProgramContentDTO;
import com.melrera.companion.entity.Pest;
import com.melrera.companion.service.PestService;
import com.melrera.companion.utils.DefaultImageUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ListMandatoryAdapter extends RecyclerView.Adapter<ListMandatoryAdapter.ViewHolder> {

    private Context mContext;
    private List<CourseUserProgramContentDTO> dataset;
    private ListMandatoryAdapter.OnItemClickListener listener;
    private PestService pestService;

    public ListMandatoryAdapter(Context context, List<CourseUserProgramContentDTO> dataset) {
        this.mContext = context;
        this.dataset = dataset;
        // The pest service is fetched once here and reused by every bind to look up pest entities
        // by code.
        pestService = PestService.getInstance(mContext);
    }

    public void setListener(ListMandatoryAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ListMandatoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_mandatory_weekly_program, parent, false);
        return new ViewHolder(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull ListMandatoryAdapter.ViewHolder holder, int position) {
        CourseUserProgramContentDTO content = dataset.get(position);
        holder.bind(content);
    }

    @Override
    public int getItemCount() {
        // A null dataset counts as an empty list instead of throwing.
        return dataset != null ? dataset.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView createObservation;
        CardView cardview;

        LinearLayout pointsLayout;
        TextView pointsTextView;

        LinearLayout progressionLayout;
        /**
         * Holds star1, star2 and star3 in that order, so index i in the bind loop is the (i+1)-th
         * star.
         */
        ArrayList<ImageView> stars;
        ImageView star1;
        ImageView star2;
        ImageView star3;

        CircleImageView pestPicture;
        TextView pestName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            stars = new ArrayList<>();

            createObservation = itemView.findViewById(R.id.createObservation);
            cardview = itemView.findViewById(R.id.cardview);

            pointsLayout = itemView.findViewById(R.id.pointsLayout);
            pointsTextView = itemView.findViewById(R.id.pointsTextView);

            progressionLayout = itemView.findViewById(R.id.progressionLayout);
            star1 = itemView.findViewById(R.id.star1);
            stars.add(star1);
            star2 = itemView.findViewById(R.id.star2);
            stars.add(star2);
            star3 = itemView.findViewById(R.id.star3);
            stars.add(star3);

            pestPicture = itemView.findViewById(R.id.pestPicture);
            pestName = itemView.findViewById(R.id.pestName);
        }

        public void bind(final CourseUserProgramContentDTO item) {
            CourseProgramContentDTO programContent = item.getContent();

            // The goal is reached once the user's quantity is at least the content's goal. For
            // example, quantity 2 with goal 2 is reached, which gives the check icon and gold
            // point text, while quantity 1 with goal 2 gives the add icon and gray text.
            boolean goalReached = item.getQuantity() >= item.getContent().getQuantityGoal();
            createObservation.setImageResource(goalReached ? R.drawable.ic_correct_symbol_2: R.drawable.circle_add_orange_background);

            pointsTextView.setText(String.valueOf(programContent.getScoreGoal()));
            // Recolours every TextView child of the points layout, not only the number, so any
            // label beside it follows the same gold or gray state.
            for (int i = 0; i < pointsLayout.getChildCount(); i++) {
                if (pointsLayout.getChildAt(i) instanceof TextView) {
                    TextView textView = (TextView) pointsLayout.getChildAt(i);
                    textView.setTextColor(mContext.getResources().getColor(goalReached ? R.color.colorGold : R.color.colorDarkGray));
                }
            }

            // All stars are hidden first because holders are recycled. Without this, a holder last
            // bound to a goal of 3 would keep three stars visible for an item whose goal is 1.
            star1.setVisibility(View.GONE);
            star2.setVisibility(View.GONE);
            star3.setVisibility(View.GONE);
            // Shows one star per unit of the quantity goal and fills those already done. For
            // quantity 1 and goal 3, the first star is filled and the second and third are empty.
            for (int i = 0; i < programContent.getQuantityGoal(); i++) {
                stars.get(i).setVisibility(View.VISIBLE);
                stars.get(i).setImageResource(item.getQuantity() > i ? R.drawable.ic_star_filled : R.drawable.ic_star_empty);
            }

            // The local pest entity and the content's own image name are both passed to
            // DefaultImageUtils to choose the picture path.
            Pest pestEntity = pestService.findByCode(programContent.getPestCode());
            String pestPath = DefaultImageUtils.getPestPicturePath(mContext, programContent.getPestImg(), pestEntity);
            Picasso.get().load(pestPath).noFade().fit().into(pestPicture);
            pestPicture.setBorderColor(mContext.getResources().getColor(R.color.colorDarkGray));
            // The border width is 1dp converted to pixels through the display density. At a
            // density of 2.0 the border is 2 pixels.
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            pestPicture.setBorderWidth((int) (1 * metrics.density));

            pestName.setText(programContent.getPestName());

            // Handlers are attached on every bind so they capture the current item. A recycled
            // holder therefore never reports the item it showed before.
            if (listener != null) {
                cardview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCardClick(item);
                    }
                });

                createObservation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAddClick(item);
                    }
                });
            }
        }
    }

    /**
     * Separates a tap on the whole card from a tap on the add or done button. Both callbacks
     * receive the bound item.
     */
    public interface OnItemClickListener {
        void onCardClick(CourseUserProgramContentDTO course);
        void onAddClick(CourseUserProgramContentDTO course);
    }
}

/*
 * Lists a weekly program's optional content items. Only items whose content has action type
 * "OBSERVATION" are drawn. Any other item, or one with no content, becomes an invisible row that
 * keeps its space and has no click handler. A drawn row shows the score goal, a filled or empty
 * star and gold or gray point text depending on whether the item's quantity is above zero, and the
 * pest picture, bordered, with the pest name. Taps go to the listener from setListener, but only
 * for rows bound while a listener is set.
 */
package com.melrera.companion.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;
import com.melrera.companion.dto.CourseProgramContentDTO;
import com.melrera.companion.dto.CourseUserProgramContentDTO;
import com.melrera.companion.entity.Pest;
import com.melrera.companion.service.PestService;
import com.melrera.companion.utils.DefaultImageUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ListOptionalAdapter extends RecyclerView.Adapter<ListOptionalAdapter.ViewHolder> {

    /**
     * A null list gives zero rows; otherwise every position must exist in it.
     */
    private List<CourseUserProgramContentDTO> dataset;
    private OnItemClickListener listener;
    /**
     * Must be an Activity, because bind casts it to read display metrics.
     */
    private Context mContext;
    private PestService pestService;

    /**
     * Only rows bound after this call get the new listener; rows already on screen keep the
     * handler they had until they are rebound.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public ListOptionalAdapter(Context mContext, List<CourseUserProgramContentDTO> dataset) {
        this.mContext = mContext;
        this.dataset = dataset;
        this.pestService = PestService.getInstance(this.mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_optional_weekly_program, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Content is checked for null first, but the action type must be non-null once content
        // exists, because equals is called on it.
        if(dataset.get(position).getContent() != null && dataset.get(position).getContent().getActionType().equals("OBSERVATION")) {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.bind(dataset.get(position));
        } else {
            // INVISIBLE rather than GONE, so a skipped item still takes up its slot in the list.
            holder.itemView.setVisibility(View.INVISIBLE);
            // Clears the handler a recycled view may carry from an earlier observation item.
            holder.itemView.setOnClickListener(null);
        }
    }


    @Override
    public int getItemCount() {
        return dataset != null ? dataset.size() : 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout pointsLayout;
        TextView pointsTextView;
        ImageView star;
        CircleImageView pestPicture;
        TextView pestName;

        public ViewHolder(View view) {
            super(view);
            pointsLayout = (LinearLayout) view.findViewById(R.id.pointsLayout);
            pointsTextView = (TextView) view.findViewById(R.id.pointsTextView);
            star = (ImageView) view.findViewById(R.id.star);
            pestPicture = (CircleImageView) view.findViewById(R.id.pestPicture);
            pestName = (TextView) view.findViewById(R.id.pestName);
        }

        public void bind(final CourseUserProgramContentDTO item) {
            CourseProgramContentDTO content = item.getContent();

            pointsTextView.setText(String.valueOf(content.getScoreGoal()));

            // Any quantity of one or more counts as completed: quantity 0 gives gray text and an
            // empty star, and quantity 2 gives gold text and a filled star.
            boolean completed = item.getQuantity() > 0;

            // Recolours every direct TextView child of pointsLayout, so any label beside
            // pointsTextView changes colour with it.
            for (int i = 0; i < pointsLayout.getChildCount(); i++) {
                if (pointsLayout.getChildAt(i) instanceof TextView) {
                    TextView tv = (TextView) pointsLayout.getChildAt(i);
                    tv.setTextColor(mContext.getResources().getColor(completed ? R.color.colorGold : R.color.colorDarkGray));
                }
            }

            // Set star image, shown in grayscale
            star.setImageResource(completed ? R.drawable.ic_star_filled : R.drawable.ic_star_empty);
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);

            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            // The zero-saturation filter is applied on every bind, whatever the state, so the
            // filled or empty star shape is what tells the states apart.
            star.setColorFilter(filter);

            Pest mPest = pestService.findByCode(content.getPestCode());

            // Without a matching pest, the pending load is cancelled and the image cleared, so a
            // recycled row cannot keep or later receive the previous pest's picture.
            if (mPest != null) {


                // DefaultImageUtils picks the path from the content's pest image and the pest
                // record.
                Picasso.get().load(DefaultImageUtils.getPestPicturePath(mContext,
                        content.getPestImg(),
                        mPest))
                        .noFade().fit().into(pestPicture);
            } else {
                Picasso.get().cancelRequest(pestPicture);
                pestPicture.setImageDrawable(null);
            }

            pestPicture.setBorderColor(mContext.getResources().getColor(R.color.colorDarkGray));
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Turns 1 dp into pixels: density 3.0 gives 3 px, and density 1.5 truncates to 1 px.
            int borderWidth = (int) (1f * metrics.density);
            pestPicture.setBorderWidth(borderWidth);

            // The name comes from the content item, not from the pest record looked up above.
            pestName.setText(content.getPestName());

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
        void onItemClick(CourseUserProgramContentDTO item);
    }
}

/*
 * Lists the pests of a program's contents, each as a round picture with the pest's name. Each bind
 * looks up the pest by code through PestService and, when it is found, loads its picture with
 * Picasso using the content's image version. The border colour and width are the same for every
 * row.
 */
package com.melrera.companion.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;
import com.melrera.companion.dto.CourseProgramContentDTO;
import com.melrera.companion.entity.Pest;
import com.melrera.companion.service.PestService;
import com.melrera.companion.utils.DefaultImageUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ListGrowthStageCourseResumeAdapter extends RecyclerView.Adapter<ListGrowthStageCourseResumeAdapter.ViewHolder> {

    private Context mContext;
    private List<CourseProgramContentDTO> dataset;

    private PestService pestService;

    public ListGrowthStageCourseResumeAdapter(Context context, List<CourseProgramContentDTO> growthstagesList){
        this.mContext = context;
        this.dataset = growthstagesList;

        // The lookup service is obtained once per adapter and reused for every bind.
        this.pestService = PestService.getInstance(context);
    }

    @Override
    public ListGrowthStageCourseResumeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_course_resume, parent, false);
        ListGrowthStageCourseResumeAdapter.ViewHolder holder = new ListGrowthStageCourseResumeAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ListGrowthStageCourseResumeAdapter.ViewHolder holder, int position) {
        holder.bind(dataset.get(position));
    }

    @Override
    public int getItemCount() {
        return dataset != null ? dataset.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        CircleImageView pestPicture;
        TextView pestName;

        public ViewHolder(View itemView) {
            super(itemView);

            pestPicture = (CircleImageView) itemView.findViewById(R.id.pestPicture);
            pestName = (TextView) itemView.findViewById(R.id.pestName);
        }

        public void bind(final CourseProgramContentDTO pest){
            // Cancels any load still pending for this view and blanks it, so a recycled row never
            // shows the previous pest's picture, even when the new item has no code or no matching
            // pest.
            Picasso.get().cancelRequest(pestPicture);
            pestPicture.setImageDrawable(null);
            // With a null code or an unknown pest the picture stays empty while the name is still
            // set below.
            if(pest.getPestCode() != null){
                Pest pestBase = pestService.findByCode(pest.getPestCode());

                if(pestBase != null){
                    Picasso.get()
                            .load(DefaultImageUtils.getPestPicturePath(mContext, pest.getPestImg(), pestBase))
                            .noFade()
                            .fit()
                            .into(pestPicture);
                }
            }

            pestPicture.setBorderColor(mContext.getResources().getColor(R.color.colorDarkGray));

            // Density turns the 1dp border into pixels; at density 3.0 the width is 3px.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            pestPicture.setBorderWidth((int) (1 * displayMetrics.density));

            pestName.setText(pest.getPestName());
        }
    }
}

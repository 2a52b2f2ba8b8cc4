/*
 * Renders a vertical course of growth stages, each with a stage picture, the mandatory pests to
 * survey and the points on offer. Binding runs in list order and sets the shared isCurrentDrawn
 * flag once the user's current stage has been bound, so points show on stages bound up to that one
 * and are hidden after it. setDataset resets the flag for a new list. Pest icons are found by code
 * through PestService and loaded with Picasso into small circles added to the row at runtime, and
 * a tap passes the stage item to the listener when one is set.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;
import com.melrera.companion.dto.CourseProgramContentDTO;
import com.melrera.companion.dto.CourseProgramDTO;
import com.melrera.companion.entity.Pest;
import com.melrera.companion.service.PestService;
import com.melrera.companion.utils.DefaultImageUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ListCourseGrowthstagesAdapter extends RecyclerView.Adapter<ListCourseGrowthstagesAdapter.ViewHolder> {

    private Context mContext;
    private List<CourseProgramDTO> dataset;
    private OnItemClickListener listener;

    private PestService pestService;

    /**
     * True once a row for the user's current program has been bound. It decides whether points
     * show for rows bound afterwards and is only reset by the constructor or setDataset.
     */
    private boolean isCurrentDrawn;

    public ListCourseGrowthstagesAdapter(Context context, List<CourseProgramDTO> growthstagesList){
        this.mContext = context;
        this.dataset = growthstagesList;

        this.pestService = PestService.getInstance(context);

        this.isCurrentDrawn = false;
    }

    /**
     * Replaces the list and clears isCurrentDrawn so points can show again up to the new current
     * stage; the RecyclerView is not notified here.
     */
    public void setDataset(List<CourseProgramDTO> dataset) {
        this.dataset = dataset;

        isCurrentDrawn = false;
    }

    public List<CourseProgramDTO> getDataset() {
        return this.dataset;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ListCourseGrowthstagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_growthstages_monitoring_course, parent, false);
        ListCourseGrowthstagesAdapter.ViewHolder holder = new ListCourseGrowthstagesAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ListCourseGrowthstagesAdapter.ViewHolder holder, int position) {
        holder.bind(dataset.get(position));
    }

    @Override
    public int getItemCount() {
        return dataset != null ? dataset.size() : 0;
    }

    public interface OnItemClickListener {
        void onItemClick(CourseProgramDTO item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        View bottom;
        CircleImageView growthstagePicto;
        LinearLayout pestsOverview;
        TextView growthstageName;
        TextView currentStage;
        TextView noSurveillance;
        LinearLayout pointsLayout;
        TextView pointsTextView;

        public ViewHolder(View itemView) {
            super(itemView);

            bottom = itemView.findViewById(R.id.bottom);

            growthstagePicto = (CircleImageView) itemView.findViewById(R.id.growthstagePicto);
            growthstageName = (TextView) itemView.findViewById(R.id.growthstageName);
            currentStage = (TextView) itemView.findViewById(R.id.currentStage);
            noSurveillance = (TextView) itemView.findViewById(R.id.noSurveillance);
            pestsOverview = (LinearLayout) itemView.findViewById(R.id.pestsOverview);

            pointsLayout = (LinearLayout) itemView.findViewById(R.id.pointsLayout);
            pointsTextView = (TextView) itemView.findViewById(R.id.pointsTextView);
        }

        public void bind(final CourseProgramDTO item){
            // The bottom view is hidden only on the row whose program id matches that of the last
            // item in the list, and shown on every other row.
            if(item.getProgramId() == dataset.get(dataset.size() - 1).getProgramId()) {
                bottom.setVisibility(View.GONE);
            }
            else {
                bottom.setVisibility(View.VISIBLE);
            }

            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            /*
                - AVOIR AU MOINS UN PROGRAMME (DONT CELUI EN COURS) DE LESQUELS L'UTILISATEUR PEUT EFFECTUER DES RELEVES ==> GROWTH STAGE NAME NOIR sinon NAME GRIS
                - AVOIR LE PROGRAMME EN COURS ==> STAGE PICTO EN COULEUR sinon B&W
                - AVOIR LE PROGRAMME EN COURS ==> WITH TEXT CURRENT STAGE
            */

            if(item.getContents() != null && item.getContents().size() != 0 || item.isCurrentProgramForUser){
                // Reached when the stage has at least one content entry or is the user's current
                // program. Because && binds tighter than ||, the current program gets the dark
                // name even with null contents; every other stage gets the inactive colour.
                growthstageName.setTextColor(mContext.getResources().getColor(R.color.colorDarkGray));
            }
            else {
                growthstageName.setTextColor(mContext.getResources().getColor(R.color.colorTabInactive));
            }

            if(item.getContents() != null && item.getContents().size() != 0){
                noSurveillance.setVisibility(View.GONE);
                pestsOverview.setVisibility(View.VISIBLE);

                // Clears icons from the previous binding, since on a recycled row the new icons
                // would otherwise be added after the old ones.
                pestsOverview.removeAllViews();

                for(CourseProgramContentDTO pestContent : item.getContents()){
                    // Only mandatory contents get an icon; the other contents of the stage are
                    // skipped.
                    if(pestContent.isMandatory()){
                        createPestOverviewItem(pestContent.getPestCode(), pestContent.getPestImg());
                    }
                }

                //ajout d'un petit espace avant la liste de points
                createPestOverviewItem(null, null);

                // Asks for a new layout pass now that the icons have been added.
                pestsOverview.requestLayout();

                // Example: with stages A, B (current) and C bound in order, all with contents, A
                // and B show points and C hides them. The flag only turns true while B binds,
                // after this line has run for B.
                pointsLayout.setVisibility(isCurrentDrawn ? View.GONE : View.VISIBLE);
                pointsTextView.setText("+ " + String.valueOf(item.getProgramScore()));
            }
            else {
                noSurveillance.setVisibility(View.VISIBLE);
                pestsOverview.setVisibility(View.GONE);

                pointsLayout.setVisibility(View.GONE);
            }

            Picasso.get()
                    .load(DefaultImageUtils.getGrowthStagePicturePath(mContext, item.getStageImage()))
                    .noFade()
                    .into(growthstagePicto);

            // Every stage except the user's current one gets an inactive border and a grayscale
            // filter, and its current-stage label is hidden.
            if(!item.isCurrentProgramForUser()) {
                growthstagePicto.setBorderColor(mContext.getResources().getColor(R.color.colorTabInactive));

                ColorMatrix matrixA = new ColorMatrix();
                //Saturation level 0 has gray with little luminance. 1 has no change.
                matrixA.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrixA);

                growthstagePicto.setColorFilter(filter);

                currentStage.setVisibility(View.GONE);
            }
            else {
                // The current stage gets the coloured border and label and sets isCurrentDrawn,
                // which hides points on the stages bound after it.
                growthstagePicto.setBorderColor(mContext.getResources().getColor(R.color.lv0));
                // a recycled view may still carry the grayscale filter
                growthstagePicto.setColorFilter(null);

                currentStage.setVisibility(View.VISIBLE);

                isCurrentDrawn = true;
            }

            growthstageName.setText(item.getStageName());

            // Without a listener no click handler is set, so a recycled row keeps whatever handler
            // its earlier binding gave it.
            if (listener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(item);
                    }
                });
            }
        }

        /**
         * Adds one 18dp circle to pestsOverview with a right margin of -4dp so that neighbouring
         * icons overlap; at density 2.0 that is 36px with a -8px margin. Callers pass the pest
         * code as photo and the image version as photoVersion. If either argument is null, a
         * dotted placeholder is added instead, and a code with no matching Pest adds nothing.
         */
        public void createPestOverviewItem(String photo, String photoVersion) {

                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                CircleImageView pest_icon = new CircleImageView(mContext);

                int size = Math.round(18 * displayMetrics.density);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                int margin = Math.round(-4 * displayMetrics.density);
                lp.setMargins(0, 0, margin, 0);

                pest_icon.setLayoutParams(lp);

                if(photo != null && photoVersion != null){
                    Pest pest = pestService.findByCode(photo);

                    if(pest != null) {
                        Picasso.get()
                                .load(DefaultImageUtils.getPestPicturePath(mContext, photoVersion, pest))
                                .noFade()
                                .fit()
                                .into(pest_icon);

                        pest_icon.setBorderColor(mContext.getResources().getColor(R.color.colorMediumGray));
                        // One dp border converted to pixels and truncated to an int.
                        pest_icon.setBorderWidth((int) (1 * displayMetrics.density));

                        pestsOverview.addView(pest_icon);
                    }
                }
                else { // ajout d'un espace car pas d'image à utiliser
                    pest_icon.setImageResource(R.drawable.circle_white_dots_background);

                    pestsOverview.addView(pest_icon);
                }
        }
    }
}

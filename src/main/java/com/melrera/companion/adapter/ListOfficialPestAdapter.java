/*
 * Shows a selectable list of pests for one crop and growth stage; each row has a round picture,
 * the pest name and a check mark. bind looks up the official PestCrop for the row's pest, the
 * adapter's crop and stage codes and the app's country code, and takes the row's icon from it.
 * Rows whose code is in selectedPestCodes are marked as chosen. Clicks are handed to the
 * OnItemClickListener along with the bound Pest.
 */
package com.melrera.companion.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.entity.Pest;
import com.melrera.companion.entity.PestCrop;
import com.melrera.companion.service.PestService;
import com.melrera.companion.utils.DefaultImageUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ListOfficialPestAdapter extends RecyclerView.Adapter<ListOfficialPestAdapter.ViewHolder> {

    private List<Pest> dataset;
    private Context context;
    private PestService pestService;
    public interface OnItemClickListener {
        public void onItemClick(View view, Pest pest);
    }

    private OnItemClickListener listener;

    private String cropCode;
    private String stageCode;

    /**
     * Codes currently chosen. A match draws a border and shows the check mark; when this list is
     * null, a row's border and check mark are left as they are.
     */
    private ArrayList<String> selectedPestCodes;

    /**
     * The context must be an Activity, because bind casts it to read display metrics.
     */
    public ListOfficialPestAdapter(Context context, List<Pest> pestList, OnItemClickListener listener, String cropCode, String stageCode, ArrayList<String> selectedPestCodes) {
        this.context = context;
        this.dataset = pestList;
        this.listener = listener;
        this.cropCode = cropCode;
        this.stageCode = stageCode;
        this.selectedPestCodes = selectedPestCodes;
        this.pestService = PestService.getInstance(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_official_choice_pest, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(dataset.get(position));
    }

    @Override
    public int getItemCount() {
        return dataset != null ? dataset.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView civ;
        private TextView tv;
        private ImageView iv;


        public ViewHolder(View view) {
            super(view);
            civ = view.findViewById(R.id.item_picture);
            tv = view.findViewById(R.id.item_name);
            iv = view.findViewById(R.id.checked_picto);
        }

        public void bind(final Pest pest) {
            // The lookup must return a record, because its icon is read without a null check.
            PestCrop pestCrop = pestService.findOfficialPestCropByCropPestStageAndCountryCode(cropCode, pest.getCode(), stageCode, ApplicationContext.COUNTRY_CODE);

            Picasso.get()
                    .load(DefaultImageUtils.getPestPicturePath(context, pestCrop.getIcon(), pest))
                    .noFade()
                    .into(civ);

            /** Manage pest render **/
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            tv.setText(pest.getName());

            // Manage selected pest
            if (selectedPestCodes != null) {
                if (selectedPestCodes.contains(pest.getCode())) {
                    // The border is 3 dp converted to pixels, e.g. 6 px at density 2.0.
                    civ.setBorderWidth((int) (3 * displayMetrics.density));
                    iv.setVisibility(View.VISIBLE);
                } else {
                    // Unselected rows reset both the border and the check mark. This matters
                    // because holders are reused for other pests.
                    civ.setBorderWidth(0);
                    iv.setVisibility(View.GONE);
                }
            }

            // The click passes the clicked view and the Pest captured when this row was bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, pest);
                }
            });
        }
    }
}

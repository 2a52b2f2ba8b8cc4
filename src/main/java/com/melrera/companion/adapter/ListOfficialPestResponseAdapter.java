/*
 * Lists recorded pest observations. Each row shows a photo or the default pest picture, the pest
 * name and one text line per assessment of the official notation. bind resolves the Pest and the
 * official PestCrop from the observation's codes, then converts the DTO to an entity to load its
 * notation. It walks the assessments in order, alongside the characteristic names and the Meto
 * list of the same PestCrop, and styles values and units with spans. Clicks report the observation
 * and its current adapter position to the OnItemClickListener.
 */
package com.melrera.companion.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.dto.ObservationDTO;
import com.melrera.companion.entity.Meto;
import com.melrera.companion.entity.Pest;
import com.melrera.companion.entity.PestCrop;
import com.melrera.companion.service.MetoService;
import com.melrera.companion.service.ObservationService;
import com.melrera.companion.service.PestService;
import com.melrera.companion.utils.DefaultImageUtils;
import com.melrera.companion.utils.ObservationUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ListOfficialPestResponseAdapter extends RecyclerView.Adapter<ListOfficialPestResponseAdapter.ViewHolder> {

    private List<ObservationDTO> dataset;
    private Context context;
    private PestService pestService;
    private LinkedHashMap<String, ArrayList<String>> responsesByPestCode;

    public interface OnItemClickListener {
        public void onItemClick(View view, ObservationDTO observationDTO, int position);
    }

    private OnItemClickListener listener;

    /**
     * The context must be an Activity, since bind casts it to read display metrics.
     */
    public ListOfficialPestResponseAdapter(Context context, List<ObservationDTO> pestObservation, OnItemClickListener listener,
                                           LinkedHashMap<String, ArrayList<String>> responsesByPestCode) {
        this.context = context;
        this.dataset = pestObservation;
        this.listener = listener;
        this.pestService = PestService.getInstance(context);
        this.responsesByPestCode = responsesByPestCode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_official_response_pest, parent, false);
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
        private CircleImageView iv;
        private TextView pestNameTv;
        private LinearLayout responsesLl;

        public ViewHolder(View view) {
            super(view);
            iv = view.findViewById(R.id.item_picture);
            pestNameTv = view.findViewById(R.id.item_name);
            responsesLl = view.findViewById(R.id.responses);
        }

        public void bind(final ObservationDTO observationDTO) {
            // We remove all children of the responses layout as they are created incrementally below
            responsesLl.removeAllViews();
            Pest pest = pestService.findByCode(observationDTO.getPestCode());
            PestCrop pestCrop = pestService.findOfficialPestCropByCropPestStageAndCountryCode(observationDTO.getCropCode(), observationDTO.getPestCode(), observationDTO.getGrowthstageCode(), ApplicationContext.COUNTRY_CODE);

            /** Manage pest render **/
            if (observationDTO.getPhotoPath() != null ) {

                // A path containing a slash is treated as a local file and loaded through a file
                // URI. Any other value is taken as a file name on the server under
                // BASE_URL/Upload/Observations. fit with centerInside scales the photo to the view
                // without cropping.
                Picasso.get().load(observationDTO.getPhotoPath().contains("/") ? "file://" + observationDTO.getPhotoPath() : ApplicationContext.BASE_URL + "/Upload/Observations" + "/" + observationDTO.getPhotoPath())
                        .fit()
                        .centerInside()
                        .noFade()
                        .into(iv);
            } else {
                // Without a photo the icon comes from the PestCrop, so that lookup must return a
                // record.
                Picasso.get()
                        .load(DefaultImageUtils.getPestPicturePath(context, pestCrop.getIcon(), pest))
                        .noFade()
                        .into(iv);
            }

            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            pestNameTv.setText(pest.getName());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read when the click happens, so it gives the row's
                    // current place rather than the one it had at bind.
                    listener.onItemClick(v, observationDTO, getAdapterPosition());
                }
            });

            // Display each response
            LinkedHashMap<String, LinkedHashMap<String, String>> nota = ObservationUtils.loadOfficialNota(context, ObservationService.getInstance(context).observationDTOToObservationEntity(observationDTO));

            // Characteristic names and Meto entries both come from the same PestCrop. Names are
            // indexed by j within one assessment; Meto entries are indexed by i across
            // assessments.
            ArrayList<String> characteristics = ObservationUtils.findCharacteristicsByPestCrop(pestCrop);
            ArrayList<Meto> metoList = MetoService.getInstance(context).extractMetoList(pestCrop);

            // i counts assessments in the map's insertion order, so the nth assessment uses the
            // nth Meto unit. metoList must have at least as many entries as there are assessments.
            int i = 0;
            for (Map.Entry<String, LinkedHashMap<String, String>> assessment : nota.entrySet()) {
                TextView tv = new TextView(context);
                // We iterate over the names of the characteristics to read the values of the assessment
                boolean displayUnitMetosAfterCharacteristics = false;

                // Loops once per value stored in the assessment and looks each value up by the
                // name at the same index, so characteristics must hold at least that many names.
                for (int j = 0; j < assessment.getValue().size(); j++) {
                    String characteristicValue = assessment.getValue().get(characteristics.get(j));

                    // An unnamed characteristic is shown as a bare value with its unit next to it;
                    // named ones are printed as name and value pairs.
                    if (characteristics.get(j).isEmpty()) {
                        //Characteristic without a name

                        String valueToDisplay = ObservationUtils.getValueToDisplay(context, pestCrop, characteristicValue);

                        SpannableString ss = new SpannableString(valueToDisplay);
                        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorAccent)), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new RelativeSizeSpan(0.9f), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        SpannableString unit = null;
                        if (metoList.get(i).getUnitShort() != null) {
                            unit = new SpannableString(metoList.get(i).getUnitShort());
                            unit.setSpan(new RelativeSizeSpan(0.8f), 0, metoList.get(i).getUnitShort().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        // Display unit after numeric values and before other values
                        if (ObservationUtils.isInt(valueToDisplay)) {
                            // Example: value "12" with unit "cm" reads "12 cm", while a
                            // non-numeric value X reads "cm X".
                            tv.append(ss);
                            if (unit != null) {
                                tv.append(" ");
                                tv.append(unit);
                            }
                        } else {
                            if (unit != null) {
                                tv.append(unit);
                                tv.append(" ");
                            }
                            tv.append(ss);
                        }

                    } else {
                        // The name is drawn at 80% size, and the value in bold accent colour at
                        // 90%; each is followed by a space.
                        SpannableString ssCommonName = new SpannableString(characteristics.get(j) + " ");
                        ssCommonName.setSpan(new RelativeSizeSpan(0.8f), 0, (characteristics.get(j) + " ").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv.append(ssCommonName);

                        SpannableString ssValue = new SpannableString(characteristicValue + " ");
                        ssValue.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorAccent)), 0, ssValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssValue.setSpan(new RelativeSizeSpan(0.9f), 0, ssValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssValue.setSpan(new StyleSpan(Typeface.BOLD), 0, ssValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv.append(ssValue);

                        // Records that at least one named pair was written, so the unit is
                        // appended once at the end instead of after each value.
                        displayUnitMetosAfterCharacteristics = true;

                    }
                }

                // Example: "Height " and "12 " followed by "(cm)" read "Height 12 (cm)".
                if (displayUnitMetosAfterCharacteristics && metoList.get(i).getUnitShort() != null) {
                    SpannableString ss = new SpannableString("(" + metoList.get(i).getUnitShort() + ")");
                    ss.setSpan(new RelativeSizeSpan(0.8f), 0, ("(" + metoList.get(i).getUnitShort() + ")").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv.append(ss);
                }
                i++;
                // One TextView per assessment, stacked in the order of the notation map.
                responsesLl.addView(tv);
            }
        }

    }

    /**
     * Swaps the list read by getItemCount and onBindViewHolder, along with the response map. It
     * sends no change notification itself.
     */
    public void updateDatasetAndResponses(List<ObservationDTO>observations, LinkedHashMap<String, ArrayList<String>> responses) {
        dataset = observations;
        responsesByPestCode = responses;
    }
}

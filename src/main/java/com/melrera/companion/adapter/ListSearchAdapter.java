/*
 * Backs a search list that shows either crops or pests, with a name and a round picture per row.
 * The Type given at construction decides how each item is cast and how its picture path is found,
 * so the list's elements must match it. Crops get their picture path from their own picture field.
 * Pests get an icon only when a crop code was supplied, through the pest-crop link for that crop,
 * pest and the app's country code. Views are reused through a ViewHolder stored in each row's tag.
 */
package com.melrera.companion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.entity.Crop;
import com.melrera.companion.entity.Pest;
import com.melrera.companion.entity.PestCrop;
import com.melrera.companion.service.PestService;
import com.melrera.companion.utils.DefaultImageUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ListSearchAdapter<T> extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Must be non-null, because getCount calls size on it directly.
     */
    public List<T> dataset;
    /**
     * Selects the cast in getView; a PEST type over Crop elements, or the reverse, throws
     * ClassCastException there.
     */
    private Type type;
    /**
     * When null, pest rows get no picture path and show only their name.
     */
    private String cropCode;
    PestService pestService;

    public enum Type {
        CROP, PEST
    }

    public ListSearchAdapter(Context context, List<T> dataset, Type type) {
        this.mContext = context;
        this.dataset = dataset;
        this.inflater = LayoutInflater.from(context);
        this.type = type;
        pestService = PestService.getInstance(context);
    }


    /**
     * Supplies the crop code so pest rows can look up their crop-specific icon.
     */
    public ListSearchAdapter(Context context, List<T> dataset, Type type, String cropCode) {
        this(context, dataset, type);
        this.cropCode = cropCode;
    }

    @Override
    public int getCount() {
        return dataset.size();
    }

    @Override
    public Object getItem(int position) {
        return dataset.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the row's root layout parameters from the XML are not
            // applied.
            convertView = inflater.inflate(R.layout.list_item_search_fragment, null);
            holder.itemPicture = (CircleImageView) convertView.findViewById(R.id.item_picture);
            holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        if (holder != null) {
            String name = "";
            String path = "";

            switch (type) {
                case PEST: {
                    name = ((Pest) dataset.get(position)).getName();

                    if (this.cropCode != null) {
                        // The pest-crop link is resolved for this crop, this pest and
                        // ApplicationContext.COUNTRY_CODE, and its pest is then read again through
                        // findByCode to build the icon path.
                        PestCrop pestCrop = pestService.findPestCrop(this.cropCode, ((Pest) dataset.get(position)).getCode(), ApplicationContext.COUNTRY_CODE);
                        Pest myPest = pestService.findByCode(pestCrop.getPest().getCode());
                        path = DefaultImageUtils.getPestPicturePath(mContext, pestCrop.getIcon(), myPest);
                    }

                    break;
                }

                case CROP: {
                    name = ((Crop) dataset.get(position)).getName();
                    path = DefaultImageUtils.getCropPicturePath(mContext, ((Crop) dataset.get(position)).getPicture());

                    break;
                }
            }

            holder.itemName.setText(name);

            // Only a non-blank path starts a load; pest rows without a crop code keep the empty
            // path and start none.
            if (path.trim().length() > 0)
                Picasso.get().load(path).fit().noFade().into(holder.itemPicture);
        }

        return convertView;

    }

    private class ViewHolder {
        CircleImageView itemPicture;
        TextView itemName;
    }

}

/*
 * Shows a horizontal set of choices, each with a round picture and a name, using either a
 * caller-given layout or the default slider layout. That layout must contain item_picture as a
 * CircleImageView and item_name. A picto made only of digits is treated as a drawable resource id;
 * any other non-empty picto is loaded by Picasso; an empty picto leaves the image untouched. When
 * a listener is set, taps and long presses report the item, and getItem finds an item by its code.
 */
package com.melrera.companion.adapter;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.companion.R;
import com.melrera.companion.vo.ItemSliderChoice;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ListSliderChoiceAdapter extends RecyclerView.Adapter<ListSliderChoiceAdapter.ViewHolder> {


    /**
     * A null list gives zero rows and makes getItem return null.
     */
    private List<ItemSliderChoice> dataset;
    private OnItemClickListener listener;
    private boolean isGrayScale;
    /**
     * Null means onCreateViewHolder falls back to the default slider layout.
     */
    private Integer layoutId;

    public void setDataset(List<ItemSliderChoice> dataset) {
        this.dataset = dataset;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Leaves layoutId null, so the default layout is used, without grayscale.
     */
    public ListSliderChoiceAdapter() {
        this.isGrayScale = false;
    }

    public ListSliderChoiceAdapter(int layoutId){
        this.layoutId = layoutId;
        this.isGrayScale = false;
    }

    /**
     * With isGrayScale true, every picture is desaturated, whichever way it was set.
     */
    public ListSliderChoiceAdapter(Integer layoutId, boolean isGrayScale) {
        this.layoutId = layoutId;
        this.isGrayScale = isGrayScale;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate((layoutId != null? layoutId : R.layout.list_item_slider_choice), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.bind(dataset.get(position));
    }

    @Override
    public int getItemCount() {
        return dataset != null ? dataset.size() : 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView iv;
        private TextView tv;

        public ViewHolder(View view) {
            super(view);

            iv = (CircleImageView) view.findViewById(R.id.item_picture);

            // The filter is set once per holder when it is created, so changing grayscale later
            // does not affect existing holders.
            if(isGrayScale) {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);

                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                iv.setColorFilter(filter);
            }
            tv = (TextView) view.findViewById(R.id.item_name);
        }

        public void bind(final ItemSliderChoice item) {

            if(!TextUtils.isEmpty(item.getPicto())) {
                // A digits-only picto, such as a resource id saved as text, is parsed back to an
                // int and set directly. Any other value is passed to Picasso as a URI.
                if (!TextUtils.isDigitsOnly(item.getPicto()))
                    Picasso.get().load(item.getPicto()).noFade().into(iv);
                else
                    iv.setImageResource(Integer.parseInt(item.getPicto()));
            }
            tv.setText(item.getName());

            // Rows bound while no listener is set get no handlers; rows bound earlier keep their
            // old ones.
            if (listener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        listener.onItemClick(item);
                    }
                });
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        listener.onItemLongClick(item);
                        // Always reports the long press as consumed, whatever the listener
                        // returns.
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Linear scan that returns the first item whose code equals the given one. Each item's code
     * must be non-null, and null is returned when nothing matches or the list is null.
     */
    public ItemSliderChoice getItem(String code) {
        if (dataset != null) {
            for (ItemSliderChoice item : dataset) {
                if (item.getCode().equals(code)) {
                    return item;
                }
            }
        }

        return null;
    }

    public interface OnItemClickListener {
        void onItemClick(ItemSliderChoice item);
        /**
         * Its boolean result is not used by the adapter.
         */
        boolean onItemLongClick(ItemSliderChoice item);
    }

}

/*
 * Feeds a ListView with one row per crop, showing the crop name next to a star icon drawn with an
 * icon font. The star is blue when the crop's code is in favorites and grey otherwise. Both lists
 * are public fields that callers may replace directly.
 */
package com.melrera.companion.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.companion.R;
import com.melrera.companion.entity.Crop;
import com.melrera.companion.utils.FontManager;

import java.util.List;

public class CropListAdapter extends BaseAdapter {
  private Context mContext;
  private LayoutInflater inflater;
  public List<Crop> dataset;
  public List<String> favorites;

  public CropListAdapter(Context c, List<Crop> dataset, List<String> favorites) {
    inflater = LayoutInflater.from(c);
    this.mContext = c;
    this.dataset = dataset;
    this.favorites = favorites;
  }

  public void setDataset(List<Crop> dataset) {
    this.dataset = dataset;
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
    // Row ids are just positions, so an id points at a different crop once the dataset changes.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A ViewHolder keeps references to children views to avoid unnecessary calls
    ViewHolder holder;
    // A row is inflated only when there is no recycled view to reuse. Its holder is stored in the
    // view's tag, so later calls skip the lookups and the typeface setup.
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = inflater.inflate(R.layout.list_item_fav_crop, null);
      holder.layout = (LinearLayout) convertView.findViewById(R.id.list_item_fav_crop);
      holder.iconStar = (TextView) convertView.findViewById(R.id.icon_star);
      holder.iconStar.setTypeface(FontManager.getTypeface(mContext, "fontawesome-webfont.ttf"));
      holder.txtCropName = (TextView) convertView.findViewById(R.id.txt_crop_name);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    if (holder != null) {
      Crop crop = dataset.get(position);

      // favorites holds crop codes, not Crop objects, so the match is on getCode. Both colours are
      // set because a recycled row keeps its earlier star colour.
      if (favorites.contains(crop.getCode())) {
        holder.iconStar.setTextColor(Color.parseColor("#2196F3"));
      } else {
        holder.iconStar.setTextColor(Color.parseColor("#CCCCCC"));
      }

      holder.txtCropName.setText(crop.getName());
    }

    return convertView;
  }

  private class ViewHolder {
    LinearLayout layout;
    TextView iconStar;
    TextView txtCropName;
  }
}

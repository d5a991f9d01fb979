/*
 * Backs a grid of recommended comics from a list it holds by reference, showing at most maxCount
 * of them. Each cell is inflated once, with its views cached in a ViewHolder stored as the view's
 * tag. On reuse the cell is rebound with the comic's name, an episode line and a cover loaded by
 * Glide.
 */
package com.welrotro.cartoon.ui.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.api.ApiPublic;
import com.welrotro.cartoon.bean.BeanComic;

/**
 * 推荐漫画网格，最多显示maxCount个
 */
public class AdapterRecommGrid extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private int maxCount;
	private List<BeanComic> data;

	public AdapterRecommGrid(Context context, int maxCount, List<BeanComic> data) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.maxCount = maxCount;
		this.data = data;
	}

	/**
	 * A null list gives a count of 0, so the grid never calls getItem or getView, which index the
	 * list directly.
	 */
	@Override
	public int getCount() {
		// Items after maxCount are dropped.
		return data == null ? 0 : Math.min(maxCount, data.size());
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_recomm_grid, parent, false);
			holder.photo = (ImageView) convertView.findViewById(R.id.photo);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.dec = (TextView) convertView.findViewById(R.id.dec);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The holder comes from the tag on reuse, so findViewById runs only once per inflated
		// cell.
		BeanComic bean = data.get(position);
		holder.name.setText(bean.getName());
		// A part_all of 0 reads as still running: with part_end 12 this shows "更新至12集", and any
		// other part_all value shows "全12集".
		holder.dec.setText(bean.getPart_all() == 0 ? "更新至" + bean.getPart_end() + "集" : "全" + bean.getPart_end() + "集");
		// The cover is first resolved to a full URL; if the load fails, default_loadimage is
		// shown.
		Glide.with(context).load(ApiPublic.getImageUrl(bean.getCover())).error(R.drawable.default_loadimage).into(holder.photo);
		return convertView;
	}

	private final class ViewHolder {
		private ImageView photo;
		private TextView name, dec;
	}
}

/*
 * Backs a list or grid of city names and highlights the entry that exactly equals the current
 * city. addList replaces the whole list and the current city together, then notifies the view.
 * getView recycles rows through a ViewHolder stored as the view's tag.
 */
package com.telvara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvara.R;

import java.util.ArrayList;
import java.util.List;

public class HotCityAdapter extends BaseAdapter{
	private List<String> mList;
	private Context context;
	private String curCity;
	
	public HotCityAdapter(Context context){
		this.context=context;
		mList=new ArrayList<String>();
	}
	
	/**
	 * Clearing before adding makes each call replace the contents rather than append. The same
	 * call updates curCity, so the highlight and the list change together.
	 */
	public void addList(List<String> list,String curCity){
		this.curCity=curCity;
		mList.clear();
		mList.addAll(list);
		this.notifyDataSetChanged();
	}
	
	public List<String> getList(){
		return mList;
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		String value=null;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.org_hot_city_item, null, false);
			viewHolder=new ViewHolder();
			viewHolder.tv_city=(TextView) convertView.findViewById(R.id.hot_city);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		value=mList.get(position);
		viewHolder.tv_city.setText(mList.get(position));
		
		// String equality is exact, and equals(null) is false, so a null curCity highlights no
		// row. Both branches set a background because a recycled row keeps whatever background it
		// had before.
		if(value.equals(this.curCity)){
			viewHolder.tv_city.setBackgroundResource(R.drawable.choice_city_hot_item_bg_pressed);
		}else{
			viewHolder.tv_city.setBackgroundResource(R.drawable.choice_city_hot_item_bg_selector);
		}
		
		return convertView;
	}

	private class ViewHolder {
		TextView tv_city;
	}
}

/*
 * Serves one of five Car lists to a ListView at a time, chosen by the public showlist field, so a
 * single list can switch between brands, modes, type systems, car systems and system children.
 * getCount, getItem and getView all switch on showlist, so the caller sets it and then refreshes
 * the list. Each row shows the entry's name, a logo for brands only, and a highlight when the
 * entry is chosen; the abstract initial hook then lets a subclass finish the row.
 */
package com.prisano.mitenia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenia.R;
import com.prisano.mitenia.entity.Car;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public abstract class NewDAtaCategoryAdapter extends BaseAdapter {

	/**
	 * The lists are kept by reference, so entries the caller adds or changes appear once the list
	 * is refreshed; only the one picked by showlist is read.
	 */
	private ArrayList<Car> carBrandsList;
	private ArrayList<Car> carModesList;
	private ArrayList<Car> typeSystemsList;
	private ArrayList<Car> carSystemsList;
	private ArrayList<Car> carSystemChildsList;
	/**
	 * Picks the active list: 1 brands, 2 modes, 3 type systems, 4 car systems, 5 system children;
	 * any other value gives an empty adapter.
	 */
	public int showlist;
	private Context context;

	public NewDAtaCategoryAdapter(Context context,ArrayList<Car> brandList, ArrayList<Car> modesList, 
			ArrayList<Car> typeList,ArrayList<Car> carsystemList,ArrayList<Car> carSystemChildList) {
		this.context=context; 
		this.carBrandsList=brandList;
		this.carModesList=modesList;
		this.typeSystemsList=typeList;
		this.carSystemsList=carsystemList;
		this.carSystemChildsList=carSystemChildList;
		// The brand logos are shown through ImageLoader, which nothing else sets up.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		}
	}

	/**
	 * With showlist 2 and five entries in the mode list this returns 5; an unknown showlist
	 * returns 0, so no rows are drawn.
	 */
	public int getCount() {
		 
		int count = 0;
		switch (showlist) {
		case 1:
			count = carBrandsList.size();
			break;
		case 2:
			count = carModesList.size();
			break; 
		case 3:
			count = typeSystemsList.size();
			break;
		case 4:
			count = carSystemsList.size();
			break;
		case 5:
			count = carSystemChildsList.size();
			break;
		default:
			count =0;
			break; 
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		 
		Object object = null;
		switch (showlist) {
		case 1:
			object = carBrandsList.get(position);
			break;
		case 2:
			object = carModesList.get(position);
			break; 
		case 3:
			object = typeSystemsList.get(position);
			break;
		case 4:
			object = carSystemsList.get(position);
			break;
		case 5:
			object = carSystemChildsList.get(position);
			break;
		default:  
			break;
		}
		return object;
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
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_node, parent, false);
				holder.img_car_style = (ImageView) convertView
						.findViewById(R.id.img_car_style);
				holder.rewardTitle = (TextView) convertView
						.findViewById(R.id.tv_node);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

				// A reused row still holds the previous logo; clearing it stops that logo showing
				// while ImageLoader fetches the new one, or staying when the row now hides the
				// image.
				holder.img_car_style.setImageDrawable(null);
				holder.img_car_style.requestLayout();

			}

			// Only brand rows show a logo, loaded asynchronously from getImgpath; other lists use
			// GONE so the image takes no space.
			if (showlist == 1) {
				holder.img_car_style.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						carBrandsList.get(position).getImgpath(),
						holder.img_car_style);
			} else {
				holder.img_car_style.setVisibility(View.GONE);
			}
			 
			// Each branch sets the title and then the background, the highlight color when
			// isChoice is true and white otherwise; both cases are set because a recycled row
			// keeps the background of the entry it showed before.
			switch (showlist) {
			case 1: 
				holder.rewardTitle.setText(carBrandsList.get(position).getName());
				if (carBrandsList.get(position).isChoice()) {
					convertView.setBackgroundColor(Color.parseColor("#33ffff00"));
				}else {
					convertView.setBackgroundColor(Color.WHITE); 
				}
				break;
			case 2:
				holder.rewardTitle.setText(carModesList.get(position).getName());
			    
				if (carModesList.get(position).isChoice()) {
					convertView.setBackgroundColor(Color.parseColor("#33ffff00"));
				}else {
					convertView.setBackgroundColor(Color.WHITE); 
				}
				break; 
			case 3: 
				holder.rewardTitle.setText(typeSystemsList.get(position).getName());
				    
				if (typeSystemsList.get(position).isChoice()) {
					convertView.setBackgroundColor(Color.parseColor("#33ffff00"));
				}else {
					convertView.setBackgroundColor(Color.WHITE); 
				}
				break;
			case 4: 
				holder.rewardTitle.setText(carSystemsList.get(position).getName());
				    
				if (carSystemsList.get(position).isChoice()) {
					convertView.setBackgroundColor(Color.parseColor("#33ffff00"));
				}else {
					convertView.setBackgroundColor(Color.WHITE); 
				}
				break;
			case 5: 
				holder.rewardTitle.setText(carSystemChildsList.get(position).getName());
				    
				if (carSystemChildsList.get(position).isChoice()) {
					convertView.setBackgroundColor(Color.parseColor("#33ffff00"));
				}else {
					convertView.setBackgroundColor(Color.WHITE); 
				}
				break; 
			default:
				break;
			}
			
			// The subclass hook runs last, after title, logo and background are set, so anything
			// it changes on the row wins.
			initial(position, convertView,showlist);

			return convertView;
		}


	protected abstract void initial(final int postion, final View convertView,int showlist);

	public class ViewHolder {
		TextView rewardTitle;
		ImageView img_car_style;
	}

}

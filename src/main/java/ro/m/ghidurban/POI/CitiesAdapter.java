/*
 * Adapts a list of city names to list rows, each showing one name, and highlights at most one row
 * chosen through setSelectedPosition. The selection index is kept here rather than in the
 * ListView, so each getView call repaints the row from it, and setting it calls
 * notifyDataSetChanged to redraw the visible rows.
 */
package ro.m.ghidurban.POI;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ro.m.ghidurban.R;

public class CitiesAdapter extends ArrayAdapter<String> {

	private ArrayList<String>	rows				= null;
	private int					res					= 0;
	private LayoutInflater		infla				= null;

	/**
	 * -1 matches no position, so no row is highlighted until a position is set.
	 */
	private int					selectedPosition	= -1;

	public CitiesAdapter(Context c, int r, ArrayList<String> rw) {
		super(c, r, rw);

		rows = rw;
		res = r;
		infla = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		String name;

		name = rows.get(position);
		if (v == null) {
			v = infla.inflate(res, null);
			holder = new ViewHolder();
			holder.name = (TextView) v.findViewById(R.id.rowCityName);
			holder.cont = (LinearLayout) v.findViewById(R.id.rowCityCont);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		holder.name.setText(name);
		// Both branches set the text color and background, because a recycled view may still carry
		// the highlight of the row it showed before.
		if (selectedPosition == position) {
			holder.name.setTextColor(Color.rgb(255, 255, 255));
			holder.cont.setBackgroundColor(Color.rgb(99, 194, 235));
		} else {
			holder.name.setTextColor(Color.rgb(160, 160, 160));
			holder.cont.setBackgroundColor(0);
		}

		return v;
	}

	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		TextView		name;
		LinearLayout	cont;
	}

}

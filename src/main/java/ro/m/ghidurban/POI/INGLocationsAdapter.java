/*
 * Adapts location rows to list items showing name, address, schedule and up to two phone and two
 * fax numbers, each number's layout hidden when its value is null. After setNearby(true), rows
 * also show a time to arrive computed by Loc.calculateTimeToArrive from the row's map coordinates.
 * Views are reused through a ViewHolder stored in each view's tag.
 */
package ro.m.ghidurban.POI;

import a.Loc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ro.m.ghidurban.DB.INGLocationsDataRow;
import ro.m.ghidurban.MainActivity;
import ro.m.ghidurban.R;

public class INGLocationsAdapter extends ArrayAdapter<INGLocationsDataRow> {

	private List<INGLocationsDataRow>	rows	= null;
	private int							res		= 0;
	private LayoutInflater				infla	= null;
	/**
	 * getView looks up the time-to-arrive views only for views inflated while this is true, and
	 * fills them on every bind while it is true, so setNearby(true) has to come before the rows
	 * are first drawn.
	 */
	private boolean						isNearby = false;

	public INGLocationsAdapter(Context c, int r, List<INGLocationsDataRow> rw, MainActivity act) {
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
		INGLocationsDataRow row = rows.get(position);

		if (v == null) {
			v = infla.inflate(res, null);
			holder = new ViewHolder();

			holder.name = (TextView) v.findViewById(R.id.locName);
			holder.address = (TextView) v.findViewById(R.id.locAddress);
			holder.schedule = (TextView) v.findViewById(R.id.locSchedule);
			holder.phone1Lay = (LinearLayout) v.findViewById(R.id.locPhoneFLay);
			holder.phone1 = (TextView) v.findViewById(R.id.locPhoneF);
			holder.fax1Lay = (LinearLayout) v.findViewById(R.id.locFaxFLay);
			holder.fax1 = (TextView) v.findViewById(R.id.locFaxF);
			holder.phone2Lay = (LinearLayout) v.findViewById(R.id.locPhoneJLay);
			holder.phone2 = (TextView) v.findViewById(R.id.locPhoneJ);
			holder.fax2Lay = (LinearLayout) v.findViewById(R.id.locFaxJLay);
			holder.fax2 = (TextView) v.findViewById(R.id.locFaxJ);

			if (isNearby) {
				holder.ttaCont = (LinearLayout) v.findViewById(R.id.locTtaCont);
				holder.tta = (TextView) v.findViewById(R.id.locTta);
			}

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		holder.name.setText(row.name);
		holder.address.setText(row.address);
		holder.schedule.setText(row.schedule);

		// Each of the four number rows is hidden with GONE when its value is null and made VISIBLE
		// otherwise; both branches are needed because a recycled view may carry the other state.
		// An empty string still shows its row.
		if (row.phone_f == null) {
			holder.phone1Lay.setVisibility(View.GONE);
		} else {
			holder.phone1Lay.setVisibility(View.VISIBLE);
			holder.phone1.setText(row.phone_f);
		}

		if (row.fax_f == null) {
			holder.fax1Lay.setVisibility(View.GONE);
		} else {
			holder.fax1Lay.setVisibility(View.VISIBLE);
			holder.fax1.setText(row.fax_f);
		}

		if (row.phone_j == null) {
			holder.phone2Lay.setVisibility(View.GONE);
		} else {
			holder.phone2Lay.setVisibility(View.VISIBLE);
			holder.phone2.setText(row.phone_j);
		}

		if (row.fax_j == null) {
			holder.fax2Lay.setVisibility(View.GONE);
		} else {
			holder.fax2Lay.setVisibility(View.VISIBLE);
			holder.fax2.setText(row.fax_j);
		}

		// When not nearby, the time-to-arrive container keeps the visibility it was inflated with.
		if (isNearby) {
			holder.ttaCont.setVisibility(View.VISIBLE);
			holder.tta.setText(Loc.calculateTimeToArrive(row.map_latitude, row.map_longitude));
		}

		return v;
	}

	public void setNearby(boolean is) {
		isNearby = is;
	}

	private static class ViewHolder {
		TextView		name;
		TextView		address;
		TextView		schedule;
		LinearLayout	phone1Lay;
		TextView		phone1;
		LinearLayout	fax1Lay;
		TextView		fax1;
		LinearLayout	phone2Lay;
		TextView		phone2;
		LinearLayout	fax2Lay;
		TextView		fax2;
		LinearLayout	ttaCont;
		TextView		tta;
	}

}

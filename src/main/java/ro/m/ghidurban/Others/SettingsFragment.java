/*
 * Shows the settings screen with two language buttons and a seek bar for the nearby-zone radius.
 * Views are wired in render, which runs in onActivityCreated once the hosting MainActivity is
 * known, because both buttons call its switchLanguage. The seek bar label follows the radius while
 * dragging, and the value is stored through Settings only when the drag stops.
 */
package ro.m.ghidurban.Others;

import a.U;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import ro.m.ghidurban.FragmentBase;
import ro.m.ghidurban.MainActivity;
import ro.m.ghidurban.R;

public class SettingsFragment extends Fragment implements FragmentBase {

	private View rootView = null;
	private MainActivity mainActivity = null;
	/**
	 * Both start as placeholders and are replaced in render from the stored radius; they stay
	 * linked by progress = (radius - 100) / 100.
	 */
	private int nzr = 100;
	private int nzrForProgress = 1;
	private TextView nzrInterval = null;
	private SeekBar nzrSeekBar = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		U.setupLocale(getResources());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_settings, container, false);
		return this.rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.mainActivity = (MainActivity)this.getActivity();
		this.render();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onReloadData() {
	}

	private void render() {
		try {
			Button roLangButton = (Button)this.rootView.findViewById(R.id.roLang);
			// Only the button for the language not in use is enabled, and both call the same
			// switchLanguage.
			roLangButton.setEnabled(Settings.isEn());
			roLangButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mainActivity.switchLanguage();
				}
			});

			Button enLangButton = (Button)this.rootView.findViewById(R.id.enLang);
			enLangButton.setEnabled(!Settings.isEn());
			enLangButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mainActivity.switchLanguage();
				}
			});

			// seek bar progress steps are 100 m, starting at 100 m
			this.nzr = Settings.getNearbyZoneRadius();
			// A radius of 1000 m maps to progress 9, and 150 m to 0, since the integer division
			// drops the remainder.
			this.nzrForProgress = (this.nzr - 100) / 100;
			this.nzrInterval = (TextView)this.rootView.findViewById(R.id.nzrInterval);
			this.nzrInterval.setText(nzr + "m");
			this.nzrSeekBar = (SeekBar)this.rootView.findViewById(R.id.nzrSeekBar);
			this.nzrSeekBar.setProgress(this.nzrForProgress);
			this.nzrSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					nzrForProgress = progress;
					// Progress 9 gives 100 + 900 = 1000 m; only the label changes while dragging.
					nzr = 100 + (nzrForProgress * 100);
					nzrInterval.setText(nzr + "m");
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The radius is saved once, at release, not on each step; Settings clamps it
					// to 100 through 3000.
					Settings.setNearbyZoneRadius(nzr);
				}
			});
		} catch (Exception ex) {
			// If a view is missing or of another type, setup stops at that point and the error is
			// only printed.
			ex.printStackTrace();
		}
	}

}

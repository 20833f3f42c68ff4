/*
 * Shows the About layout in the menu. It loads no data, so onReloadData has nothing to do.
 */
package ro.m.ghidurban.About;

import a.U;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ro.m.ghidurban.FragmentBase;
import ro.m.ghidurban.R;

public class AboutFragment extends Fragment implements FragmentBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The locale is applied before super.onCreate, as in the other menu fragments.
		U.setupLocale(getResources());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_about, container, false);
	}

	@Override
	public boolean onBackPressed() {
		// Returns false, so this fragment does not take the back press.
		return false;
	}

	@Override
	public void onReloadData() {
	}

}

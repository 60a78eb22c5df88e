/*
 * Shows the empty state for the "now" view: a list with a single NoResult row, titled with the
 * localized TIMETABLE.NOW string. EventDayCollectionFragment pushes it when no event day matches
 * today. onCreateView inflates the layout, builds the rows through createCurrentItems and binds
 * them to the ListView through a TableAdapter.
 */
package com.calterix.android.meplan.timetable;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;

import java.util.ArrayList;

public class NoResultFragment extends FairFragment {

	private TableAdapter adapter;
	private ListView listItems;
	private View rootView;
	private ArrayList<TableItem> currentItems = null;
	
	
	public NoResultFragment() {
		super(R.id.fragmentNoResult,LCIDString.getString("TIMETABLE.NOW"));
	}


	@Override
	public String getTitle(Context context) {
		return LCIDString.getString("TIMETABLE.NOW");
	}
	
	
	/**
	 * Returns exactly one row of kind NoResult with a null tag, so the adapter has only the
	 * empty-state row to draw.
	 */
	protected ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		
		result.add(new TableItem(TableItemKind.NoResult, null));
		
		return result;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_noresult, container, false);

        // The rows must exist before the TableAdapter is built, because the adapter is handed this
        // list at construction.
        currentItems = createCurrentItems();
		adapter = new TableAdapter(getActivity(),currentItems);

		listItems = (ListView)rootView.findViewById(R.id.listItems);
		listItems.setAdapter(adapter);

		return rootView;
	}

}

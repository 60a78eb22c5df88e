/*
 * Detail screen for one connection, listing a header row, then each stop marked as first, middle
 * or last, and then a closing separator. Before any rows are built, the constructor labels every
 * stop with the minutes from the connection's time to that stop's time. show wraps a connection in
 * a new instance and pushes it as a child fragment.
 */
package com.calterix.android.meplan.publictransport;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;

import java.util.ArrayList;

public class PublicTransportDetailsFragment extends FairFragment
{
	private ArrayList<TableItem> currentItems = null;
	private TableAdapter adapter;
	private View rootView;
	private ListView listItems;
	private final Connection connection;
	private boolean first = true;

	public PublicTransportDetailsFragment(Connection connection)
	{
		this.connection = connection;

		// Each stop gets its minute count from TimeCalculator: a connection at 10:05 and a stop at
		// 10:32 give "27". The stops are then stored back on the connection as a new list in the
		// same order.
		ArrayList<Stop> initialize = new ArrayList<Stop>();
		int counterToLast = 0;
		int stopCounter = connection.getStops().size();
		for (Stop each : connection.getStops())
		{
			if (counterToLast != stopCounter)
			{
				String help = TimeCalculator.calculateTime(connection.getTime(), each.getTime());

				each.setTimeToNextStop(help);
			}
			initialize.add(each);
			counterToLast++;
		}
		connection.setStops(initialize);

	}

	@Override
	public String getTitle(Context context)
	{
		return LCIDString.getString("DRAWER.PUBLICTRANSPORT");
	}

	protected ArrayList<TableItem> createCurrentItems()
	{
		ArrayList<TableItem> result = new ArrayList<TableItem>();

		result.add(new TableItem(TableItemKind.ConnectionHeader, connection));
		first = true;

		// Row kind depends on position: the first stop is always First, the stop at index size-1
		// is Last, and the rest are middle items. Three stops give Header, First, Item, Last,
		// Separator, and a single stop is shown only as First.
		int counterToLast = 0;
		int stopCounter = connection.getStops().size();
		for (Stop each : connection.getStops())
		{
			if (first)
			{
				result.add(new TableItem(TableItemKind.ConnectionStopItemFirst, each));
				first = false;
			}
			else
			{
				if (counterToLast != stopCounter - 1)
				{
					result.add(new TableItem(TableItemKind.ConnectionStopItem, each));
				}
				else
				{
					result.add(new TableItem(TableItemKind.ConnectionStopItemLast, each));
				}
			}
			counterToLast++;
		}

		result.add(new TableItem(TableItemKind.Separator, null));

		return result;
	}

	public static void show(Connection connection)
	{
		FragmentTools.pushChild(new PublicTransportDetailsFragment(connection));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_publictransport, container, false);

		listItems = (ListView) rootView.findViewById(R.id.listItems);

		currentItems = createCurrentItems();
		adapter = new TableAdapter(getActivity(), currentItems);

		listItems.setAdapter(adapter);

		return rootView;
	}
}

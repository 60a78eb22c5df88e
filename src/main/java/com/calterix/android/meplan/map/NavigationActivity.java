/*
 * Hosts the route screen. show starts it for a result with the route request code and passes the
 * start and destination, when present, as MapTools bundle strings under FROM and TO. onCreate
 * fills the list with one navigation tile through a TableAdapter, and results of activities
 * started from here are forwarded to an optional listener.
 */
package com.calterix.android.meplan.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.data.RequestCodes;
import com.calterix.android.meplan.general.ActionBarTools;
import com.calterix.android.meplan.general.ActivityTools;
import com.calterix.android.meplan.general.IActivityResult;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;

import java.util.ArrayList;

public class NavigationActivity extends Activity
{

	private ListView listItems;
	private ArrayList<TableItem> currentItems=null;
	private TableAdapter adapter;
	private IActivityResult listener;
	
	public static void show(final Activity parent, final NamedGeoPoint from, final NamedGeoPoint to) 
    {
        final Intent intent=new Intent(parent, NavigationActivity.class);
        if (from!=null)
        {
        	intent.putExtra("FROM", MapTools.toBundleString(from));
        }
        if (to!=null)
        {
        	intent.putExtra("TO", MapTools.toBundleString(to));
        }
        parent.startActivityForResult(intent, RequestCodes.Route);
    }
	
    public IActivityResult getListener()
    {
		return listener;
	}
	
	public void setListener(IActivityResult listener)
	{
		this.listener = listener;
	}
	
    protected void createCurrentItems()
    {
        currentItems=new ArrayList<TableItem>();
        // The list holds a single navigation tile with no data attached.
        currentItems.add(new TableItem(TableItemKind.TileNavigation, null));
        adapter=new TableAdapter(this, currentItems);
        listItems.setAdapter(adapter);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId()) 
	    {
		    case android.R.id.home:
		        finish();
		        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
        ActionBarTools.applyBackground(this);
        ActivityTools.applyCloseProvider(this);
	    getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_map_navigation);
		listItems=(ListView) findViewById(R.id.listItems);
	    createCurrentItems();
	}
	
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
    {
		// When no listener is set, the results are ignored.
		if (listener!=null)
		{
			listener.onActivityResult(requestCode, resultCode, data);
		}
    }
}

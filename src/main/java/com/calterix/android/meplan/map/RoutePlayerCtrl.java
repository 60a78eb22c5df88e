/*
 * Drives a route walkthrough panel made of a pager of per-part pages, a list of the same parts,
 * prev/next buttons and a sliding drawer whose headline shows only while it is open. setRouteParts
 * rebuilds the pager with one RoutePlayerFragment per part, refills the list and selects the first
 * part. Page changes, the buttons and animateToRoutePart all lead to setRoutePart, which updates
 * the buttons and tells the listener. Destinations are handed to fragments and table items as they
 * are built, so setDestinations should come before setRouteParts. onFinishInflate must have run
 * before either call, since both use the inflated views.
 */
package com.calterix.android.meplan.map;

import android.app.ActionBar;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.calterix.android.maps.MapView;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.general.CustomViewPager;
import com.calterix.android.meplan.general.PageInfo;
import com.calterix.android.meplan.general.SectionsPagerAdapter;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.calterix.android.routes.RoutePart;
import com.calterix.android.routes.RouteParts;

import java.util.ArrayList;

public class RoutePlayerCtrl
  extends LinearLayout
{
  private LinearLayout layoutSliderHeadline;
  private TextView textYourRoute;
  private SlidingDrawer slidingDrawer;
  public CustomViewPager viewPager;
  private View buttonPrevRoutePart;
  private View buttonNextRoutePart;
  
  private RouteParts routeParts;
  /**
   * Currently selected part; the prev/next buttons step from it, so it must be set by setRoutePart
   * before they are pressed.
   */
  private RoutePart routePart;
  private IRoutePlayerCtrlListener listener;
  public SectionsPagerAdapter mSectionsPagerAdapter;
  private ListView listItems;
  private TableAdapter adapter;
  private ArrayList<TableItem> currentItems;
  private MapView mapView;  
  /**
   * Passed by reference to each fragment and table item created after it is set; null until
   * setDestinations is called.
   */
  private ArrayList<NamedGeoPoint> destinations = null;  
  
  public ArrayList<NamedGeoPoint> getDestinations() 
  {
	return destinations;
  }
  
  /**
   * Also rewrites the headline text, so the list must hold at least one point and the view must
   * already be inflated.
   */
  public void setDestinations(ArrayList<NamedGeoPoint> destinations) 
  {
	this.destinations = destinations;
	setText(destinations);
  }
  
  public MapView getMapView() 
  {
	return mapView;
  }

  public void setMapView(MapView mapView) 
  {
	this.mapView = mapView;
  }  
	
  /**
   * Builds one RoutePart table item per part, in route order, each carrying the current
   * destinations list; null input yields an empty list, which is how onFinishInflate starts the
   * list empty.
   */
  protected ArrayList<TableItem> createCurrentItems(RouteParts routeParts)
  {
	ArrayList<TableItem> result = new ArrayList<TableItem>();
	if (routeParts != null)
	{
	  for (RoutePart routePart : routeParts.getItems())
	  {
		TableItem tableItem = new TableItem(TableItemKind.RoutePart, routePart);

		tableItem.add(TableItemProperty.RoutePart_Destiantions, destinations);				
		
		result.add(tableItem);		
	  }
    }
	return result;
  }

  public RoutePlayerCtrl(MapView mapView, Context context) 
  {
    super(context);
    this.mapView = mapView;
  }

  /**
   * Used by layout inflation; mapView stays null here until setMapView is called.
   */
  public RoutePlayerCtrl(Context context, AttributeSet attrs) 
  {
	super(context, attrs);
  }

  /**
   * Fills the localized ROUTE.TEXT template, replacing [START] with the first point's display name
   * and [DEST] with the last one's, then renders it as HTML. With a single point both names come
   * from the same entry; an empty list throws at get(0).
   */
  protected void setText(ArrayList<NamedGeoPoint> geoPoints) 
  {
	NamedGeoPoint start = geoPoints.get(0);
	NamedGeoPoint dest = geoPoints.get(geoPoints.size() - 1);
	
	String text = LCIDString.getString("ROUTE.TEXT");
	
	text = text.replace("[START]", start.getDisplayName());
	text = text.replace("[DEST]", dest.getDisplayName());
	textYourRoute.setText(Html.fromHtml(text));
  }
  
  protected void onFinishInflate()
  {
    super.onFinishInflate();

    buttonPrevRoutePart = findViewById(R.id.buttonPrevRoutePart);
    // Both buttons read the selected part, so they rely on setRoutePart having run; setRoutePart
    // hides each button when there is no neighbour in that direction.
    buttonPrevRoutePart.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) 
      {
        animateToRoutePart(routePart.getPrevRoutePart());          
      }
    });
    buttonNextRoutePart = findViewById(R.id.buttonNextRoutePart);
    buttonNextRoutePart.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) 
      {
        animateToRoutePart(routePart.getNextRoutePart());          
      }
    });    

    layoutSliderHeadline = (LinearLayout)findViewById(R.id.layoutSliderHeadline);
    textYourRoute = (TextView)findViewById(R.id.textYourRoute);
    
    slidingDrawer = (SlidingDrawer)findViewById(R.id.slidingDrawer);
    slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() 
    {
      @Override
      public void onDrawerOpened() 
      {
        layoutSliderHeadline.setVisibility(View.VISIBLE);
      }}
    );
    slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() 
    {
      @Override
      public void onDrawerClosed() 
      {
        layoutSliderHeadline.setVisibility(View.GONE);    
      }}
    );
  
    // Create the adapter.  The adapter knows how to return the data, given a
    // position.
    FragmentActivity activity = (FragmentActivity)getContext();
    mSectionsPagerAdapter = new SectionsPagerAdapter(
    		activity.getSupportFragmentManager());

    viewPager = (CustomViewPager) findViewById(R.id.pager);
    viewPager.setAdapter(mSectionsPagerAdapter);

    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
    {
	  @Override
	  public void onPageScrollStateChanged(int arg0) 
	  {			  
	  }
	
	  @Override
	  public void onPageScrolled(int arg0, float arg1, int arg2) 
	  {			  
	  }
	
	  @Override
	  public void onPageSelected(int position) 
	  {
		// Pages are only added in setRouteParts, as RoutePlayerFragment instances, so the cast
		// holds; selecting a page re-sends the current destinations and makes its part the
		// selected one.
		RoutePlayerFragment fragment = (RoutePlayerFragment)mSectionsPagerAdapter.getItem(position);
        fragment.setDestinations(destinations);        
		setRoutePart(fragment.getRoutePart());
	  }	
    });
    
    listItems = (ListView)findViewById(R.id.listItems);
    listItems.setOnItemClickListener(new ListView.OnItemClickListener() 
	{
	  @Override
	  public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	  {
	  }
	});						
		
	// Starts the list empty; setRouteParts later swaps items into this same adapter.
	currentItems = createCurrentItems(null);		
	adapter = new TableAdapter(	activity, currentItems);            
	listItems.setAdapter(adapter);	
  }
  
  public void setRouteParts(RouteParts routeParts)
  {
    viewPager.setMapView(mapView);  
	this.routeParts = routeParts;

	FragmentActivity activity = (FragmentActivity)getContext();
	// A fresh adapter on every call drops the pages of any previous route.
	mSectionsPagerAdapter = new SectionsPagerAdapter(
    		activity.getSupportFragmentManager());
	viewPager.setAdapter(mSectionsPagerAdapter);
	
	ActionBar actionBar = activity.getActionBar();
		
	// Null hides the whole control and shows the action bar again, so getActionBar must return a
	// bar here.
	if (routeParts == null)
	{
	  setVisibility(View.GONE);
      
      actionBar.show();
	}	
	else
	{
      setVisibility(View.VISIBLE);		
	}

	if ((routeParts != null) && (routeParts.getItems().size() > 0))
	{
	  for (RoutePart routePart : routeParts.getItems())
      {
        // Each fragment gets the destinations as they are now; a later setDestinations reaches it
        // only through onPageSelected.
        RoutePlayerFragment routePlayerFragment = new RoutePlayerFragment(mapView, routePart);
        
        routePlayerFragment.setDestinations(destinations);
        
        mSectionsPagerAdapter.add(new PageInfo(routePlayerFragment));
      }  
      mSectionsPagerAdapter.notifyDataSetChanged();

      ArrayList<RoutePart> routePartItems = routeParts.getItems();
	  if (routePartItems.size() > 0)
	  {
  	    // onPageSelected does not fire for the initial page, so the first part is selected
  	    // explicitly to set the buttons and notify the listener.
  	    setRoutePart(routePartItems.get(0));
	  }

	}
    
	// Runs for null too, which empties the list while the control is hidden.
	currentItems = createCurrentItems(routeParts);
	adapter.setItems(currentItems);
	adapter.notifyDataSetChanged();
  }
  
  /**
   * INVISIBLE keeps a hidden button's space in the layout, so the other button does not shift.
   * Null clears the selection without touching the buttons or the listener.
   */
  private void setRoutePart(RoutePart routePart)
  {
	this.routePart = routePart;
	
	if (routePart != null)
	{
      if (routePart.getPrevRoutePart() != null)
      {
        buttonPrevRoutePart.setVisibility(View.VISIBLE);
      }
      else
      {
        buttonPrevRoutePart.setVisibility(View.INVISIBLE);
      }
      
      if (routePart.getNextRoutePart() != null)
      {
        buttonNextRoutePart.setVisibility(View.VISIBLE);          
      }
      else
      {
        buttonNextRoutePart.setVisibility(View.INVISIBLE);
      }
      
      if (listener != null)
      {
        listener.onRoutePartSelected(routePart);
      }
    }
  }

  public RouteParts getRouteParts()
  {
    return routeParts;
  }
  
  public RoutePart getRoutePart()
  {
	return routePart;
  }

  public IRoutePlayerCtrlListener getListener() 
  {
	return listener;
  }

  public void setListener(IRoutePlayerCtrlListener listener) 
  {
	this.listener = listener;
  }
  
  /**
   * Needs a non-null list from setRouteParts. The page index matches the list index because pages
   * were added in getItems order, and a part not in the list leaves the pager unchanged. The
   * resulting page change reaches setRoutePart through onPageSelected.
   */
  public void animateToRoutePart(RoutePart routePart)
  {
    if (routeParts.getItems().contains(routePart))
    {
      int index = routeParts.getItems().indexOf(routePart);
      viewPager.setCurrentItem(index);
    }
  }  
}

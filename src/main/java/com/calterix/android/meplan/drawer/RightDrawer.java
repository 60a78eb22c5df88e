package com.calterix.android.meplan.drawer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.favorites.FavoriteEventsFragment;
import com.calterix.android.meplan.favorites.FavoriteExhibitorsFragment;
import com.calterix.android.meplan.favorites.FavoritesFragment;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The slide drawer on the right side.
 *
 */
public class RightDrawer {
  // reference to the activity 
  private final Activity activity;
  
  // the right drawer list view
  private View viewRightDrawer;
  private ListView listDrawer;

  // the displayed right drawer items, changed when favorites has changed
  private TableAdapter adapter;
  private ArrayList<TableItem> currentItems;

  /**
   * Creates the right drawer with the given activity.
   *  
   * @param activity Reference to the main activity
   */
  public RightDrawer(Activity activity) {
    // The activity is used to look up the drawer views and to register both broadcast receivers,
    // so init() needs its content view already set.
    this.activity = activity;
  }
  
  /**
   * Creates list of table items for the right drawer depending on the exhibitors, events,
   * categories etc... of the current data.
   */
  protected void createCurrentItems() {
    // Each kind is added only when its data collection is non-empty, so the drawer can be empty
    // before data has loaded.
    ArrayList<TableItem> result = new ArrayList<TableItem>();
    FairData fairData = FairData.getInstance();
      
    if (fairData.exhibitors.size() > 0)
      result.add(createItem(LCIDString.getString("DRAWER.MYEXHIBITORS"), R.drawable.drawer_exhibitor,
                            DrawerItemKind.MyExhibitors));

    if (fairData.events.size() > 0)
      result.add(createItem(LCIDString.getString("DRAWER.MYEVENTS")    , R.drawable.drawer_event,
                            DrawerItemKind.MyEvents));

    if (fairData.conferences.size() > 0)
      result.add(createItem(LCIDString.getString("DRAWER.MYCONFERENCES"), R.drawable.drawer_conference,
                            DrawerItemKind.MyConferences));
    
    if (fairData.categories1.size() > 0)
      result.add(createItem(LCIDString.getString("DRAWER.MYCATEGORIES"), R.drawable.drawer_categories1,
                            DrawerItemKind.MyCategories1));
    
    if (fairData.categories2.size() > 0)
      result.add(createItem(LCIDString.getString("DRAWER.MYCATEGORIES2"), R.drawable.drawer_categories2,
                            DrawerItemKind.MyCategories2));    

    if (fairData.meplanPOIs.size() > 0)
      result.add(createItem(LCIDString.getString("DRAWER.MYPOIS"), R.drawable.drawer_poi,
                            DrawerItemKind.MyPOIs));    

    if (fairData.news.size() > 0)
      result.add(createItem(LCIDString.getString("DRAWER.MYNEWS"), R.drawable.drawer_news,
                            DrawerItemKind.MyNews));    
        
    // first set not sorted list
    currentItems = result;
    // With no menu items the list keeps this fixed order: exhibitors, events, conferences,
    // categories, categories 2, POIs, news.
    if (FairData.getInstance().menuItems.size() > 0)
      orderByCMS();
  }

  /**
   * Orders the current items by CMS order
   */
  protected void orderByCMS() {
    // Only items whose kind matches a menu item ID are kept; any kind with no matching ID is
    // dropped from the drawer.
    ArrayList<TableItem> currentItemsTmp = new ArrayList<TableItem>();
      
    // Keyed by priority, so two menu items with the same priority keep only the ID put last. The
    // TreeMap iterates its keys in ascending order.
    Map<Integer, String> dict = new TreeMap<Integer, String>();
    DrawerItemKind drawerItemKind;

    // create a sorted map with priority as key
    for (GeoItem item : FairData.getInstance().menuItems) {
      // Items without a PRIORITY value are ignored. A non-numeric value makes parseInt throw
      // NumberFormatException, which is not caught here.
      if (item.hasProperty("PRIORITY") && item.getProperty("PRIORITY").length() > 0) {
        Integer prio = Integer.parseInt(item.getProperty("PRIORITY"));
        dict.put(prio, item.getProperty("ID"));
      }
    }

    // sort priority list in an array
    Integer[] keyArr = dict.keySet().toArray(new Integer[0]);
    List<Integer> keyList = Arrays.asList(keyArr);
    Collections.sort(keyList);

    // now create new list
    for (Integer prioKey : keyList) {
      // Example: priority 3 to "MEPLAN_NEWS" and 1 to "MEPLAN_EVENT" gives [MyEvents, MyNews].
      String id = dict.get(prioKey);
      
      // search element
      for (TableItem tableItem : currentItems) {
        // Every item built by createItem carries its DrawerItemKind in obj, so this cast holds for
        // all current items.
        drawerItemKind = (DrawerItemKind)tableItem.obj;
        
        // IDs match case-insensitively and must use the same strings createFragment passes to the
        // fragments.
        if ((id.equalsIgnoreCase("MEPLAN_EXHIBITOR") && drawerItemKind == DrawerItemKind.MyExhibitors)
            || (id.equalsIgnoreCase("MEPLAN_EVENT") && drawerItemKind == DrawerItemKind.MyEvents)
            || (id.equalsIgnoreCase("MEPLAN_SESSIONS") && drawerItemKind == DrawerItemKind.MyConferences)
            || (id.equalsIgnoreCase("MEPLAN_CATEGORYINDEX1") && drawerItemKind == DrawerItemKind.MyCategories1)
            || (id.equalsIgnoreCase("MEPLAN_CATEGORYINDEX2") && drawerItemKind == DrawerItemKind.MyCategories2)
            || (id.equalsIgnoreCase("MEPLAN_POI") && drawerItemKind == DrawerItemKind.MyPOIs)
            || (id.equalsIgnoreCase("MEPLAN_NEWS") && drawerItemKind == DrawerItemKind.MyNews)) {
          currentItemsTmp.add(tableItem);
        }
      }
    } 

    currentItems = currentItemsTmp;
  }  
  
  /**
   * Creates a table item for a right drawer item with the given headline and imageID.
   * 
   * @param headline The title of the drawer item
   * @param imageID Ressource id of a image dislayed left of the title
   * @param kind The kind of the drawer item
   * 
   * @return The internal table item for the given headline and imageID.
   */
  protected TableItem createItem(String headline, int imageID, DrawerItemKind kind) {
    // The kind is stored as obj because orderByCMS and onItemClicked read it back from there.
    TableItem result = new TableItem(TableItemKind.DrawerItem, kind);
    
    result.add(TableItemProperty.DrawerItem_Headline, headline);
    result.add(TableItemProperty.DrawerItem_ImageID, imageID);
    
    return result;
  }
  
  /**
   * Called when the data has been loaded 
   */
  protected void onDataLoaded() {
    // This needs the adapter, so it only works after init(). The receiver that calls it is
    // registered after the adapter is set.
    createCurrentItems();
    adapter.setItems(currentItems);
    adapter.notifyDataSetChanged();
  }
                
  /**
   * Initializes the list of the right drawer. 
   * Creates the drawer items for the right drawer.  
   */
  public void init() {
    viewRightDrawer = activity.findViewById(R.id.rlDrawerRight);
    // get the list view of the right drawer 
    listDrawer = (ListView) activity.findViewById(R.id.listDrawerRight);
        
    listDrawer.setOnItemClickListener(new ListView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onItemClicked(position);
      }                
    });
      
    // use the adapter for creating the view. 
    createCurrentItems();
    // currentItems must be built before the adapter is created, because the adapter receives it
    // here.
    adapter = new TableAdapter(activity, currentItems);
    listDrawer.setAdapter(adapter);

    // register broadcast for data loaded 
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.calterix.android.meplan.data.ACTION_DATA_LOADED");
    // On a data-loaded broadcast the items are rebuilt, since the set of non-empty collections may
    // have changed.
    activity.registerReceiver(
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          onDataLoaded();          
        }  }, 
      intentFilter);
    
    // register broadcast for favorites changed 
    IntentFilter favoritesFilter = new IntentFilter();
    favoritesFilter.addAction("com.calterix.android.meplan.data.ACTION_FAVORITES_CHANGED");
    activity.registerReceiver(
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          onFavoritesChanged();          
        }  }, 
      favoritesFilter);    
  }
  
  /**
   * Creates a fragment depending on the clicked drawer item.
   * 
   * @param drawerItemKind Kind of value belonging to the clicked drawer item. 
   * @return The created fragment for the given drawer item kind.
   */
  protected FairFragment createFragment(DrawerItemKind drawerItemKind) {
    // Kinds not listed here give null, and onItemClicked then does nothing. Conferences reuse the
    // events fragment with the "MEPLAN_SESSIONS" ID.
    return drawerItemKind == DrawerItemKind.MyExhibitors
              ? new FavoriteExhibitorsFragment(LCIDString.getString("DRAWER.MYEXHIBITORS"),
                                               "MEPLAN_EXHIBITOR")
              : drawerItemKind == DrawerItemKind.MyEvents
              ? new FavoriteEventsFragment(LCIDString.getString("DRAWER.MYEVENTS"),
                                               "MEPLAN_EVENT")
              : drawerItemKind == DrawerItemKind.MyNews
              ? new FavoritesFragment(LCIDString.getString("DRAWER.MYNEWS"),
                                               "MEPLAN_NEWS")
              : drawerItemKind == DrawerItemKind.MyCategories1
              ? new FavoritesFragment(LCIDString.getString("DRAWER.MYCATEGORIES"),
                                              "MEPLAN_CATEGORYINDEX1")
              : drawerItemKind == DrawerItemKind.MyCategories2
              ? new FavoritesFragment(LCIDString.getString("DRAWER.MYCATEGORIES2"),
                                              "MEPLAN_CATEGORYINDEX2")
              : drawerItemKind == DrawerItemKind.MyConferences
              ? new FavoriteEventsFragment(LCIDString.getString("DRAWER.MYCONFERENCES"),
                                               "MEPLAN_SESSIONS")
              : drawerItemKind == DrawerItemKind.MyPOIs
              ? new FavoritesFragment(LCIDString.getString("DRAWER.MYPOIS"),
									   "MEPLAN_POI")				  
              : null;
  }
  
  /**
   * Change the shown fragment and set the title to the action bar.
   * 
   * @param position The position of the clicked drawer item.
   */
  protected void onItemClicked(int position) {
    // The position indexes currentItems, which the adapter was given together with it, so both
    // stay aligned.
    TableItem tableItem = currentItems.get(position);
      
    if (tableItem.itemKind == TableItemKind.DrawerItem) {
      DrawerItemKind drawerItemKind = (DrawerItemKind)tableItem.obj;
      FairFragment fragment = createFragment(drawerItemKind);
      
      if (fragment != null) {
        DrawerTools.switchToFragment(viewRightDrawer, listDrawer, position, fragment);
        activity.getActionBar().setTitle(fragment.getTitle());                          
      }
    }
  }
  
  /**
   * Called when the favorites have changed, so that the current items
   * would also be changed.
   */
  protected void onFavoritesChanged() {
    // This does the same rebuild as onDataLoaded, which keeps drawer entries and CMS order
    // current.
    createCurrentItems();
    adapter.setItems(currentItems);
    adapter.notifyDataSetChanged();      
  }
}

/*
 * Shows one route part as a pager page with its distance, HTML route text and an icon for what
 * comes next. When the part has a picture, the page also shows a thumbnail and a picture notice
 * that blinks once a second. Tapping the page opens the picture or, without one, animates the map
 * to the part's surrounding rect. The part and the map come through the constructor and the
 * destinations through setDestinations, which must precede onCreateView for them to reach the
 * text. onResume starts the blink loop on a Handler and onPause stops it.
 */
package com.calterix.android.meplan.map;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.maps.MapView;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.general.ImageLoader;
import com.calterix.android.routes.LandmarkPOI;
import com.calterix.android.routes.RoutePart;
import com.calterix.android.routes.RoutePointLevelChangeKind;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class RoutePlayerFragment
  extends Fragment 
  implements Handler.Callback
{  
  private ImageView imagePictureAvailable;
  private GeoPosItem picture;
  private TextView textDistance;
  private String textDistanceValue;
  private LinearLayout layoutPictureInfo;
  private final RoutePart routePart;
  private final MapView mapView;
  private Handler handlerBlink;
  /**
   * Guards the blink loop; set in onResume and cleared in onPause, so a tick handled after pausing
   * does not repost.
   */
  private boolean running = false;
  private ArrayList<NamedGeoPoint> destinations = null;  
  
  public ArrayList<NamedGeoPoint> getDestinations() 
  {
	return destinations;
  }
  
  public void setDestinations(ArrayList<NamedGeoPoint> destinations) 
  {
	this.destinations = destinations;
  }
  
  public RoutePlayerFragment(MapView mapView, RoutePart routePart)
  {
	this.routePart = routePart;
	this.mapView = mapView;
  }  
  
  /**
   * Picks the icon by precedence. The end icon is used for the last part or when the next part is
   * a stop, an up or down floor icon when the next part changes floor, and a direction arrow when
   * the destination landmark is tagged DIRECTION in any case. Otherwise the layout's icon stays.
   */
  protected void applyIcon(View rootView)
  {    
    ImageView imageIcon = (ImageView)rootView.findViewById(R.id.imageIcon);  
    
    if (routePart.getNextRoutePart() == null)
    {
      imageIcon.setImageResource(R.drawable.icon_position_end);
    }
    else if (RoutePartTools.isNextStop(routePart))      
    {
      imageIcon.setImageResource(R.drawable.icon_position_end);
    } 
    else if (RoutePartTools.isNextFloorChange(routePart))      
    {
      RoutePointLevelChangeKind nextLevelChangeKind = RoutePointLevelChangeKind.None;
      // Equal levels fall to Down; for example level 1 to 2 gives Up, and 2 to 1 gives Down.
      if (routePart.getLevel() < routePart.getNextRoutePart().getLevel())
      {
        nextLevelChangeKind = RoutePointLevelChangeKind.Up;  
      }
      else
      {
        nextLevelChangeKind = RoutePointLevelChangeKind.Down;        
      }
      
      RoutePartFloorImage baseImage = RoutePartTools.getRoutePartFloorImage(
    		routePart);
      
      int imageID = RoutePartTools.getResourceImageID(baseImage, nextLevelChangeKind);
      imageIcon.setImageResource(imageID);
    }
    else if (routePart.getDestLinkedLandmarkPOI() != null)
    {
      LandmarkPOI destLinkedLandmarkPOI = routePart.getDestLinkedLandmarkPOI();
  	  String tag = destLinkedLandmarkPOI.getTag();

	  if ((tag != null) && (tag.equalsIgnoreCase("DIRECTION")))
	  {
        // Directions other than Straight, Left or Right leave the icon unchanged.
        RouteDirection dir = RoutePartTools.getDirection(routePart);
        if (dir == RouteDirection.Straight)
        {
          imageIcon.setImageResource(R.drawable.icon_navigation_arrow_straight);
        }
        else if (dir == RouteDirection.Left)
        {
          imageIcon.setImageResource(R.drawable.icon_navigation_arrow_left);
        }
        else if (dir == RouteDirection.Right)
        {
          imageIcon.setImageResource(R.drawable.icon_navigation_arrow_right);
        }
	  }
    }
  }
        
  /**
   * Called from the root view's click listener; a picture found in onCreateView takes priority
   * over moving the map.
   */
  public void onClick() 
  {
    if (picture != null)
    {
      MapPictureActivity.show(getActivity(), picture);
    }
    else
    {
      // Centre and zoom come from RouteRect; getZoomLevel turns the span into a zoom step.
      RouteRect rect =
      RoutePartTools.createSurroundingRect(routePart);

  	  MapAnimateToCmd mapAnimateToCmd = 
  	    new MapAnimateToCmd(mapView, rect.getCentre(), rect.getZoomLevel());
  	  mapAnimateToCmd.execute();       	  	
    }  	
  }	  
  
  @Override
  public View onCreateView(
  	LayoutInflater inflater, ViewGroup container,
  	Bundle savedInstanceState) 
  {
  	
    View rootView = inflater.inflate(R.layout.element_route_player_item,
    container, false);
    
    rootView.setOnClickListener(new View.OnClickListener() 
    {
      @Override
      public void onClick(View v) 
      {
      	RoutePlayerFragment.this.onClick();	  
      }
    });

    
    // The texts are built once, when the view is created, so later changes to the destinations do
    // not update an existing view.
    textDistanceValue = RoutePartTools.getDistanceText(getActivity(), routePart);
  
    textDistance = (TextView)rootView.findViewById(R.id.textDistance);
    textDistance.setText(textDistanceValue);    
    
    layoutPictureInfo = (LinearLayout)rootView.findViewById(R.id.layoutPictureInfo);
    
    TextView textRouteInfo = (TextView)rootView.findViewById(R.id.textRouteInfo);
    textRouteInfo.setText(Html.fromHtml(RoutePartTools.getText(getActivity(), 
      routePart, getDestinations())));              

    TextView textPictureInfo = (TextView)rootView.findViewById(R.id.textPictureInfo);
    textPictureInfo.setText(Html.fromHtml(LCIDString.getString("MAPWAYPART.PICTURE")));      
            
    // Null means no thumbnail and no blinking, since handleMessage checks this field.
    picture = RoutePartTools.getPictureFor(routePart);
    
    imagePictureAvailable = (ImageView)rootView.findViewById(R.id.imagePictureAvailable);    
    if (picture != null)
    {
      ImageLoader imageLoader = new ImageLoader(imagePictureAvailable);
      imageLoader.loadImage(picture.getProperty("PICTURE_OVERVIEW"), null);
      
      // The full picture goes through a loader with no target view, unlike the overview image
      // above.
      ImageLoader pictureLoader = new ImageLoader();
      pictureLoader.loadImage(picture.getProperty("PICTURE"), null);        
    }
    
    applyIcon(rootView);
     	  	  		  			  			
    return rootView;
  }
  
  public RoutePart getRoutePart()
  {
  	return routePart;
  }

  @Override
  public void onPause() 
  {
    super.onPause();
    
    // Clearing the flag and removing the pending tick stops the blink loop.
    running = false;
    if (handlerBlink != null)
    {
      // Message code 0 is the only one sent, so this drops the pending tick.
      handlerBlink.removeMessages(0);
    }
  }

  @Override
  public void onResume() 
  {
    super.onResume();

    // A new Handler on each resume, created on the UI thread, so ticks run there and may change
    // views; the first toggle comes after 1000 ms.
    running = true;
    handlerBlink = new Handler(RoutePlayerFragment.this);   
    handlerBlink.sendEmptyMessageDelayed(0, 1000);
  }

  @Override
  public boolean handleMessage(Message msg)
  {
    // Toggles the picture notice between VISIBLE and GONE and reposts, so it flips every second.
    // Without a picture, or after onPause, it stops reposting and the loop ends. Returning true
    // marks the message as handled.
    if (running && (picture != null))
    {
      if (layoutPictureInfo.getVisibility() == View.GONE)
      {
        layoutPictureInfo.setVisibility(View.VISIBLE);
      }
      else
      {
        layoutPictureInfo.setVisibility(View.GONE);
      }
      handlerBlink.sendEmptyMessageDelayed(0, 1000);    
    }
    return true;
  }
}

/*
 * Shows the same route-part content as RoutePlayerFragment but as a reusable view. onFinishInflate
 * finds the distance, picture notice and thumbnail views. setRoutePart then fills in the distance,
 * the HTML route text, the picture thumbnail and the next-step icon. Destinations must be set
 * before setRoutePart for the route text to use them. The blink toggle works as in the fragment,
 * but acts only while running is set and handlerBlink exists.
 */
package com.calterix.android.meplan.map;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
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

public class RoutePlayerListItem
  extends FrameLayout
  implements Handler.Callback
{
  private ImageView imagePictureAvailable;
  private GeoPosItem picture;
  private TextView textDistance;
  private String textDistanceValue;
  private RoutePart routePart;
  private LinearLayout layoutPictureInfo;
  private MapView mapView;
  private Handler handlerBlink;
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
  
  public RoutePlayerListItem(Context context)
  {
    super(context);
  }
  
  public RoutePlayerListItem(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  /**
   * Same icon precedence as the fragment's applyIcon: end, next stop, up or down floor change,
   * then DIRECTION landmark arrows. It needs setRoutePart to have stored a non-null part.
   */
  protected void applyIcon()
  {    
    ImageView imageIcon = (ImageView)findViewById(R.id.imageIcon);  
    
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
      // A next part on the same level counts as Down.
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
  
  public void onClick()
  {
  }

  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    
    // Clicks go through onClick, which is empty here and may be overridden by a subclass.
    setOnClickListener(new OnClickListener() 
    {
      @Override
      public void onClick(View v) 
      {
       RoutePlayerListItem.this.onClick();	  
      }
	});

     
    // Cached here because setRoutePart writes to them; setRoutePart called before inflation
    // finishes would find them null.
    textDistance = (TextView)findViewById(R.id.textDistance);
    layoutPictureInfo = (LinearLayout)findViewById(R.id.layoutPictureInfo);
    imagePictureAvailable = (ImageView)findViewById(R.id.imagePictureAvailable);
  }
  
  /**
   * Recomputes the shown fields from the new part, so a reused item shows the latest part; the
   * picture notice text is set even when there is no picture.
   */
  public void setRoutePart(RoutePart routePart)
  {
  	this.routePart = routePart;
  	
	textDistanceValue = RoutePartTools.getDistanceText(getContext(), routePart);
  	
  	textDistance.setText(textDistanceValue);    
  	
    TextView textRouteInfo = (TextView)findViewById(R.id.textRouteInfo);
    textRouteInfo.setText(Html.fromHtml(RoutePartTools.getText(getContext(), 
      routePart, getDestinations())));              

    TextView textPictureInfo = (TextView)findViewById(R.id.textPictureInfo);
      textPictureInfo.setText(Html.fromHtml(LCIDString.getString("MAPWAYPART.PICTURE")));      
    
    picture = RoutePartTools.getPictureFor(routePart);
    
    if (picture != null)
    {
      ImageLoader imageLoader = new ImageLoader(imagePictureAvailable);
      imageLoader.loadImage(picture.getProperty("PICTURE_OVERVIEW"), null);
      
      ImageLoader pictureLoader = new ImageLoader();
      pictureLoader.loadImage(picture.getProperty("PICTURE"), null);        
    }
      
    applyIcon();  	  	
  }
  
  public RoutePart getRoutePart()
  {
  	return routePart;
  }

  /**
   * Each tick flips the picture notice and reposts after 1000 ms; it stops once running is false
   * or there is no picture.
   */
  @Override
  public boolean handleMessage(Message msg)
  {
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

/*
 * Draws a pin and an info bubble for one selected stand, event position or point of interest on
 * the map, and acts on taps on it. A tap first goes to onSingleTapConfirmed: a hit on the last
 * drawn bubble opens details, a dialog or navigation through onAnnotationClick, and anything else
 * goes to onPOIClick. onPOIClick picks the nearest item within 50 dp, or clears the selection, and
 * asks for a redraw. onDraw then lays out the bubble from getLines and records its screen
 * rectangle in selectedRect for the next tap.
 */
package com.calterix.android.meplan.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;
import com.calterix.android.maps.Projection;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.exhibitors.ExhibitorTools;

import java.util.ArrayList;

public class MapAnnotationLayer extends Overlay {

	final private MapView mapView;
	/**
	 * Item whose bubble is drawn; null means no bubble and no annotation tap target.
	 */
	private GeoPosItem selectedItem;
	/**
	 * When true, the pressed bubble bitmap is drawn instead of the normal one.
	 */
	private boolean pressed = false;
	/**
	 * Screen bounds of the bubble from the latest draw, or null when none was drawn;
	 * onSingleTapConfirmed hit-tests against it.
	 */
	private RectF selectedRect;
	
	private Bitmap bitmapBubbleNormal;
	private Bitmap bitmapBubblePressed;
	private Bitmap bitmapDisclosure;

	public MapAnnotationLayer(MapView mapView) {
		this.mapView = mapView;
		
		Context ctx = this.mapView.getContext();
		bitmapBubbleNormal = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.goinside_cnt_bubble_normal);
		bitmapBubblePressed = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.goinside_cnt_bubble_pressed);
		bitmapDisclosure = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.goinside_disclosure);
	}
	
	/**
	 * Builds the two bubble lines from the item's KIND, with no logo in any branch. For example,
	 * stand "A12" with three exhibitors gives "Stand A12" and "3 " plus the lowercase exhibitors
	 * text. Kinds not listed below keep the name and an empty second line.
	 */
	protected MapAnnotationInfo getLines(GeoItem geoItem) {
		String kind = geoItem.getProperty("KIND");
		String line1 = geoItem.getProperty("NAME");
		String line2 = "";

		if (kind.equalsIgnoreCase("MEPLAN_EXHIBITOR")) {
			line2 = ExhibitorTools.getFullNameOfFirstStand(mapView.getContext(), geoItem);
		} else if (kind.equalsIgnoreCase("MEPLAN_STAND")) {
			line1 = "Stand " + line1;
			ArrayList<GeoItem> stands = ExhibitorTools.getExhibitorsOfStand(geoItem.getProperty("NAME"));
			// The exhibitor count chooses the text: none gives a fixed message, one gives that
			// exhibitor's name, and more give only the count.
			if (stands.size() == 0) {
				line2 = LCIDString.getString("MAP.NOEXHIBITORS");
			} else if (stands.size() == 1) {
				line2 = stands.get(0).getProperty("NAME");
			} else {
				line2 = stands.size() + " " + LCIDString.getString("MAP.EXHIBITORS.LOWERCASE");
			}
		}
		else if (kind.equalsIgnoreCase("MEPLAN_EVENT_POS") || kind.equalsIgnoreCase("MEPLAN_POI")) {
			// Positions and points of interest show the category on top and the name below. Each
			// is cut to 25 characters plus "...", so a 30-character name becomes 28 characters.
			String category = "POI";
			if (geoItem.hasProperty("CATEGORY")) {
				category = geoItem.getProperty("CATEGORY");
			}
			int max = 25;
			if (category.length() > max) {
				category = category.substring(0, max) + "...";
			}
			if (line1.length() > max) {
				line1 = line1.substring(0, max) + "...";
			}
			return new MapAnnotationInfo(category, line1, null);
		}
		else if (kind.equalsIgnoreCase("MEPLAN_EVENT")) {
			line2 = geoItem.getProperty("LOCATION");
		}
		else if (kind.equalsIgnoreCase("MEPLAN_NEWS")) {
			line2 = geoItem.getProperty("TEASER");
		}

		
		return new MapAnnotationInfo(line1, line2, null);
	}
	
	protected void drawAnnotation(Canvas c, MapView mapView) {
		// Only an item on the level the map currently shows gets a bubble; otherwise selectedRect
		// stays null from onDraw.
		if (selectedItem != null && selectedItem.getPos().getLevel() == mapView.getLevel()) {

			// Applied before any dp-to-pixel conversion below, as onPOIClick also does.
			MapResolutionTools.applyResolution(mapView.getContext());
			
			Bitmap imgBubble = bitmapBubbleNormal;
			if (pressed) {
				imgBubble = bitmapBubblePressed;
			}
			
			Projection p = mapView.getProjection();
			Point posInPixel = p.toPixels(new com.calterix.android.maps.GeoPoint(selectedItem.getPos().getLatitude(),
					selectedItem.getPos().getLongitude()));

			//Draw Pin
			Paint paint = new Paint();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			float dist = MapResolutionTools.transformDPToPixel(8);
			// Pin circle with an 8 dp radius around the item's screen point, filled translucent
			// blue and then outlined in white.
			RectF oval = new RectF(posInPixel.x - dist, posInPixel.y - dist, posInPixel.x + dist, posInPixel.y + dist);
			paint.setColor(Color.argb(180, 53, 115, 196));
			paint.setStyle(Paint.Style.FILL);
			c.drawArc(oval, 0, 360, true, paint);
			paint.setStrokeWidth(2);
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			c.drawArc(oval, 0, 360, true, paint);

			//Draw Bubble
			Paint paintImg = new Paint();
			paintImg.setFlags(Paint.ANTI_ALIAS_FLAG);
			paintImg.setFilterBitmap(true);

			// Bubble is centred horizontally on the pin, with its bottom edge 20 dp above the
			// pin's centre.
			c.drawBitmap(imgBubble, posInPixel.x - imgBubble.getWidth() / 2,
					posInPixel.y - imgBubble.getHeight() - MapResolutionTools.transformDPToPixel(20f), paintImg);
			
			// Set up clipping 
			c.save();
			// The clip's right edge stops 37 dp short of the bubble's right edge, so long text is
			// cut before the area where the disclosure arrow is drawn after restore.
			c.clipRect(posInPixel.x - imgBubble.getWidth()/2,
					posInPixel.y - imgBubble.getHeight() - MapResolutionTools.transformDPToPixel(13), 
					posInPixel.x + imgBubble.getWidth()/2 - MapResolutionTools.transformDPToPixel(37),
					posInPixel.y + imgBubble.getHeight());
			
			//Text
			MapAnnotationInfo lines = getLines(selectedItem);
			paintImg.setColor(Color.BLACK);
			paintImg.setTextSize(MapResolutionTools.transformDPToPixel(12));
			paintImg.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

			// Baseline sits 2 dp above y minus the bubble height; since the bubble top is 20 dp
			// higher, this is 18 dp below the top. The second line below sits 35 dp below the top.
			c.drawText(lines.line1, (posInPixel.x - imgBubble.getWidth() / 2)
					+ MapResolutionTools.transformDPToPixel(10f),
					posInPixel.y - imgBubble.getHeight() - MapResolutionTools.transformDPToPixel(2f), paintImg);

			paintImg.setTextSize(MapResolutionTools.transformDPToPixel(14));
			paintImg.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			c.drawText(lines.line2, (posInPixel.x - imgBubble.getWidth() / 2)
					+ MapResolutionTools.transformDPToPixel(10f),
					(posInPixel.y - imgBubble.getHeight()) + MapResolutionTools.transformDPToPixel(15f), paintImg);
			
			// Return to unclipped canvas 
			c.restore();			
			
			//Disclosure
			Bitmap imgD = bitmapDisclosure;
			if (imgD != null) {
				Rect rectSrc = new Rect(0, 0, imgD.getWidth(), imgD.getHeight());
				// Arrow box is 10 by 15 dp, starting 20 dp left of the bubble's right edge and 12
				// dp below its top.
				float destX = posInPixel.x + imgBubble.getWidth()/2 - MapResolutionTools.transformDPToPixel(20f);
				float destY = posInPixel.y - imgBubble.getHeight() - MapResolutionTools.transformDPToPixel(8f);
				RectF rectDest = new RectF(destX,
						destY,
						destX + MapResolutionTools.transformDPToPixel(10f),
						destY + MapResolutionTools.transformDPToPixel(15f));
				c.drawBitmap(imgD, rectSrc, rectDest, paintImg);
			}
			
			//Logo
			Bitmap imgL = lines.logo;
			if (imgL != null) {
				Rect rectSrc = new Rect(0, 0, imgL.getWidth(), imgL.getHeight());
				float destX = posInPixel.x - imgBubble.getWidth()/2 + MapResolutionTools.transformDPToPixel(3f);
				float destY = posInPixel.y - imgBubble.getHeight() - MapResolutionTools.transformDPToPixel(13f);
				// Scales the logo so its longer side becomes 30 dp and the aspect ratio is kept,
				// using integer division. A 120 by 60 image gives v = 120, w = 30 and h = 15.
				int v = Math.max(imgL.getWidth(), imgL.getHeight());
				int f = 30;
				int w = (imgL.getWidth()*f)/v;
				int h = (imgL.getHeight()*f)/v;
				RectF rectDest = new RectF(destX,
						destY,
						destX + MapResolutionTools.transformDPToPixel(w),
						destY + MapResolutionTools.transformDPToPixel(h));
				c.drawBitmap(imgL, rectSrc, rectDest, paintImg);
			}			
			
			// Hit rectangle matches the bubble bitmap's drawn bounds exactly.
			selectedRect = new RectF((posInPixel.x - imgBubble.getWidth()/2),
					(posInPixel.y - imgBubble.getHeight() - MapResolutionTools.transformDPToPixel(20f)),
					(posInPixel.x + imgBubble.getWidth()/2),
					(posInPixel.y - MapResolutionTools.transformDPToPixel(20f)));
		}
	}

	@Override
	public void onDraw(Canvas c, MapView mapView, boolean useCache) {
		// Cleared before every draw so a tap can only hit a bubble that this pass actually drew.
		selectedRect = null;
		drawAnnotation(c, mapView);
	}

	@Override
	public void onDrawFinished(Canvas canvas, MapView mapView, boolean useCache) {
	}

	/**
	 * Stands resolve to their exhibitors. With none nothing happens, with one that exhibitor's
	 * details open, and with several a chooser dialog opens. Positions and points of interest open
	 * details if they have a DESCRIPTION, and otherwise start navigation. Any other kind opens the
	 * item's own details.
	 */
	protected void onAnnotationClick() {
		if (selectedItem != null) {
			
			GeoItem showItem = selectedItem;
			String kind = selectedItem.getProperty("KIND");
			if (kind.equalsIgnoreCase("MEPLAN_STAND")) {
				ArrayList<GeoItem> stands = ExhibitorTools.getExhibitorsOfStand(selectedItem.getProperty("NAME"));
				if (stands.size() == 0) {
					return;
				}
				
				if (stands.size() > 1) {
					final String[] stringItems = new String[stands.size()];
					for (int i = 0; i < stands.size(); i++) {
						stringItems[i] = stands.get(i).getProperty("NAME");
					} 
					AlertDialog.Builder builder = new AlertDialog.Builder(mapView.getContext());
					builder.setTitle(LCIDString.getString("MAP.CHOOSEEXHIBITOR"))
							.setItems(stringItems, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The list is fetched again and indexed by the tapped row, so it must
							// come back in the same order as when the names were collected.
							ArrayList<GeoItem> stands = ExhibitorTools.getExhibitorsOfStand(selectedItem.getProperty("NAME"));
							GeoItemTools.showDetails(stands.get(which));
						}
					});
					builder.setNegativeButton(LCIDString.getString("MAP.CHOOSEEXHIBITOR.CANCEL"), new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					return;
				} else {
					showItem = stands.get(0);
				}					
			} else if (kind.equalsIgnoreCase("MEPLAN_POI") || kind.equalsIgnoreCase("MEPLAN_EVENT_POS")) {
				if (showItem.hasProperty("DESCRIPTION")) {
					GeoItemTools.showDetails(showItem);
				} else {
					MapTools.startNavigationTo(mapView.getContext(), (GeoPosItem) showItem);
				}

				return;
			}
			
			GeoItemTools.showDetails(showItem);
		}
	}

	/**
	 * Pixel distance between the touch point and the item's projected map position; an item on
	 * another level than the map's is out of reach.
	 */
	protected float getDistance(MotionEvent e, Projection p, GeoPosItem item) {
		if (item.getPos().getLevel() != mapView.getLevel()) return Float.MAX_VALUE;
		Point pos1 = p.toPixels(new com.calterix.android.maps.GeoPoint(item.getPos().getLatitude(), item.getPos()
				.getLongitude()));
		// Straight-line distance in pixels between the touch and the projected item.
		float dx = (pos1.x - e.getX());
		float dy = (pos1.y - e.getY());
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
	
	/**
	 * Redraws so the bubble appears, moves or disappears right away.
	 */
	private void setSelectedItem(GeoPosItem item) {
		selectedItem = item;
		mapView.redraw();
	}
	
	protected boolean onPOIClick(MotionEvent e, MapView mapView) {

		MapResolutionTools.applyResolution(mapView.getContext());
		
		Projection p = mapView.getProjection();
		// An item on another level scores Float.MAX_VALUE, which is above this start value, so it
		// can never be chosen.
		float minDist = 10000000;
		GeoPosItem foundItem = null;		
		ArrayList<GeoItem> items = FairData.getInstance().stands;
		for (GeoItem geoItem : items) {
			GeoPosItem item = (GeoPosItem) geoItem;
			float dist = getDistance(e, p, item);
			// Equal distances replace the earlier match, so on a tie an item from a later list
			// (positions, then points of interest) wins over a stand.
			if (!(dist > minDist)) {
				minDist = dist;
				foundItem = item;
			}
		}
		items = FairData.getInstance().eventPositions;
		for (GeoItem geoItem : items) {
			GeoPosItem item = (GeoPosItem) geoItem;
			float dist = getDistance(e, p, item);
			if (!(dist > minDist)) {
				minDist = dist;
				foundItem = item;
			}
		}
		items = FairData.getInstance().meplanPOIs;
		for (GeoItem geoItem : items) {
			GeoPosItem item = (GeoPosItem) geoItem;
			float dist = getDistance(e, p, item);
			if (!(dist > minDist)) {
				minDist = dist;
				foundItem = item;
			}
		}
		// Selects only if the nearest item lies within 50 dp of the touch. A miss clears any
		// current selection and returns false.
		if (minDist < MapResolutionTools.transformDPToPixel(50)) {
			setSelectedItem(foundItem);
			return true;
		}

		if (selectedItem != null) {
			setSelectedItem(null);
		}
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
		// A tap on the drawn bubble takes precedence over picking a new item underneath it.
		if (selectedRect != null && selectedRect.contains(e.getX(), e.getY())) {
			onAnnotationClick();
			return true;
		}
		return onPOIClick(e, mapView);

	}

}

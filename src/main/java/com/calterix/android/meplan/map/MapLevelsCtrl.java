/*
 * A level picker with six fixed slots that lists the levels of the map's current building; tapping
 * a slot switches the map to that level. MapLevelsOverlay calls syncWithMap on each map draw,
 * which tracks zoom, building and active level, and posts relabelling or recolouring to the UI
 * thread only when one of them changes. The picker is shown only when zoom is above 16, a building
 * is present and it has more than one level. Each slot's tag holds its level number, which the
 * click handler and the colouring both read.
 */
package com.calterix.android.meplan.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.maps.MapBuilding;
import com.calterix.android.maps.MapLevel;
import com.calterix.android.maps.MapView;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;

import java.util.ArrayList;

/**
 * Zeigt die Stockwerke des aktuellen Gebäudes zur Auswahl an.
 *
 */
public class MapLevelsCtrl extends LinearLayout {
	
	private ArrayList<TextView> textLevels;
	private ArrayList<LinearLayout> layoutLevels;
	private ArrayList<LinearLayout> paddingCtrls;
	
	/**
	 * Slot i uses entry i of both arrays, and every loop assumes exactly six entries.
	 */
	private final int[] paddingCtrlIDs = {R.id.padding1Ctrl, R.id.padding2Ctrl, R.id.padding3Ctrl, R.id.padding4Ctrl, R.id.padding5Ctrl, R.id.padding6Ctrl};
	private final int[] levelCtrlIDs = {R.id.level1Ctrl, R.id.level2Ctrl, R.id.level3Ctrl, R.id.level4Ctrl, R.id.level5Ctrl, R.id.level6Ctrl};
	
	private MapView mapView;
	private MapBuilding lastBuilding;
	private int activeLevel = 0;
	/**
	 * Starts with zoom not okay, so the picker stays hidden until a sync reports zoom above 16.
	 */
	private boolean isZoomLevelOkay = false;
	private boolean isNearbyLocationOkay = true;
	
	public MapLevelsCtrl(Context context) {
		super(context);
	}

	public MapLevelsCtrl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MapView getMapView() {
		return mapView;
	}
	
	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}
	
	protected void updateLabels() {
		// Goes through runOnUiThread, so callers on any thread, such as the draw path, can trigger
		// it.
		MainActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateLabelsThread();							
			}
		});				
	}

	protected void updateLabelsThread() {
		// is executed on the UI-THread!!
		

		MapBuilding building = mapView.getBuilding();
		if (!isZoomLevelOkay || !isNearbyLocationOkay || (building == null)) 	{	
			this.setVisibility(View.GONE);
		}
		else {									
			// bei nur einem Level wird die Ebenen-Ansicht nicht benötigt
			if (building.getLevels().size() <= 1)	{		
				this.setVisibility(View.GONE);
			}								
			else {
				this.setVisibility(View.VISIBLE);

				// A building with more than six levels shows only its first six. With three
				// levels, slots 0–2 are shown and slots 3–5, with their paddings, are hidden.
				for (int ind=0; ind<6; ind++) {
					LinearLayout paddingCtrl = paddingCtrls.get(ind);
					
					LinearLayout layoutLevel = (LinearLayout)findViewById(levelCtrlIDs[ind]);
					TextView textLevel =  (TextView)layoutLevel.findViewById(R.id.textLevel);
	
					if (ind < building.getLevels().size()) {
						MapLevel level = building.getLevels().get(ind);
						layoutLevel.setVisibility(View.VISIBLE);
						paddingCtrl.setVisibility(View.VISIBLE);
						textLevel.setText(level.getName());
						// The tag stores the level number rather than the slot index, so a click
						// sets the map to the real level.
						textLevel.setTag(level.getLevel());								
						layoutLevel.setTag(level.getLevel());
					}							
					else {
						layoutLevel.setVisibility(View.GONE);
						paddingCtrl.setVisibility(View.GONE);						
					}
				}
			}
		}						
	}	

	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		textLevels = new ArrayList<TextView>();
		layoutLevels = new ArrayList<LinearLayout>();
		paddingCtrls = new ArrayList<LinearLayout>();
		
		// The layout must contain all twelve IDs, because each lookup result is used without a
		// null check.
		for (int ind=0; ind<6; ind++) {
			paddingCtrls.add((LinearLayout)findViewById(paddingCtrlIDs[ind]));
			
			LinearLayout layoutLevel = (LinearLayout)findViewById(levelCtrlIDs[ind]);
			layoutLevel.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					if(v != null) {
						// Tags are set only by updateLabelsThread, and slots are visible only
						// after it has labelled them.
						int level = (Integer)v.getTag();
						mapView.setLevel(level);
						// Category areas are recalculated for the new level before the redraw.
						MapFragment.recalcAreasOfCategoriesOverlay();
						mapView.redraw();
					}						
				}

			});
			layoutLevels.add(layoutLevel);
			
			TextView textLevel =  (TextView)layoutLevel.findViewById(R.id.textLevel);
			textLevels.add(textLevel);
		}
		// Starts hidden until the first sync shows it.
		setVisibility(View.GONE);			
	}	
	
	protected void updateColors() {
		MainActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateColorsThread();							
			}
		});				
	}
	
	
	// is executed on the UI-THREAD!!!
	protected void updateColorsThread() {		
		for (TextView textLevel: textLevels) {
			// Slots that have never been labelled have a null tag and keep their colours. The
			// active level gets white text on dark grey, and the others grey text on a light
			// background.
			if (textLevel.getTag() != null) {
				int l = (Integer)textLevel.getTag();
				if (l == activeLevel) {
					textLevel.setTextColor(Color.argb(255, 255, 255, 255));
				}
				else {
					textLevel.setTextColor(Color.argb(255, 137, 137, 137));
				}
			}
		}
				
		for (LinearLayout layoutLevel: layoutLevels) {
			if (layoutLevel.getTag() != null) {
				int l = (Integer)layoutLevel.getTag();
				if (l == activeLevel) {
					layoutLevel.setBackgroundColor(Color.argb(255, 102, 102, 102));
				}
				else {
					layoutLevel.setBackgroundColor(Color.argb(255, 244, 244, 244));
				}
			}			
		}
	}
	
	
	private void setActiveLevel(int level) {
		if (level != activeLevel) {
			activeLevel = level;
			updateColors();
		}	
	}
	
	
	private void setZoomLevelOkay(boolean val) {
		if (isZoomLevelOkay != val) {
			isZoomLevelOkay = val;
			updateLabels();
			updateColors();
		}	
	}
	
	
	private void setNearbyLocationOkay(boolean val) {
		if (isNearbyLocationOkay != val) {
			isNearbyLocationOkay = val;
			updateLabels();
			updateColors();
		}
	}
	
	
	public void syncWithMap(MapView mapView) {
		MapBuilding building = mapView.getBuilding();
		
		// Zoom 17 and above passes this check, so zoom 16 hides the picker.
		setZoomLevelOkay(mapView.getZoomLevel() > 16);
		setNearbyLocationOkay(building != null);
		// A switch of building relabels even when both checks stay unchanged, for example when
		// moving between two buildings that each have levels.
		if (building != lastBuilding) {
			lastBuilding = building;
			updateLabels();
			updateColors();
		}
		setActiveLevel(mapView.getLevel());
	}
	
	
	public int getActiveLevel() {
		return activeLevel;
	}	
}

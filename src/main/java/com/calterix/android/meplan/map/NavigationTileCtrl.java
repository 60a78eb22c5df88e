/*
 * Lets the user build an ordered route of points (a start, optional vias and a destination), edit
 * each one in LocationAssistentActivity, and hand the list back to the hosting NavigationActivity.
 * onFinishInflate seeds currentPoints from the previous run, the FROM/TO intent extras or the
 * current location, and binds five position rows and four switch rows. updateControls redraws
 * these rows after every change. Edits go out through startActivityForResult and come back in
 * onActivityResult, where currentSelectInd records which point the result replaces, or -1 for a
 * new via. onGetDirections checks all points, updates the shared MeplanLocationProvider, and
 * finishes the activity with the points as its result.
 */
package com.calterix.android.meplan.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.data.MeplanLocationProvider;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.data.PosSource;
import com.calterix.android.meplan.data.RequestCodes;
import com.calterix.android.meplan.general.IActivityResult;
import com.calterix.android.meplan.locationassistent.LocationAssistentActivity;
import com.calterix.android.routes.RouteProvider;

import java.util.ArrayList;

public class NavigationTileCtrl extends LinearLayout implements IActivityResult {
	
	private RouteProvider routeProvider;
	/**
	 * Ordered route points: index 0 is the start, the last index is the destination, and any entry
	 * between them is a via. Entries may be null until a position is chosen.
	 */
	private ArrayList<NamedGeoPoint> currentPoints;

	/**
	 * Five position rows from the layout; their count caps how many points the route can hold.
	 */
	private ArrayList<View> posCtrlCollection;
	/**
	 * Four switch rows, where row i swaps point i with point i + 1 and is shown only while that
	 * next point exists.
	 */
	private ArrayList<View> switchCtrlCollection;

	private NamedGeoPoint dest;
	
	/**
	 * Points of the last successful onGetDirections, kept across instances so a new tile starts
	 * from them; onFinishInflate copies them into its own list.
	 */
	private  static ArrayList<NamedGeoPoint> lastPoints = null;
	
	private LinearLayout layoutGetDirections;
	private LinearLayout layoutVia;
	
	/**
	 * Index of the point being edited or checked; -1 means the next location result is inserted as
	 * a new via.
	 */
	private int currentSelectInd = -1;
	
	private ProgressDialog pd;
	
	public NavigationTileCtrl(Context context) {
		super(context);
	}

	public NavigationTileCtrl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * The argument is used directly as the message text, so callers pass an already translated
	 * string.
	 */
	protected void showDialog(String pMsgID) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setPositiveButton(LCIDString.getString("ROUTEINFO.OK"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.setTitle(LCIDString.getString("ROUTEINFO_TITLE"));
		builder.setMessage(pMsgID);
        AlertDialog alert = builder.create();
        alert.show();
    
	}
	
	/**
	 * Returns true when FairData.distanceTo gives less than 1000.0 for the point. Otherwise it
	 * shows a warning and returns false at once, without waiting for the user. The OK button
	 * reopens the location assistant for the point at currentSelectInd, which onGetDirections has
	 * set to the index just checked, for example 1 for the via of a three-point route.
	 */
	protected boolean isPositionOkay(NamedGeoPoint pPos)
	{
		FairData fd = FairData.getInstance();
		double distance = fd.distanceTo(pPos.getLatitude(), pPos.getLongitude());
		if (distance < 1000.0) {
			return true;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("Info");
		builder.setPositiveButton(LCIDString.getString("NAVIGATION.WRONGSTART.OK"), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   
	       			Activity activity = (Activity) getContext();
	       			Intent intent = new Intent(activity, LocationAssistentActivity.class);
	       			NamedGeoPoint pos = currentPoints.get(currentSelectInd);
	       			if (pos != null) {
	       				intent.putExtra("CURRENT", MapTools.toBundleString(pos));
	       			}
	       			if (currentSelectInd == 0) {
	       				intent.putExtra("TITLE", LCIDString.getString("LOCASSISTENT.TITLE.START"));
	       			}
	       			else if (currentSelectInd == currentPoints.size() - 1) {
	       				intent.putExtra("TITLE", LCIDString.getString("LOCASSISTENT.TITLE.DEST"));
	       			}
	       			else {
	       				intent.putExtra("TITLE", LCIDString.getString("LOCASSISTENT.TITLE.VIA"));
	       			}
	       			activity.startActivityForResult(intent, RequestCodes.Location);
	        	   
	           }
	       });
		builder.setNegativeButton(LCIDString.getString("NAVIGATION.WRONGSTART.CANCEL"),new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	           }
	       });
		builder.setMessage(LCIDString.getString("NAVIGATION.WRONGSTART.MESSAGE"));
		AlertDialog alert = builder.create();
		alert.show();
		return false;
	}
	
	protected void onAddVia() {
		// With all five rows in use no further point fits, so the request is ignored.
		if (currentPoints.size() >= posCtrlCollection.size()) {
			return;
		}
		// -1 tells onActivityResult to insert the chosen point before the destination instead of
		// replacing one.
		currentSelectInd = -1;
		Activity activity = (Activity) getContext();
		Intent intent = new Intent(activity, LocationAssistentActivity.class);
		intent.putExtra("TITLE", LCIDString.getString("LOCASSISTENT.TITLE.VIA"));
		activity.startActivityForResult(intent, RequestCodes.Location);
	}

	/**
	 * The title follows the index (0 start, last destination, else via), and the point's current
	 * value is passed along if it is set; the result replaces that point in onActivityResult.
	 */
	protected void onModifyPoint(int pInd) {
		currentSelectInd = pInd;
		Activity activity = (Activity) getContext();
		Intent intent = new Intent(activity, LocationAssistentActivity.class);
		if (pInd == 0) {
			intent.putExtra("TITLE", LCIDString.getString("LOCASSISTENT.TITLE.START"));
		}
		else if (pInd == currentPoints.size() - 1) {
			intent.putExtra("TITLE", LCIDString.getString("LOCASSISTENT.TITLE.DEST"));
		}
		else {
			intent.putExtra("TITLE", LCIDString.getString("LOCASSISTENT.TITLE.VIA"));
		}
		NamedGeoPoint pos = currentPoints.get(pInd);
		if (pos != null) {
			intent.putExtra("CURRENT", MapTools.toBundleString(pos));
		}
		activity.startActivityForResult(intent, RequestCodes.Location);
	}
	
	/**
	 * Removal shifts later points down one index, and updateControls re-tags the rows so their
	 * indices match again. Delete buttons are shown only with more than two points, so deleting
	 * from the UI leaves at least two.
	 */
	protected void onDeletePoint(int pInd) {
		currentPoints.remove(pInd);
		updateControls(currentPoints);
	}
	
	/**
	 * Swaps the point at pInd with the next one: for [A, B, C] and pInd 0, removing A gives [B,
	 * C], and inserting it at 1 gives [B, A, C]. The switch row for pInd is visible only when pInd
	 * + 1 exists.
	 */
	protected void onSwitch(int pInd) {
		NamedGeoPoint pos = currentPoints.get(pInd);
		currentPoints.remove(pInd); 
		currentPoints.add(pInd + 1, pos);
		updateControls(currentPoints);
	}
	
	/**
	 * Warns that a point has no position and offers to pick one for the point at currentSelectInd,
	 * which onGetDirections has set.
	 */
	protected void onShowInvalidPosition() {
		Activity activity = (Activity) getContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setPositiveButton(LCIDString.getString("AROUNDME.NOPOS.BOTTON.OK"), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	   			Activity activity = (Activity) getContext();
       			Intent intent = new Intent(activity, LocationAssistentActivity.class);
       			NamedGeoPoint pos = currentPoints.get(currentSelectInd);
       			if (pos != null) {
       				intent.putExtra("CURRENT", MapTools.toBundleString(pos));
       			}
       			if (currentSelectInd == 0) {
       				intent.putExtra("TITLE", LCIDString.getString("LOCASSISTENT.TITLE.START"));
       			}
       			else if (currentSelectInd == currentPoints.size() - 1) {
       				intent.putExtra("TITLE", LCIDString.getString("LOCASSISTENT.TITLE.DEST"));
       			}
       			else {
       				intent.putExtra("TITLE", LCIDString.getString("LOCASSISTENT.TITLE.VIA"));
       			}
       			activity.startActivityForResult(intent, RequestCodes.Location);
	        	   
	           }
	       });
		builder.setNegativeButton(LCIDString.getString("AROUNDME.NOPOS.BOTTON.CANCEL"),new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	           }
	       });
		builder.setTitle(LCIDString.getString("AROUNDME_NOPOS.TITLE"));
		builder.setMessage(LCIDString.getString("AROUNDME.NOPOS.MESSAGE"));
        AlertDialog alert = builder.create();
        alert.show();
	}
	
	/**
	 * Returns the whole point list as the POINTS extra with RESULT_OK, then closes the hosting
	 * activity.
	 */
	private void calcWay() {
		// close activity and send way back
		Activity activity = (Activity) getContext();
		Intent intent = new Intent();
		intent.putExtra("POINTS", MapTools.toBundleString(currentPoints));
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
	
	/**
	 * Checks every point in order and stops at the first one that is null, has latitude 0 (treated
	 * as unset), or is too far from the fair. currentSelectInd tracks the index being checked, so
	 * the follow-up dialogs edit the right point.
	 */
	protected void onGetDirections() {
		
		currentSelectInd = 0; // start point
		for (NamedGeoPoint pos : currentPoints) {
			if (pos == null || pos.getLatitude() == 0) {
				onShowInvalidPosition();
				return;
			}
			if (!isPositionOkay(pos)) {
				return;
			}
			currentSelectInd++;
		}
		
		// apply the start point as location source
		Activity activity = (Activity) getContext();
		// This is reached only when every point passed. A non-Auto start is also set as the
		// provider's virtual position, and listeners hear of the kind change before the location
		// change.
		MeplanLocationProvider mlp = MeplanLocationProvider.getInstance();
		NamedGeoPoint start = currentPoints.get(0);
		mlp.setKind(start.getPosSource());
		if (start.getPosSource() != PosSource.Auto) {
			mlp.setVirtualPos(start);
		}
		MeplanLocationProvider.fireKindChanged(activity);		
		MeplanLocationProvider.fireLocationChanged(activity);
		// Stores this list itself, not a copy; the next onFinishInflate copies it.
		lastPoints = currentPoints; // save last points 
		calcWay();
	}

	/**
	 * Shows only the last point on the map and closes the activity; a null destination gets an
	 * info dialog instead.
	 */
	protected void onShowInMap() {
		dest = currentPoints.get(currentPoints.size() - 1);
		if (dest == null) {
			showDialog(LCIDString.getString("ROUTEINFO.CHOOSEDEST"));
		}
		else {
			MapTools.showOnMap(getContext(), dest);
			Activity activity = (Activity) getContext();
			activity.finish();
		}
	}

	/**
	 * Re-binds all five position rows and four switch rows to the given list. Rows past the end of
	 * the list are hidden, and labels follow the index. Each row's tag holds its index, so the
	 * click listeners know which point to act on. Example: with three points, rows 0-2 show start,
	 * via and destination with delete buttons, rows 3-4 are hidden, and switch rows 0 and 1 are
	 * visible.
	 */
	protected void updateControls(ArrayList<NamedGeoPoint> pPositions) {
		boolean showDelete = false;
		if (pPositions.size() > 2)
			showDelete = true;
		for (int ii = 0; ii < posCtrlCollection.size(); ii++) {
			NamedGeoPoint pos = null;
			if (ii < pPositions.size())
				pos = pPositions.get(ii);
			View posCtrl = posCtrlCollection.get(ii);
			if (ii < pPositions.size())
				posCtrl.setVisibility(View.VISIBLE);
			else
				posCtrl.setVisibility(View.GONE);
			TextView textLabel = (TextView)posCtrl.findViewById(R.id.textLabel);
			if (ii == 0) {
				textLabel.setText(LCIDString.getString("NAVIGATIONTILE.START"));
			}
			else if (ii == pPositions.size() - 1) {
				textLabel.setText(LCIDString.getString("NAVIGATIONTILE.DEST"));
			}
			else {
				textLabel.setText(LCIDString.getString("NAVIGATIONTILE.VIA"));
			}
			
			TextView textPos = (TextView)posCtrl.findViewById(R.id.textPos);
			// Points that have not been chosen show a please-select prompt instead of a name.
			if (pos != null) {
				textPos.setText(pos.getNavigationPointDisplayName(getContext()));
			}
			else {
				textPos.setText(LCIDString.getString("MEPLANLOCATIONPROVIDER_PLEASESELECT"));
			}
			View layoutSetPos = posCtrl.findViewById(R.id.layoutSetPos);
			layoutSetPos.setTag(ii);
			layoutSetPos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onModifyPoint((Integer)v.getTag());
				} 
			});
			ImageButton buttonDelete = (ImageButton)posCtrl.findViewById(R.id.buttonDelete);
			buttonDelete.setTag(ii);
			buttonDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onDeletePoint((Integer)v.getTag());
				} 
			});
			// Deleting is offered only above two points, so the start and destination rows stay.
			if (showDelete) {
				buttonDelete.setVisibility(View.VISIBLE);
			}
			else {
				buttonDelete.setVisibility(View.GONE);
			}
		}
		for (int ii = 0; ii < switchCtrlCollection.size(); ii++) {
			View switchCtrl = switchCtrlCollection.get(ii);
			if (ii < pPositions.size() - 1)
				switchCtrl.setVisibility(View.VISIBLE);
			else
				switchCtrl.setVisibility(View.GONE);
			ImageButton buttonDelete = (ImageButton)switchCtrl.findViewById(R.id.buttonSwitch);
			buttonDelete.setTag(ii);
			buttonDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSwitch((Integer)v.getTag());
				} 
			});
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		try {
			TextView textVia = (TextView)findViewById(R.id.via);
			textVia.setText(LCIDString.getString("NAVIGATIONTILE.BUTTON.VIA"));

			TextView textCalc = (TextView)findViewById(R.id.calc);
			textCalc.setText(LCIDString.getString("NAVIGATIONTILE.BUTTON.CALC"));
			
			// Starts from a copy of the last route, or from two unset points for the start and
			// destination.
			currentPoints = new ArrayList<NamedGeoPoint>();
			if (lastPoints != null)
				currentPoints.addAll(lastPoints);
			else {
				currentPoints.add(null);
				currentPoints.add(null);
			}

			// The hosting context must be a NavigationActivity. Registering this control as its
			// IActivityResult listener is how location-assistant results reach onActivityResult.
			NavigationActivity na = (NavigationActivity)getContext();
			na.setListener(this);

			MeplanLocationProvider mlp = MeplanLocationProvider.getInstance();
			
			// set from 
			String pos = na.getIntent().getStringExtra("FROM");
			// A FROM extra wins over the current location; the provider's position is used only
			// when its kind is not Undef.
			if (pos != null) {
				currentPoints.set(0, MapTools.toGeoPoint(pos));
			}
			else if (mlp.getKind() != PosSource.Undef) {
				// set current location!
				NamedGeoPoint np = mlp.getPosAsNamedGeoPoint();
				currentPoints.set(0, np);
			}

			// set to given dest
			pos = na.getIntent().getStringExtra("TO");
			// TO always replaces the last point, whether the list came from a saved route or from
			// the two defaults.
			if (pos != null) {
				currentPoints.set(currentPoints.size() - 1, MapTools.toGeoPoint(pos));
			}
			
			layoutGetDirections = (LinearLayout)findViewById(R.id.layoutGetDirections);
			layoutGetDirections.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onGetDirections();
				}
			});
			
			layoutVia = (LinearLayout)findViewById(R.id.layoutVia);
			layoutVia.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onAddVia();
				}
			});
			
			// Five position rows cap the route at five points; there are four switch rows, one for
			// each neighbouring pair.
			posCtrlCollection = new ArrayList<View>();
			posCtrlCollection.add(findViewById(R.id.pos1));
			posCtrlCollection.add(findViewById(R.id.pos2));
			posCtrlCollection.add(findViewById(R.id.pos3));
			posCtrlCollection.add(findViewById(R.id.pos4));
			posCtrlCollection.add(findViewById(R.id.pos5));
			
			switchCtrlCollection = new ArrayList<View>();
			switchCtrlCollection.add(findViewById(R.id.switch1));
			switchCtrlCollection.add(findViewById(R.id.switch2));
			switchCtrlCollection.add(findViewById(R.id.switch3));
			switchCtrlCollection.add(findViewById(R.id.switch4));
			
			// Binding needs both collections filled, so this runs last.
			updateControls(currentPoints);
		}
		
		catch (Exception e) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful location results that carry data are applied; a cancelled pick leaves
		// the list unchanged.
		if (    (data != null) && 
				(resultCode == Activity.RESULT_OK)) {
				if (     (requestCode == RequestCodes.Location)) {
					String pos = data.getStringExtra("POS");
					NamedGeoPoint np = MapTools.toGeoPoint(pos);
					if (currentSelectInd == -1) // new via
					{
						// Inserts before the destination, so [S, D] becomes [S, V, D].
						currentPoints.add(currentPoints.size() - 1, np);
					}
					else {
						currentPoints.set(currentSelectInd, np);
					}
					updateControls(currentPoints);
				}
		}
		
	}

}

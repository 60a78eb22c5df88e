/*
 * Shows and edits the note of one point of interest: a text field bound to the note's NAME
 * property, and a list with a grid of the note's pictures followed by a share link. The
 * constructor fetches or creates the note through NoteTools, and each text edit, added picture or
 * deleted picture writes straight into the note's properties. Adding text or a picture makes the
 * point a favorite, while clearing them removes it again only if it was not a favorite when the
 * fragment was built. Pictures arrive through activity results, deletions arrive by broadcast, and
 * favorites are saved on back.
 */
package com.calterix.android.meplan.notes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.Consts;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.favorites.FavoriteTools;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("ValidFragment")
public class NotesFragment extends FairFragment {
	private ListView listItems;
	private TableAdapter adapter;
	/**
	 * Rows shown by the adapter; onItemClicked indexes this list by click position, so it is
	 * rebuilt together with the adapter's items.
	 */
	private ArrayList<TableItem> currentItems = null;
	private GeoItem note;
	private EditText textNote;
	private final GeoItem linkedPOI;
	private View rootView;
	private static NotesFragment lastInstance = null;
	/**
	 * Whether the point was already a favorite before this screen opened; clearing text or
	 * pictures only unfavorites a point for which this is false.
	 */
	private boolean isFavWhenLoading;
	/**
	 * Path of the picture to attach, set by createImageUri for camera shots or by onActivityResult
	 * for gallery picks, and reset to null after each result.
	 */
	private String mCurrentPhotoPath;
	private BroadcastReceiver broadcastReceiver; 
	
	
	
	/**
	 * Building the fragment has side effects: getNoteFor may add a new note to the favorites list,
	 * and the instance becomes lastInstance.
	 */
	public NotesFragment(GeoItem linkedPOI) {
		super(R.id.fragmentNotes, "Notes");
		this.linkedPOI = linkedPOI;
		isFavWhenLoading = FavoriteTools.contains(linkedPOI);
		note = NoteTools.getNoteFor(linkedPOI);
		lastInstance = this;
	}
	
	public static NotesFragment getLastInstance() {
		return lastInstance;
	}

	@Override
	public String getTitle(Context context) {
		return LCIDString.getString("NOTES.TITLE");
	}
	
	
	/**
	 * IMAGES holds picture paths joined by semicolons, e.g. "a.png;b.png" gives two picture cells;
	 * empty segments are skipped, and the add-picture cell always comes last in the grid, followed
	 * by the share link.
	 */
	protected ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		TableItem tableGrid = new TableItem(TableItemKind.GridItem, null);
		
		String images = note.getProperty("IMAGES");
		if (images != null && images.length() != 0) {
			String[] collection = images.split(";");
			for (String image : collection) {
				if (image.length() != 0) {
					tableGrid.subItems.add(TableItemTools.createGridPictureItem(image));
				}
			}
		}
		
		tableGrid.subItems.add(TableItemTools.createGridAddPictureItem(linkedPOI));
		result.add(tableGrid);
		result.add(TableItemTools.createLink(LCIDString.getString("MENU.SHARE"), "SHARE"));
		return result;
	}
	
	@Override
	public boolean onBack() {
		// Persists favorites, which hold the note item carrying the text and pictures edited here.
		FavoriteTools.save();
		return true;
	}

	//Create unique file path to save the image taken from camera
	public Uri createImageUri() {
		File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "image" + new Date().getTime() + ".png");
		// The path is remembered so onActivityResult can attach the picture when the camera result
		// carries no data.
		Uri imgUri = Uri.fromFile(file);
		mCurrentPhotoPath = file.getAbsolutePath();
		return imgUri;
	}
	
	public void takePicture() {
		if (MainActivity.checkPermission(Consts.PERMISSION_CAMERA_NOTES))
			takePictureInternal();
	}
	
	private void takePictureInternal() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, createImageUri());
			// onActivityResult does not check request codes, so camera shots and gallery picks are
			// handled the same way.
			startActivityForResult(intent, 2);		 
	}

	public void chooseFromGallery() {
		if (MainActivity.checkPermission(Consts.PERMISSION_WRITE_EXTERNAL_STORAGE_NOTES))
			chooseFromGalleryInternal();
	}

	private void chooseFromGalleryInternal() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
        // The picked image comes back as a URI in the result intent's data, which onActivityResult
        // turns into a file path.
        startActivityForResult(Intent.createChooser(intent,
                "Select File"), 4);		
	}
	
	/**
	 * Rebuilds rows from the note's current properties; call after any change to IMAGES so the
	 * grid and currentItems stay in step.
	 */
	protected void updateAdapter() {
		currentItems = createCurrentItems();
		adapter.setItems(currentItems);
		adapter.notifyDataSetChanged();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_notes, container, false);
		textNote = (EditText) rootView.findViewById(R.id.textNote);
		textNote.setHint(LCIDString.getString("NOTE.HINT"));
		
		// Existing text is loaded before the watcher is attached, so loading does not change
		// favorites.
		textNote.setText(note.getProperty("NAME"));
		
		textNote.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = textNote.getText().toString();
				if (str.length() > 0) {
					note.addProperty("NAME", textNote.getText().toString());
					addFavAndNotif();
				} else if (str.length() == 0 && note.hasProperty("NAME")) {
					note.getProperties().remove("NAME");
					
					if (!isFavWhenLoading && FavoriteTools.contains(linkedPOI)) {
						String images = note.getProperty("IMAGES");  
						if (images == null || images.length() == 0) {
							removeFavAndNotif();
						}
					}
				}
			}
		});
		
		
		listItems = (ListView) rootView.findViewById(R.id.listItems);
		currentItems = createCurrentItems();
		adapter = new TableAdapter(getActivity(), currentItems);
		listItems.setAdapter(adapter);
		
		//register BroadcastReceiver to delete a picture from notes
		IntentFilter intentFilter = new IntentFilter();
		// Broadcasts of this action carry the path of the picture to drop in the PICNAME extra.
		intentFilter.addAction("com.calterix.android.meplan.data.ACTION_DELETE_NOTE_PICTURE");
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String name = intent.getStringExtra("PICNAME");
				removeItemWithName(name);
			}
		};
		
		// Android 13 and later accept an export flag here; RECEIVER_NOT_EXPORTED limits delivery
		// to this app's own broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(broadcastReceiver, intentFilter);
		}
		
		updateOptionsMenu();
		
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				onItemClicked(position);
				}
			});
		
		
		return rootView;
	}
	
	/**
	 * Removes one path from the semicolon-joined IMAGES list and refreshes the grid; nothing
	 * changes when the path is not found. If the list is exactly that path, it becomes empty, and
	 * with no note text and no prior favorite the point is unfavorited.
	 */
	protected void removeItemWithName(String name) {
		String images = note.getProperty("IMAGES");
		if (images.contains(name)) {
			if (images.equalsIgnoreCase(name)) {
				note.addProperty("IMAGES", "");
				
				if (!isFavWhenLoading && (textNote.getText() == null || textNote.getText().length() == 0)) {
					removeFavAndNotif();
				}
			} else {
				//remove name including semicolon
				String help;
				images = images.trim();
				if(images.startsWith(";")) {
					help = images.substring(1, images.indexOf(name)) + images.substring(images.indexOf(name) + name.length());
				} else {
					// The path is cut out and its separators left behind, e.g. "a;b;c" minus "b"
					// gives "a;" plus ";c", which is "a;;c", and the replace below collapses this
					// to "a;c".
					help = images.substring(0, images.indexOf(name)) + images.substring(images.indexOf(name) + name.length());
				}
				images = help.trim().replaceAll(";;", ";");
				if (images.equalsIgnoreCase(";")) {
					images = "";
				}
				// Removing the first path leaves a leading separator, e.g. "a;b" minus "a" gives
				// ";b", trimmed here to "b"; a trailing separator may remain, and readers of
				// IMAGES skip empty segments.
				if(images.startsWith(";")) {
					images = images.substring(1);
				}
				note.addProperty("IMAGES", images);
			}
			updateAdapter();
		}
	}

	/**
	 * Pushes a new notes screen for the point; building it already fetches or creates the note.
	 */
	public static void show(GeoItem linkedPOI) {
		FragmentTools.pushChild(new NotesFragment(linkedPOI));
	}
	


	@SuppressWarnings("deprecation")
	public String getPath(Uri uri, Activity activity) {
	    String[] projection = { MediaStore.MediaColumns.DATA };
	    // Reads the DATA column of the first row. Any exception is caught by the caller and leaves
	    // the camera path from createImageUri in place.
	    Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.w("NotesFragment", "onActivityResult");
	    // Only successful results count. With data present, the path is resolved from the picked
	    // URI, falling back to DocumentUtils for Google Photos URIs; a result without data keeps
	    // the path set by createImageUri.
	    if (resultCode == Activity.RESULT_OK ) {
	        if (data != null) {
			try {
				// GetAbsolutePath from URI
				Uri selectedImageUri = data.getData();
				
				mCurrentPhotoPath = getPath(selectedImageUri, getActivity());
				// This is now the path to image from android gallery

				if (mCurrentPhotoPath == null && DocumentUtils.isGooglePhotosUri(selectedImageUri)) {
					mCurrentPhotoPath = DocumentUtils.getPath(getActivity(), selectedImageUri);
				}

				
			} catch (Exception e) {} }
	        
	        if (mCurrentPhotoPath != null) {
	        	String images = note.getProperty("IMAGES"); 
	        	if (images == null) {
	        		images = "";
	        	}
	        	// A separator is added only when the list is non-empty, e.g. "" plus p gives "p",
	        	// while "a" plus p gives "a;p".
	        	images += (images.length() == 0 ? "" : ";") + mCurrentPhotoPath;
	        	note.addProperty("IMAGES", images);
	        	addFavAndNotif();
	        	updateAdapter();
	        }
	    }
	    // Cleared on every result, including cancelled ones, so a stale camera path is not
	    // attached by a later result.
	    mCurrentPhotoPath = null;
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		updateOptionsMenu();
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException; any
			// failure here is only logged so teardown continues.
			getActivity().unregisterReceiver(broadcastReceiver);
		} catch (Throwable e) {
			Log.e("onDestroyView", "Exception with unregisterReceiver", e);
		}
	}
	
	private void updateOptionsMenu() {
	}

	protected void onItemClicked(int pos) {
		TableItem item = currentItems.get(pos);
		// Only the link row tagged SHARE is handled; clicks on other rows do nothing in this
		// method.
		if (item.itemKind == TableItemKind.Link && ((String)item.obj).equalsIgnoreCase("SHARE")) {
			
			Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			shareIntent.setType("*/*");
			String evtName = "";
			if (FairData.getInstance().appConfig.hasProperty("NAME")) {
				evtName = FairData.getInstance().appConfig.getProperty("NAME");
			}

			// Text is the point's name, then hall and stand, then URL, each on its own line when
			// present, followed by a blank line and the note text.
			String txt = "";
			if (linkedPOI.hasProperty("NAME")) {
				txt += linkedPOI.getProperty("NAME") + "\n";
			}
			if (linkedPOI.hasProperty("HALL") && linkedPOI.hasProperty("STAND")) {
				txt += linkedPOI.getProperty("HALL") + ", " + linkedPOI.getProperty("STAND") + "\n";
			}
			if (linkedPOI.hasProperty("URL")) {
				txt += linkedPOI.getProperty("URL") + "\n";
			}
			txt += "\n" + note.getProperty("NAME");
			
			
			ArrayList<Uri> imgList = new ArrayList<Uri>();
			
			String images = note.getProperty("IMAGES");
			if (images != null && images.length() != 0) {
				String[] collection = images.split(";");
				for (String image : collection) {
					if (image.length() != 0) {
						// Each stored path becomes a file URI so the whole picture set can be sent
						// through EXTRA_STREAM.
						imgList.add(Uri.parse("file:///" + image));
					}
				}
			}
			
			boolean hasTxt = (txt != null && txt.length() > 0);
			boolean hasImg = (imgList.size() > 0);
			if (hasTxt || hasImg) {
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, evtName);
				if (hasTxt) {
					shareIntent.putExtra(Intent.EXTRA_TEXT, txt);
				}
				if (hasImg) {
					shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imgList);
				}
				
				startActivity(shareIntent);
			}
		}
		
	}
	
	/**
	 * Adds the point and notifies listeners only when it was not yet a favorite, so repeated edits
	 * send no extra notifications.
	 */
	private void addFavAndNotif() {
		if (!FavoriteTools.contains(linkedPOI)) {
			FavoriteTools.add(linkedPOI);
			FavoriteTools.fireFavoritesChanged(MainActivity.getInstance().getApplicationContext());
		}
	}
	
	/**
	 * Removes the point and notifies listeners only when it is currently a favorite.
	 */
	private void removeFavAndNotif() {
		if (FavoriteTools.contains(linkedPOI)) {
			FavoriteTools.remove(linkedPOI);
			FavoriteTools.fireFavoritesChanged(MainActivity.getInstance().getApplicationContext());
		}
	}
}

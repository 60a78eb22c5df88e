/*
 * Exports the user's favorites as a shareable zip archive on external storage. Favorites from
 * FairData are sorted by KIND into three static lists, which both the note writer and the
 * spreadsheet builder read, so initFavorites must run before either of them. For each favorite
 * with a note, a per-category folder receives the note text and copies of its images. A
 * three-sheet XLS workbook listing every sorted favorite goes into the same folder, and the whole
 * folder is then zipped beside it and handed to a share intent. The folder, zip and workbook names
 * come from the app's package name and label.
 */
package com.calterix.android.meplan.favorites;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.data.Consts;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.events.EventTools;
import com.calterix.android.meplan.notes.NoteTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class FavoritesExport {

	/**
	 * Favorites whose KIND is MEPLAN_EXHIBITOR; rebuilt by initFavorites on every export and read
	 * afterwards by both the note loop and createExportFile.
	 */
	private static List<GeoItem> favoriteExhibitors;
	/**
	 * Favorites whose KIND is MEPLAN_EVENT, filled the same way as the exhibitor list.
	 */
	private static List<GeoItem> favoriteEvents;
	/**
	 * Favorites whose KIND is MEPLAN_SESSIONS; they are exported under the conferences heading.
	 */
	private static List<GeoItem> favoriteConferences;
	
	/**
	 * Runs an export and logs any Throwable instead of letting it propagate to the caller.
	 */
	public static void test() {
		try {
			export();
		} catch(Throwable t) {
			Log.e("FavoritesExport", "test", t);
		}
	}
	
	/**
	 * Does nothing unless checkPermission(Consts.PERMISSION_WRITE_EXTERNAL_STORAGE_FAVORITES_EXPORT) passes.
	 */
	public static void export() {
		// When the check fails nothing is written or shared.
		if(MainActivity.checkPermission(Consts.PERMISSION_WRITE_EXTERNAL_STORAGE_FAVORITES_EXPORT)) {
			exportInternal();
		}
	}
		
	/**
	 * Works in a fixed order: rebuild the working folder, sort favorites, write note folders,
	 * write the workbook into the folder, zip the folder, then share. The workbook must exist
	 * before zipping so that it ends up inside the archive.
	 */
	private static void exportInternal() {
		// Both the working folder and the zip are placed at the root of external storage.
		String dstPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String toDir = dstPath + "/" + getDirName();
		// The zip sits beside the folder, not inside it, so zipping the folder never picks up the
		// archive itself.
		String toLocation = dstPath + "/" + getFileName("zip");
		
		File toFolder = new File(toDir);
		// Leftovers from an earlier export are removed first, so the archive only holds files from
		// this run.
		if(toFolder.exists()) {
			deleteRecursive(toFolder);
			toFolder = new File(toDir);
		}
		// Only the creation of the top folder is remembered; the result of each category mkdir
		// below is not checked.
		boolean folderSuccess = toFolder.mkdir();
		
		// Must precede the loops below, which iterate the lists this call fills.
		initFavorites();
		
		// Category folder names are localized strings, so the archive layout follows the current
		// language.
		String exhibitorsDir = toDir + "/" + LCIDString.getString("EXHIBITORS.TITLE");
		File exhibitorsFolder = new File(exhibitorsDir);
		exhibitorsFolder.mkdir();
		//write all notes
		for(GeoItem gi : favoriteExhibitors) {
			// Favorites without a note get no folder; they still appear in the workbook.
			if(NoteTools.hasNote(gi)) {
				createNoteFiles(gi, exhibitorsDir);
			}
		}
		
		String eventsDir = toDir + "/" + LCIDString.getString("EVENTS.TITLE");
		File eventsFolder = new File(eventsDir);
		eventsFolder.mkdir();
		//write all notes
		for(GeoItem gi : favoriteEvents) {
			if(NoteTools.hasNote(gi)) {
				createNoteFiles(gi, eventsDir);
			}
		}
		
		String conferencesDir = toDir + "/" + LCIDString.getString("DRAWER.CONFERENCES");
		File conferencesFolder = new File(conferencesDir);
		conferencesFolder.mkdir();
		//write all notes
		for(GeoItem gi : favoriteConferences) {
			if(NoteTools.hasNote(gi)) {
				createNoteFiles(gi, conferencesDir);
			}
		}
		
		// Returns null if writing the workbook failed, which later blocks sharing.
		File xls = createExportFile(toDir);
		
		boolean zipSuccess = false;
		try (FileOutputStream fos = new FileOutputStream(toLocation);
			ZipOutputStream zos = new ZipOutputStream(fos)) {
			// A null parent makes the top folder's own name the first path segment of every entry.
			zipSuccess = addDirToZipArchive(zos, toFolder, null);
			zos.flush();
			fos.flush();
			zos.close();
			fos.close();
		} catch(Exception e) {
			Log.w("FavoritesExport", "export error during zip", e);
		}
		
		// Sharing happens only when the folder was created, the workbook was written and the zip
		// call reported success; otherwise the files stay on disk without a share prompt.
		if(folderSuccess && xls != null && zipSuccess) {
			share(toLocation);
		}
	}

	/**
	 * Creates a subfolder named after the favorite inside the category folder and fills it with
	 * the note text as a .txt file plus numbered copies of the note's images. Callers only invoke
	 * it after NoteTools.hasNote returned true, so the note is taken as present.
	 */
	private static void createNoteFiles(GeoItem geoItem, String directory) {
		// Slashes are replaced so a name such as "A/B" becomes the single folder name "A_B"
		// instead of a nested path.
		String name = geoItem.getProperty("NAME").replace("/", "_");
		String dir = directory + "/" + name;
		//create dir
		File folder = new File(dir);
		folder.mkdir();
		
		GeoItem note = NoteTools.getNoteFor(geoItem);
		//text
		if(note.hasProperty("NAME")) {
			String text = note.getProperty("NAME");
			File file = new File(dir, name + ".txt");
			try (FileOutputStream fos = new FileOutputStream(file)) {
				// Text is encoded with the platform default charset.
				fos.write(text.getBytes());
				fos.close();
			} catch (Exception e) {
				Log.e("FavoritesExport", "Exception in createNoteFiles 1", e);
			}
		}
		
		//images
		if(note.hasProperty("IMAGES")) {
			String images = note.getProperty("IMAGES");
			// IMAGES holds file paths separated by semicolons; empty segments, as in
			// "a.jpg;;b.jpg", are skipped.
			String[] collection = images.split(";");
			int cnt = 0;
			for(String image : collection) {
				if(image.length() == 0) continue;
				// A dot at index 0 yields no extension, since only positions greater than zero
				// count.
				int substrIndex = image.lastIndexOf(".");
				String ext = "";
				if(substrIndex > 0) {
					ext = image.substring(substrIndex);
				}
				// Only four-character extensions including the dot survive: ".jpg" is kept, while
				// ".jpeg" or a dot found inside a directory part such as ".x/file" leaves the copy
				// without an extension.
				if(ext.length() != 4) ext = "";
				// The counter advances before the existence check, so for name "Acme" and paths
				// "a.jpg;missing.png;c.gif" the copies are Acme_0001.jpg and Acme_0003.gif,
				// leaving a gap where the missing file would have been.
				String imgName = name + "_" + String.format("%04d", ++cnt) + ext;
				File inputFile = new File(image);
				if(!inputFile.exists()) {
					Log.w("FavoritesExport", "createNoteFiles inputFile gibt es nicht: " + image);
					continue;
				}
				//copy
				File outputFile = new File(dir, imgName);
				try (FileInputStream fis = new FileInputStream(inputFile);
			        FileOutputStream fos = new FileOutputStream(outputFile)) {
			        byte[] buf = new byte[1024];
			        int len;
			        // Copies in 1 KB chunks until read signals end of stream.
			        while ((len = fis.read(buf)) > 0) {
			          fos.write(buf, 0, len);
			        }
			        fis.close();
			        fos.close();
				} catch (Exception e) {
					Log.e("FavoritesExport", "Exception in createNoteFiles 2", e);
				}
			}
		}
	}

	/**
	 * Builds one sheet each for exhibitors, events and conferences, with a localized header row 0
	 * and one data row per favorite from row 1 onward. It writes the workbook into dstPath and
	 * returns that file, or null when an IOException occurs.
	 */
	private static File createExportFile(String dstPath) {
		//create workbook
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet(LCIDString.getString("EXHIBITORS.TITLE"));
		HSSFSheet sheet2 = workbook.createSheet(LCIDString.getString("EVENTS.TITLE"));
		HSSFSheet sheet3 = workbook.createSheet(LCIDString.getString("DRAWER.CONFERENCES"));
		
		/* Exhibitors */
		//header
		HSSFRow rowA = sheet.createRow(0);
		// One bold style is shared by the header rows of all three sheets.
		HSSFFont font = workbook.createFont();
		font.setBold(true);
		HSSFCellStyle style = workbook.createCellStyle();
		style.setFont(font);
		// The row style is set, and the first header cell also gets it directly; the other header
		// cells receive no cell style of their own.
		rowA.setRowStyle(style);
		//cells header
		HSSFCell cellA1 = rowA.createCell(0);
		cellA1.setCellValue(new HSSFRichTextString(LCIDString.getString("EXHIBITORS.TITLE")));
		cellA1.setCellStyle(style);
		HSSFCell cellA2 = rowA.createCell(1);
		cellA2.setCellValue(new HSSFRichTextString(LCIDString.getString("FAVORITESEXPORT.NOTE")));
		HSSFCell cellA2b = rowA.createCell(2);
		cellA2b.setCellValue(new HSSFRichTextString(LCIDString.getString("FAVORITESEXPORT.NOTE.IMAGES")));
		HSSFCell cellA3 = rowA.createCell(3);
		cellA3.setCellValue(new HSSFRichTextString(LCIDString.getString("EXHIBITORDETAILS.STAND")));
		HSSFCell cellA4 = rowA.createCell(4);
		cellA4.setCellValue(new HSSFRichTextString(LCIDString.getString("EXHIBITORDETAILS.URL")));
		HSSFCell cellA5 = rowA.createCell(5);
		cellA5.setCellValue(new HSSFRichTextString(LCIDString.getString("EXHIBITORDETAILS.EMAIL")));
		HSSFCell cellA6 = rowA.createCell(6);
		cellA6.setCellValue(new HSSFRichTextString(LCIDString.getString("EXHIBITORDETAILS.PHONE")));
		HSSFCell cellA7 = rowA.createCell(7);
		cellA7.setCellValue(new HSSFRichTextString(LCIDString.getString("EXHIBITORDETAILS.FAX")));
		HSSFCell cellA8 = rowA.createCell(8);
		cellA8.setCellValue(new HSSFRichTextString(LCIDString.getString("EXHIBITORDETAILS.STREET")));
		HSSFCell cellA9 = rowA.createCell(9);
		cellA9.setCellValue(new HSSFRichTextString(LCIDString.getString("FAVORITESEXPORT.CITYCODE")));
		HSSFCell cellA10 = rowA.createCell(10);
		cellA10.setCellValue(new HSSFRichTextString(LCIDString.getString("EXHIBITORDETAILS.CITY")));
		HSSFCell cellA11 = rowA.createCell(11);
		cellA11.setCellValue(new HSSFRichTextString(LCIDString.getString("EXHIBITORDETAILS.COUNTRY")));
		//data
		int rowCnt = 0;
		for(GeoItem gi : favoriteExhibitors) {
			HSSFRow row = sheet.createRow(++rowCnt);
			//header col0
			HSSFCell cell0 = row.createCell(0);
			cell0.setCellValue(new HSSFRichTextString(gi.getProperty("NAME")));
			//note
			HSSFCell cell1 = row.createCell(1);
			// Column 1 stays blank when there is no note, holds "-" when a note exists without
			// text, and holds the text otherwise.
			boolean hasImage = false;
			if(NoteTools.hasNote(gi)) {
				GeoItem note = NoteTools.getNoteFor(gi);
				if(note.hasProperty("NAME")) {
					cell1.setCellValue(new HSSFRichTextString(note.getProperty("NAME")));
				}
				else {
					cell1.setCellValue(new HSSFRichTextString("-"));
				}
				// An IMAGES property that is present but empty still counts as no image.
				if(note.hasProperty("IMAGES") && note.getProperty("IMAGES").length() > 0) {
					hasImage = true;
				}
			}
			//note has image?
			HSSFCell cell2 = row.createCell(2);
			// The yes/no wording is taken from notification setting strings.
			String hasImgStr = hasImage==true ? LCIDString.getString("NOTIFICATIONS.SETTING.ALERT.YES") : LCIDString.getString("NOTIFICATIONS.SETTING.ALERT.NO");
			cell2.setCellValue(new HSSFRichTextString(hasImgStr));
			//rest
			addCell(gi, "STAND", 3, row);
			addCell(gi, "URL", 4, row);
			addCell(gi, "EMAIL", 5, row);
			addCell(gi, "PHONE", 6, row);
			addCell(gi, "FAX", 7, row);
			addCell(gi, "STREET", 8, row);
			addCell(gi, "CITYCODE", 9, row);
			addCell(gi, "CITY", 10, row);
			addCell(gi, "COUNTRY", 11, row);
		}
		
		/* Events */
		//header
		rowA = sheet2.createRow(0);
		rowA.setRowStyle(style);
		//cells header
		cellA1 = rowA.createCell(0);
		cellA1.setCellValue(new HSSFRichTextString(LCIDString.getString("EVENT.TITLE")));
		cellA1.setCellStyle(style);
		cellA2 = rowA.createCell(1);
		cellA2.setCellValue(new HSSFRichTextString(LCIDString.getString("FAVORITESEXPORT.NOTE")));
		cellA2b = rowA.createCell(2);
		cellA2b.setCellValue(new HSSFRichTextString(LCIDString.getString("FAVORITESEXPORT.NOTE.IMAGES")));
		cellA3 = rowA.createCell(3);
		cellA3.setCellValue(new HSSFRichTextString(LCIDString.getString("EVENTDETAILS.SUBTITLE")));
		cellA4 = rowA.createCell(4);
		cellA4.setCellValue(new HSSFRichTextString(LCIDString.getString("EVENTDETAILS.SUBTITLE2")));
		cellA5 = rowA.createCell(5);
		cellA5.setCellValue(new HSSFRichTextString(LCIDString.getString("EVENTDETAILS.DATE")));
		cellA6 = rowA.createCell(6);
		cellA6.setCellValue(new HSSFRichTextString(LCIDString.getString("EVENTDETAILS.TIME")));
		cellA7 = rowA.createCell(7);
		cellA7.setCellValue(new HSSFRichTextString(LCIDString.getString("EVENTDETAILS.LOCATION")));
		cellA8 = rowA.createCell(8);
		cellA8.setCellValue(new HSSFRichTextString(LCIDString.getString("EVENTDETAILS.SPEAKER")));
		cellA9 = rowA.createCell(9);
		cellA9.setCellValue(new HSSFRichTextString(LCIDString.getString("FAVORITESEXPORT.DETAILS")));
		cellA10 = rowA.createCell(10);
		cellA10.setCellValue(new HSSFRichTextString(LCIDString.getString("EVENTDETAILS.CATEGORY")));
		//data
		rowCnt = 0;
		for(GeoItem gi : favoriteEvents) {
			HSSFRow row = sheet2.createRow(++rowCnt);
			//header col0
			HSSFCell cell0 = row.createCell(0);
			cell0.setCellValue(new HSSFRichTextString(gi.getProperty("NAME")));
			//note
			HSSFCell cell1 = row.createCell(1);
			boolean hasImage = false;
			if(NoteTools.hasNote(gi)) {
				GeoItem note = NoteTools.getNoteFor(gi);
				if(note.hasProperty("NAME")) {
					cell1.setCellValue(new HSSFRichTextString(note.getProperty("NAME")));
				}
				else {
					cell1.setCellValue(new HSSFRichTextString("-"));
				}
				if(note.hasProperty("IMAGES") && note.getProperty("IMAGES").length() > 0) {
					hasImage = true;
				}
			}
			//note has image?
			HSSFCell cell2 = row.createCell(2);
			String hasImgStr = hasImage==true ? LCIDString.getString("NOTIFICATIONS.SETTING.ALERT.YES") : LCIDString.getString("NOTIFICATIONS.SETTING.ALERT.NO");
			cell2.setCellValue(new HSSFRichTextString(hasImgStr));
			//rest
			addCell(gi, "SUBTITLE", 3, row);
			addCell(gi, "SUBTITLE2", 4, row);
			//date
			String dateStr = "";
			String timeStr = "";
			// If either lookup throws a ParseException, both date and time fall back to empty,
			// even if the date had already been obtained.
			try {
				dateStr = EventTools.getDateStringForGeoItem(gi);
				timeStr = EventTools.getTimeStringForGeoItem(gi);
			} catch (ParseException e) {
				e.printStackTrace();
				dateStr = "";
				timeStr = "";
				Log.w("FavoritesExport", "createExportFile: ParsException in getDateStringForGeoItem");
			}
			HSSFCell cell = row.createCell(5);
			// Date and time go in as plain strings rather than spreadsheet date values.
			cell.setCellValue(dateStr);
			cell = row.createCell(6);
			cell.setCellValue(timeStr);
			addCell(gi, "LOCATION", 7, row);
			addCell(gi, "SPEAKER", 8, row);
			addCell(gi, "DETAILS", 9, row);
			addCell(gi, "CATEGORY", 10, row);
		}
		
		/* Confernces */
		//header
		rowA = sheet3.createRow(0);
		rowA.setRowStyle(style);
		//cells header
		cellA1 = rowA.createCell(0);
		cellA1.setCellValue(new HSSFRichTextString(LCIDString.getString("EVENT.TITLE")));
		cellA1.setCellStyle(style);
		cellA2 = rowA.createCell(1);
		cellA2.setCellValue(new HSSFRichTextString(LCIDString.getString("FAVORITESEXPORT.NOTE")));
		cellA2b = rowA.createCell(2);
		cellA2b.setCellValue(new HSSFRichTextString(LCIDString.getString("FAVORITESEXPORT.NOTE.IMAGES")));
		cellA3 = rowA.createCell(3);
		cellA3.setCellValue(new HSSFRichTextString(LCIDString.getString("CONFERENCE.EVENTDETAILS.SUBTITLE")));
		cellA4 = rowA.createCell(4);
		cellA4.setCellValue(new HSSFRichTextString(LCIDString.getString("CONFERENCE.EVENTDETAILS.SUBTITLE2")));
		cellA5 = rowA.createCell(5);
		cellA5.setCellValue(new HSSFRichTextString(LCIDString.getString("EVENTDETAILS.DATE")));
		cellA6 = rowA.createCell(6);
		cellA6.setCellValue(new HSSFRichTextString(LCIDString.getString("EVENTDETAILS.TIME")));
		cellA7 = rowA.createCell(7);
		cellA7.setCellValue(new HSSFRichTextString(LCIDString.getString("EVENTDETAILS.LOCATION")));
		cellA8 = rowA.createCell(8);
		cellA8.setCellValue(new HSSFRichTextString(LCIDString.getString("EVENTDETAILS.SPEAKER")));
		cellA9 = rowA.createCell(9);
		cellA9.setCellValue(new HSSFRichTextString(LCIDString.getString("FAVORITESEXPORT.DETAILS")));
		cellA10 = rowA.createCell(10);
		cellA10.setCellValue(new HSSFRichTextString(LCIDString.getString("FAVORITESEXPORT.SESSION")));
		cellA11 = rowA.createCell(11);
		cellA11.setCellValue(new HSSFRichTextString(LCIDString.getString("FAVORITESEXPORT.CONFERENCE")));
		HSSFCell cellA12 = rowA.createCell(12);
		cellA12.setCellValue(new HSSFRichTextString(LCIDString.getString("FAVORITESEXPORT.SUBCONFERENCE")));
		//data
		rowCnt = 0;
		for(GeoItem gi : favoriteConferences) {
			HSSFRow row = sheet3.createRow(++rowCnt);
			//header col0
			HSSFCell cell0 = row.createCell(0);
			cell0.setCellValue(new HSSFRichTextString(gi.getProperty("NAME")));
			//note
			HSSFCell cell1 = row.createCell(1);
			boolean hasImage = false;
			if(NoteTools.hasNote(gi)) {
				GeoItem note = NoteTools.getNoteFor(gi);
				if(note.hasProperty("NAME")) {
					cell1.setCellValue(new HSSFRichTextString(note.getProperty("NAME")));
				}
				else {
					cell1.setCellValue(new HSSFRichTextString("-"));
				}
				if(note.hasProperty("IMAGES") && note.getProperty("IMAGES").length() > 0) {
					hasImage = true;
				}
			}
			//note has image?
			HSSFCell cell2 = row.createCell(2);
			String hasImgStr = hasImage==true ? LCIDString.getString("NOTIFICATIONS.SETTING.ALERT.YES") : LCIDString.getString("NOTIFICATIONS.SETTING.ALERT.NO");
			cell2.setCellValue(new HSSFRichTextString(hasImgStr));
			//rest
			addCell(gi, "SUBTITLE", 3, row);
			addCell(gi, "SUBTITLE2", 4, row);
			//date
			String dateStr = "";
			String timeStr = "";
			try {
				dateStr = EventTools.getDateStringForGeoItem(gi);
				timeStr = EventTools.getTimeStringForGeoItem(gi);
			} catch (ParseException e) {
				e.printStackTrace();
				dateStr = "";
				timeStr = "";
				Log.w("FavoritesExport", "createExportFile: ParsException in getDateStringForGeoItem");
			}
			HSSFCell cell = row.createCell(5);
			cell.setCellValue(dateStr);
			cell = row.createCell(6);
			cell.setCellValue(timeStr);
			addCell(gi, "LOCATION", 7, row);
			addCell(gi, "SPEAKER", 8, row);
			addCell(gi, "DETAILS", 9, row);
			addCell(gi, "SESSION", 10, row);
			addCell(gi, "CONFERENCE", 11, row);
			addCell(gi, "SUBCONFERENCE", 12, row);
		}
		
		//write to file
        FileOutputStream fileOutputStream = null;
        File fileLocation = null;
        try {
            // The workbook shares its base name with the zip, differing only in the .xls
            // extension, and is written inside the folder that gets zipped.
            fileLocation = new File(dstPath, getFileName("xls"));
            if (!fileLocation.exists()) {
                fileLocation.createNewFile();
            }
            fileOutputStream = new FileOutputStream(fileLocation);
            workbook.write(fileOutputStream);
            // The confirmation toast needs MainActivity's instance as its context.
            Toast.makeText(MainActivity.getInstance(), "Excel Sheet Generated", Toast.LENGTH_SHORT).show();
            return fileLocation;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // The stream is flushed and closed on both the success path and the failure path.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
	}

	/**
	 * Creates new lists on each call, so repeated exports do not pile up entries. The KIND match
	 * ignores case, and any other kind is left out of the export entirely.
	 */
	private static void initFavorites() {
		favoriteExhibitors = new ArrayList<GeoItem>();
		favoriteEvents = new ArrayList<GeoItem>();
		favoriteConferences = new ArrayList<GeoItem>();
		for(GeoItem gi : FairData.getInstance().favorites) {
			if(gi.getProperty("KIND").equalsIgnoreCase("MEPLAN_EXHIBITOR")) {
				favoriteExhibitors.add(gi);
			}
			else if(gi.getProperty("KIND").equalsIgnoreCase("MEPLAN_EVENT")) {
				Log.w("FavoritesExport", "initFavorites evt: " + gi.getProperty("NAME"));
				favoriteEvents.add(gi);
			}
			else if(gi.getProperty("KIND").equalsIgnoreCase("MEPLAN_SESSIONS")) {
				Log.w("FavoritesExport", "initFavorites conf: " + gi.getProperty("NAME"));
				favoriteConferences.add(gi);
			}
		}
	}

	/**
	 * A property that is missing or empty produces no cell at all, so the spreadsheet shows a
	 * blank.
	 */
	private static void addCell(GeoItem gi, String prop, int col, HSSFRow row) {
		if(gi.hasProperty(prop) && gi.getProperty(prop).length() > 0) {
			HSSFCell cell = row.createCell(col);
			cell.setCellValue(gi.getProperty(prop));
		}
	}

	/**
	 * Strips runs of non-word characters from the app label, so a label like "My App!" gives
	 * "MyApp.zip" for extension "zip".
	 */
	private static String getFileName(String extension) {
		String appName = getAppName();
		appName = appName.replaceAll("\\W+", "");
		String name = appName + "." + extension; 
		Log.w("FavoritesExport", "getFileName -> " + name);
		return name;
	}

	/**
	 * Returns the application label from the PackageManager, falling back to the last package
	 * segment when the app's own info cannot be found.
	 */
	private static String getAppName() {
		//bevorzugt: app name
	    Context ctxt = MainActivity.getInstance().getApplicationContext();
	    final PackageManager pm = ctxt.getPackageManager();
	    ApplicationInfo ai;
	    try {
	        ai = pm.getApplicationInfo(ctxt.getPackageName(), 0);
	    } catch (final PackageManager.NameNotFoundException e) {
	        ai = null;
	    }
	    return (String) (ai != null ? pm.getApplicationLabel(ai) : getDirName());
	}
	
	/**
	 * Splits the package name on dots and keeps the last segment, so "a.b.c" yields "c"; used as
	 * the working folder name and as the label fallback.
	 */
	private static String getDirName() {
	    //eigentlich nur backup (package name)
	    String[] arr = MainActivity.getInstance().getPackageName().split("\\.");
	    return arr[arr.length-1];
	}

	private static void share(String toLocation) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("*/*");
        
        String subject = LCIDString.getString("DRAWER.EXPORTMYFAVORITES.SUBJECT") + " " + getAppName();
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		Uri uri = Uri.parse("file://" + toLocation);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        MainActivity.getInstance().startActivity(shareIntent);
	}
	
	/* ***zip*** */
	public static boolean addDirToZipArchive(ZipOutputStream zos, File fileToZip, String parentDirectoryName) throws Exception {
		boolean ret = false;
		if (fileToZip == null || !fileToZip.exists()) {
			return ret;
		}
		
		String zipEntryName = fileToZip.getName();
		// For folder "meplan" containing "Notes/x.txt", the entries become "meplan/Notes/x.txt".
		if (parentDirectoryName!=null && !parentDirectoryName.isEmpty()) {
			zipEntryName = parentDirectoryName + "/" + fileToZip.getName();
		}
		
		// Directories get no entry of their own, so an empty folder leaves no trace in the
		// archive.
		if (fileToZip.isDirectory()) {
			System.out.println("+" + zipEntryName);
			for (File file : fileToZip.listFiles()) {
				addDirToZipArchive(zos, file, zipEntryName);
			}
		} else {
			System.out.println("   " + zipEntryName);
			byte[] buffer = new byte[1024];
			try (FileInputStream fis = new FileInputStream(fileToZip)) {
				// The entry opens only after the input stream opens, so a file that cannot be read
				// throws before any entry is started.
				zos.putNextEntry(new ZipEntry(zipEntryName));
				int length;
				while ((length = fis.read(buffer)) > 0) {
					zos.write(buffer, 0, length);
				}
				// Each entry must be closed before the next putNextEntry.
				zos.closeEntry();
				fis.close();
			}
		}
		ret = true;
		return ret;
		
	}
	
	/**
	 * Children are deleted before their parent, because File.delete does not remove a directory
	 * that still has contents.
	 */
	private static void deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            deleteRecursive(child);
	    fileOrDirectory.delete();
	}
}

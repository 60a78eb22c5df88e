/*
 * Checks the GeoItems binary file format and the SOAP tile-list parser. One test saves a position
 * item and an area item to a temporary file, reads them back and compares uid, properties,
 * coordinates and level. Another shows that a file cut to six bytes, or a missing file, makes
 * loadFromFile return false. The third parses a GetTilesByBoundingBox response into TileInfo
 * objects, once compact and once re-indented.
 */
package com.calterix.android.geoitems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoItemsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fileWrittenReadsBack() throws Exception {
		GeoPosItem stand = new GeoPosItem();
		stand.setPos(new GeoPoint(48.137, 11.575, 1));
		// The property is added under a lowercase key but read back under "NAME", and its value
		// holds non-ASCII characters, so the round trip covers both key case and character
		// encoding.
		stand.addProperty("name", "Halle A – Stand 12 ü");
		// LINK and INFO have the same weighted byte sum
		stand.addProperty("LINK", "http://fair.example/a12");
		stand.addProperty("INFO", "Open all day");
		GeoAreaItem area = new GeoAreaItem();
		area.getPoints().add(new GeoPoint(48.1, 11.5));
		area.getPoints().add(new GeoPoint(48.2, 11.6));
		area.addProperty("ID", "A12");
		GeoItems items = new GeoItems(new GeoItem[] { stand, area });

		File file = folder.newFile("items.dat");
		assertTrue(items.saveToFile(file));
		GeoItems read = new GeoItems();
		assertTrue(read.loadFromFile(file));

		GeoItem[] back = read.getItems();
		assertEquals(2, back.length);
		// Items come back in the order they were saved and keep their concrete types: index 0 is
		// the position item and index 1 is the area.
		GeoPosItem standBack = (GeoPosItem) back[0];
		assertEquals(stand.getUid(), standBack.getUid());
		assertEquals("Halle A – Stand 12 ü", standBack.getProperty("NAME"));
		// A delta of 0 demands exact double equality, so coordinates must be written and read
		// without loss.
		assertEquals(11.575, standBack.getPos().getLongitude(), 0);
		assertEquals("http://fair.example/a12", standBack.getProperty("LINK"));
		assertEquals("Open all day", standBack.getProperty("INFO"));
		assertEquals(1, standBack.getPos().getLevel());
		GeoAreaItem areaBack = (GeoAreaItem) back[1];
		assertEquals("A12", areaBack.getProperty("ID"));
		assertEquals(48.2, areaBack.getPoints().get(1).getLatitude(), 0);
	}

	@Test
	public void truncatedFileDoesNotRead() throws Exception {
		File file = folder.newFile("items.dat");
		GeoPosItem item = new GeoPosItem();
		item.setPos(new GeoPoint(1, 2));
		new GeoItems(new GeoItem[] { item }).saveToFile(file);
		java.io.RandomAccessFile raf = new java.io.RandomAccessFile(file, "rw");
		// Truncating to six bytes leaves the file incomplete; loading must report false rather
		// than throw.
		raf.setLength(6);
		raf.close();
		assertFalse(new GeoItems().loadFromFile(file));
		// A file that does not exist also yields false.
		assertFalse(new GeoItems().loadFromFile(new File(folder.getRoot(), "missing.dat")));
	}

	@Test
	public void soapAnswerParsesIntoTiles() {
		String answer = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
				+ "<soap:Body><GetTilesByBoundingBoxResponse xmlns=\"http://tilesservices.webservice.calterix.com/\"><GetTilesByBoundingBoxResult>"
				+ "<tile><locationid>7</locationid><tilename>LOCATION</tilename><revision>3</revision><DownloadURL>http://tiles.example/a.dat</DownloadURL></tile>"
				+ "<tile><locationid>7</locationid><tilename>LOCATION</tilename><revision>3</revision><DownloadURL>http://tiles.example/b.dat</DownloadURL></tile>"
				+ "</GetTilesByBoundingBoxResult></GetTilesByBoundingBoxResponse></soap:Body></soap:Envelope>";
		// The answer holds two tile elements that share location ID, name and revision and differ
		// only in DownloadURL, so both must be kept, in document order.
		ArrayList<TileInfo> tiles = new TilesWebService().parseTiles(answer);
		assertEquals(2, tiles.size());
		assertEquals(7, tiles.get(0).getLocationID());
		assertEquals("LOCATION", tiles.get(0).getTilename());
		assertEquals("http://tiles.example/b.dat", tiles.get(1).getUrl());

		// the same answer laid out with line breaks and indentation
		tiles = new TilesWebService().parseTiles(answer.replace("><", ">\n  <"));
		assertEquals(2, tiles.size());
		assertEquals("LOCATION", tiles.get(0).getTilename());
		assertEquals("http://tiles.example/b.dat", tiles.get(1).getUrl());
	}
}

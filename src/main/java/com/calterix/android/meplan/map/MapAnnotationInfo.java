package com.calterix.android.meplan.map;

import android.graphics.Bitmap;

/**
 * Informations to create the Annotation Bubble with Text and Logo
 * 
 *
 */
public class MapAnnotationInfo {

	/**
	 * logo may be null; the annotation layer then skips drawing a logo.
	 */
	public MapAnnotationInfo(String line1, String line2, Bitmap logo)  {
		this.line1 = line1;
		this.line2 = line2;
		this.logo = logo;		
	}
	
	public final String line1;
	public final String line2;
	public final Bitmap logo;
	
}

/*
 * Names the twenty-five kinds of drawer entry as plain enum constants with no fields or methods,
 * so each kind is known only by its name and ordinal.
 */
package com.calterix.android.meplan.drawer;

public enum DrawerItemKind
{
	Home, 
	Exhibitors, 
	Categories1, 
	Categories2, 
	Maps, 
	Events, 
	POIs, 
	News, 
	Jobs, 
	PublicTransport, 
	VisitorInfo, 
	YouTube, 
	Twitter, 
	MyExhibitors, 
	MyCategories1, 
	MyCategories2, 
	MyEvents, 
	MyPOIs, 			
	MyNews,    		 	
	GuidedTours,  	 			
	Conferences, 	    	
	MyConferences,
	ShareApp,
	SocialMedia,
	WebContainer

}

/*
 * Static factories that build a TableItem of each kind, setting its tag and filling the properties
 * that kind's row reads. Some kinds repeat their value as both tag and property. Others leave the
 * tag null, and createLink and createSocialMediaItem take a caller tag that click handlers can
 * dispatch on. Apart from the HTML flag, properties are added even when the value is null, so
 * getters return that null instead of their default.
 */
package com.calterix.android.meplan.tableview;

import com.calterix.android.geoitems.GeoItem;

public class TableItemTools {
	/**
	 * The text is stored twice, as the tag and as Headline_Headline.
	 */
	public static TableItem createHeadline(String val){
		TableItem tableItem=new TableItem(TableItemKind.Headline, val);
		tableItem.add(TableItemProperty.Headline_Headline,val);
		return tableItem;
	}
	
	/**
	 * Has no properties, so every getter on it returns its default.
	 */
	public static TableItem createSeparator(){
		return new TableItem(TableItemKind.Separator, null);
	}
	
	/**
	 * The flag is autoboxed to Boolean, so it must be read with getBoolean.
	 */
	public static TableItem createPictureGalery(String images,boolean indicatorPositionTop){
		TableItem tableItem=new TableItem(TableItemKind.PictureGalery, images);
		tableItem.add(TableItemProperty.PictureGalery_Images,images);
		tableItem.add(TableItemProperty.PictureGalery_Indicator_Position_Top,indicatorPositionTop);
		return tableItem;
	}
	
	public static TableItem createListSection(String val){
		TableItem tableItem=new TableItem(TableItemKind.ListSection, val);
		tableItem.add(TableItemProperty.ListSection_Headline,val);
		return tableItem;
	}
	
	public static TableItem createSingleGridSpacingItem(){
		return new TableItem(TableItemKind.SingleGridSpacingItem, null);
	}
	
	/**
	 * Carries only its tag, the linked GeoItem, and has no properties.
	 */
	public static TableItem createGridAddPictureItem(GeoItem linkedPOI){
		return new TableItem(TableItemKind.GridAddPictureItem, linkedPOI);
	}
	
	public static TableItem createGridPictureItem(String image){
		return new TableItem(TableItemKind.GridPictureItem, image);
	}
	
	/**
	 * The same three properties as createMarktPlaceItem; only the kind differs.
	 */
	public static TableItem createDetailsItem(String headline,String copy,boolean active){
		TableItem tableItem=new TableItem(TableItemKind.DetailsItem, null);
		tableItem.add(TableItemProperty.Details_Subheadline,headline);
		tableItem.add(TableItemProperty.Details_Copy,copy);
		tableItem.add(TableItemProperty.Details_Active,active);
		return tableItem;
	}
	
	/**
	 * The GeoItem becomes the tag and the three strings become event properties.
	 */
	public static TableItem createCalendarItem(GeoItem geoItem, String date,String time,String location){
		TableItem tableItem=new TableItem(TableItemKind.CalendarItem, geoItem);
		tableItem.add(TableItemProperty.EventDetail_Date,date);
		tableItem.add(TableItemProperty.EventDetail_Time,time);
		tableItem.add(TableItemProperty.EventDetail_Location,location);
		return tableItem;
	}
	
	public static TableItem createLocationLinkItem(String headline,String location){
		TableItem tableItem=new TableItem(TableItemKind.LocationLink, null);
		tableItem.add(TableItemProperty.LocationLink_Headline,headline);
		tableItem.add(TableItemProperty.LocationLink_Location,location);
		return tableItem;
	}
	
	public static TableItem createDescriptionItem(String copy){
		return createDescriptionItem(copy,false);
	}
	
	/**
	 * Description_HTML is added only when true, so getBoolean with default false reads plain items
	 * as non-HTML.
	 */
	public static TableItem createDescriptionItem(String copy,boolean html){
		TableItem tableItem=new TableItem(TableItemKind.Description, null);
		tableItem.add(TableItemProperty.Description_Copy,copy);
		if(html)
			tableItem.add(TableItemProperty.Description_HTML,true);
		return tableItem;
	}
	
	public static TableItem createNewsHeadlineItem(String headline){
		TableItem tableItem=new TableItem(TableItemKind.NewsHeadline, null);
		tableItem.add(TableItemProperty.NewsHeadline_Headline,headline);
		return tableItem;
	}
	
	public static TableItem createNewsTeaserItem(String teaser){
		TableItem tableItem=new TableItem(TableItemKind.NewsTeaser, null);
		tableItem.add(TableItemProperty.NewsTeaser_Teaser,teaser);
		return tableItem;
	}
	
	/**
	 * Uses icon id 0.
	 */
	public static TableItem createLink(String headline,Object tag){
		return createLink(headline, 0, tag);
	}
	
	/**
	 * The icon id is boxed to Integer and read back with getInt.
	 */
	public static TableItem createLink(String headline,int iconID,Object tag){
		TableItem tableItem=new TableItem(TableItemKind.Link, tag);
		tableItem.add(TableItemProperty.Link_Headline,headline);
		tableItem.add(TableItemProperty.Link_IconID,iconID);
		return tableItem;
	}
	
	public static TableItem createListSectionNoColor(String val){
		TableItem tableItem=new TableItem(TableItemKind.ListSectionNoColor, val);
		tableItem.add(TableItemProperty.ListSection_Headline_No_Color,val);
		return tableItem;
	}
	
	/**
	 * The flag is boxed to Boolean; the social media list passes false.
	 */
	public static TableItem createFullSeparator(boolean brandingColor){
		TableItem tableItem=new TableItem(TableItemKind.FullSeparator, null);
		tableItem.add(TableItemProperty.Separator_BrandingColor,brandingColor);
		return tableItem;
	}
	
	public static TableItem createMarktPlaceItem(String headline,String copy,boolean active){
		TableItem tableItem=new TableItem(TableItemKind.MarktPlaceItem, null);
		tableItem.add(TableItemProperty.Details_Subheadline,headline);
		tableItem.add(TableItemProperty.Details_Copy,copy);
		tableItem.add(TableItemProperty.Details_Active,active);
		return tableItem;
	}
	
	/**
	 * The icon id is stored as Integer under SocialMedia_Image. The URL may be null. nr is a slot
	 * string such as "03", or null for the Twitter and YouTube rows.
	 */
	public static TableItem createSocialMediaItem(String headline,int iconID,String url,Object tag,String nr){
		TableItem tableItem=new TableItem(TableItemKind.SocialMediaItem, tag);
		tableItem.add(TableItemProperty.SocialMedia_Headline,headline);
		tableItem.add(TableItemProperty.SocialMedia_Image,iconID);
		tableItem.add(TableItemProperty.SocialMedia_Url,url);
		tableItem.add(TableItemProperty.SocialMedia_Nr,nr);
		return tableItem;
	}
}

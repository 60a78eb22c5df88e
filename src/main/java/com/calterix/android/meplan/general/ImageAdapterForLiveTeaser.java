/*
 * Builds the swipeable teaser pages, one per image URL. Each page is a RelativeLayout that stacks
 * a fixed placeholder, the real image view and a centered spinner, and ImageLoader fills in the
 * real image in the background. When a GeoItem list is given, the item at the same position makes
 * its page tappable (a web page or a linked POI's details, plus a tracking event) and sets how
 * long the page is shown.
 */
package com.calterix.android.meplan.general;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.CIData;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.web.WebFragment;

import java.util.List;
import java.util.UUID;

public class ImageAdapterForLiveTeaser extends PagerAdapter {

   private Context context;
   private final String[] images;
   /** Liste mit GeoItems, die den Bildern zugeordnet sind */
   private List<GeoItem> geoItemList;

   public ImageAdapterForLiveTeaser(Context context, String images){
      this.context = context;
      // Entries are split on ';', so "a.jpg;b.jpg" gives two pages; geoItemList stays null, so
      // these pages get no click handler.
      this.images = images.split(";");
   }

   /**
    * C'tor for the adapter
    *
    * @param context
    * @param images
    * @param geoItemList
    */
   public ImageAdapterForLiveTeaser(Context context, String[] images, List<GeoItem> geoItemList){
      this.context = context;
      this.images = images;
      this.geoItemList = geoItemList;
   }

   @Override public int getCount() {
      // The page count follows the image entries only; the GeoItem list may be shorter, which is
      // why its users check its size.
      return images.length; }

   /**
    * The page objects are the layouts returned by instantiateItem.
    */
   @Override public boolean isViewFromObject(View view, Object object) { return view == object; }

   @Override public Object instantiateItem(ViewGroup container, final int position) {

      RelativeLayout layout = new RelativeLayout(context);
      // One params object serves both the page layout and the placeholder: full width, height from
      // content.
      LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      layout.setLayoutParams(imageParams);

      // Placeholder erzeugen
      ResizableImageView placeholderImgView = new ResizableImageView(context, null);
      // Added before the real image view, so the placeholder sits underneath it; ImageLoader
      // removes it once a bitmap arrives.
      placeholderImgView.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder1080x608));
      layout.addView(placeholderImgView, imageParams);

      // echtes ImageView erzeugen
      ResizableImageView imageView = new ResizableImageView(context, null);
      layout.addView(imageView);

      ProgressBar progressBar = new ProgressBar(context);
      progressBar.setIndeterminate(true);

      RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      // -1 is the value of RelativeLayout.TRUE, which turns the centering rule on.
      progressParams.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
      layout.addView(progressBar,progressParams);

      ((ViewPager) container).addView(layout, 0);

      // While the teaser pager's shared static preLoader is missing or not finished, the page is
      // returned with only the placeholder and spinner: no loading, no click handler.
      if(container instanceof ViewPagerForTeaser){
         ViewPagerForTeaser teaser = (ViewPagerForTeaser) container;
         if(ViewPagerForTeaser.preLoader==null || !ViewPagerForTeaser.preLoader.isLoaded())
            return layout;
      }

      // The position indexes the images and, in the click handler, geoItemList alike.
      String imageURL = images[position];

      // The layout is passed as the spinner's parent so the loader can later remove the spinner
      // and placeholder from it; if loading yields no bitmap, only the spinner is removed.
      ImageLoader imageLoader = new ImageLoader(imageView, progressBar, layout, placeholderImgView);
      // The default image is used when imageURL does not start with "http".
      imageLoader.loadImage(imageURL, CIData.getDefaultImage());

      if (geoItemList != null) {
         imageView.setOnClickListener(new View.OnClickListener() {
            /**
             * onClick Methode oeffnet entweder eine Webseite im Detailbereich
             * oder die Detailseite eines Standes / einer Lounge
             *
             * @param v
             */
            @Override
            public void onClick(View v) {
               // The list may hold fewer items than there are images, so positions past its end do
               // nothing on tap.
               if (geoItemList != null && geoItemList.size() > position) {
                  GeoItem item = geoItemList.get(position);
                  // This stays the tracking label when neither property leads anywhere or the
                  // linked POI is unknown.
                  String destStr = "Unbekannt";
                  // A URL property takes precedence over LINK.
                  if (item.hasProperty("URL")) { // oeffnet den webfragment
                     String url = item.getProperty("URL");
                     if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                     destStr = url;
                     WebFragment webFragment = new WebFragment("", url, null);
                     FragmentTools.pushChild(webFragment);
                  } else if (item.hasProperty("LINK")) { // oeffnet die Detailseiten von Staenden / Lounges / etc
                     // LINK may list several refs separated by ';'; only the first is used. An
                     // empty LINK splits to one empty string, which the length check below stops
                     // before tracking.
                     String[] linkRefs = item.getProperty("LINK").split(";");
                     if (linkRefs.length == 0) return;

                     String linkRef = linkRefs[0];
                     if (linkRef.length() == 0) return;

                     // The ref must be a UUID string; UUID.fromString throws
                     // IllegalArgumentException otherwise.
                     UUID poiUID = UUID.fromString(linkRef);
                     GeoItem linkedItem = FairData.getInstance().poiByUID.get(poiUID);
                     if (linkedItem != null) {
                        GeoItemTools.showDetails(linkedItem);
                        if (linkedItem.hasProperty("NAME"))
                           destStr = linkedItem.getProperty("NAME");
                     }
                  }
                  String evtCat = "Teaser auf der Startseite";
                  // For example, a linked stand named "Halle 3" gives "Halle 3 (Teaser auf der
                  // Startseite)" as both action and label.
                  String actionStr = destStr + " (" + evtCat + ")";
                  String labelStr = actionStr;
                  MainActivity.trackEvent(evtCat, actionStr, labelStr);
               }
            }
         });
      }

      return layout;
   }

   /**
    * Pages built here are RelativeLayouts, so the second branch is the one that removes them.
    */
   @Override public void destroyItem(ViewGroup container, int position, Object object) {
      if(object instanceof ImageView)
         ((ViewPager) container).removeView((ImageView) object);
      else
      if(object instanceof RelativeLayout)
         ((ViewPager) container).removeView((RelativeLayout) object);
   }

   /**
    * This returns the adapter's own array, not a copy.
    */
   public String[] getImages(){
      return images;
   }

   /**
    * Methode liest die Anzeigedauer des bei der Position pos befindlichen Bilds
    * aus -> gibt die TIMETOSHOWINMSECS-Property des an Pos pos befindlichen GeoItems
    * aus
    *
    * @param pos Position in der Bilderliste
    * @return Anzeigedauer des Bilds an Position pos
    */
   public int getTimeToShowInMsecs(int pos){
      // The default of 5000 ms applies when pos is past the list's end or the item has no
      // TIMETOSHOWINMSECS.
      int res = 5000;
      // liste soll nicht null sein
      if(geoItemList.size() > pos) {
         final GeoItem item = geoItemList.get(pos);
         if (item.hasProperty("TIMETOSHOWINMSECS")) {
            String timeValue = item.getProperty("TIMETOSHOWINMSECS");
            // A value such as "8000" yields 8000 ms; non-numeric text throws
            // NumberFormatException.
            res = Integer.parseInt(timeValue);
         }
      }
      return res;
   }
}

package com.calterix.android.meplan.general;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.CIData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.exhibitors.ExhibitorTools;

/**
 * Controller, der ein einzelnes Grid-Element darstellt
 *
 */
public class SingleGridItem extends LinearLayout {

    private GeoItem geoItem;

    /**
     * Liefert das anzuzeigende GeoItem
     * @return geoItem
     */
    public GeoItem getGeoItem() {
        return geoItem;
    }

    /** Verlinktes Kontextmenue */
    private View layoutContextMenu;

    /**
     * Setzt das anzuzeigende GeoItem
     * @param value     geoItem
     */
    public void setGeoItem(GeoItem value){
        // Setting the item refreshes the views at once, so it only works after inflation, when the
        // child views can be found.
        this.geoItem =value;
        updateControls();
    }

    /** Oeffnet das Detail-Feha für dieses Element */
    protected void onDetails(){
        GeoItemTools.showDetails(geoItem);
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // Option 1: Alles anklickbar
        View layoutRoot = findViewById(R.id.layoutRoot);
        // The item must be set before a click, because the handler reads geoItem without a null
        // check.
        layoutRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking event
                if(SingleGridItem.this.geoItem.hasProperty("KIND") &&
                        SingleGridItem.this.geoItem.getProperty("KIND").equalsIgnoreCase("MEPLAN_EXHIBITOR") &&
                        SingleGridItem.this.geoItem.hasProperty("HIGHLIGHTED") &&
                        SingleGridItem.this.geoItem.getProperty("HIGHLIGHTED").equalsIgnoreCase("TRUE")){
                    // Only highlighted exhibitors are tracked, with an action like "<NAME> (Top
                    // Aussteller auf der Startseite)".
                    String evtCat = "Top Aussteller auf der Startseite";
                    String exhibitorStr = SingleGridItem.this.geoItem.getProperty("NAME");
                    String actionStr = exhibitorStr + " (" + evtCat + ")";
                    String labelStr = actionStr;
                    MainActivity.trackEvent(evtCat, actionStr, labelStr);
                }
                onDetails();
            }
        });

        // Option 2: Kontextmenue klappt beim Klick auf das Kontextmenue auf
        layoutContextMenu = findViewById(R.id.layoutContextMenu);
        // The context-menu view is optional in the layout.
        if(layoutContextMenu!=null){
            layoutContextMenu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu reads its item from the tag that updateControls stores.
                    ContextMenu menu = new ContextMenu((GeoItem)v.getTag(), false);
                    menu.show(v);
                }
            });
        }
    }

    public SingleGridItem(Context context) {
        super(context);
    }

    public SingleGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Trägt die Daten des einzelnen GeoItems in die Views ein.
     */
    private void updateControls() {
        // A null item leaves all views unchanged.
        if(geoItem!=null) {

            // Text einsetzen
            TextView textHeadline = (TextView)findViewById(R.id.textHeadline);
            // textHeadline must exist in the layout, while the subline, more-button and logo views
            // are optional.
            textHeadline.setText(geoItem.getProperty("NAME"));

            TextView textSubline = (TextView)findViewById(R.id.textSubline);

            // Kind-abhaengiger Untertiteltext und Bildnamen
            String kind = geoItem.getProperty("KIND");
            String imageProperty = "IMAGE";
            // Exhibitors load the OVERVIEWLOGO property and all other kinds load IMAGE. Kinds not
            // listed here leave the subline unchanged.
            if(kind.equalsIgnoreCase("MEPLAN_EXHIBITOR")) {
                // Ist ein Aussteller: zeige den Namen des ersten Stands auf der Unterzeile
                if(textSubline!=null)
                    textSubline.setText(ExhibitorTools.getFullNameOfFirstStand(getContext(), geoItem));
                imageProperty = "OVERVIEWLOGO";
            }else if(kind.equalsIgnoreCase("MEPLAN_EVENT")) {
                // Ist ein Event
                if(textSubline!=null)
                    textSubline.setText(geoItem.getProperty("LOCATION"));
            }
            else if(kind.equalsIgnoreCase("MEPLAN_NEWS")) {
                // Ist eine Neuigkeit
                if(textSubline!=null)
                    textSubline.setText(geoItem.getProperty("TEASER"));
            }


            // Fuer das Kontextmenue hinterlegen wir im Tag das GeoItem
            if(layoutContextMenu!=null) {
                layoutContextMenu.setTag(geoItem);
            }

            // Mehr-Button (wenn existent)
            TextView textMore = (TextView)findViewById(R.id.textMore);
            if(textMore!=null)
            {
                textMore.setText(LCIDString.getString("LIVE.MORE"));
            }

            // Bild
            ImageView imageLogo = (ImageView) findViewById(R.id.imageLogo);
            if(imageLogo!=null)
            {
                imageLogo.setVisibility(View.VISIBLE);

                // verwendet den ImageLoader mit waitForImageLoaded=true, damit auf das geladene Bild gewartet wird
                ImageLoader imageLoader = new ImageLoader(imageLogo, true);
                // The default overview logo is used when the item's image property has no usable
                // http URL.
                imageLoader.loadImage(geoItem, imageProperty, CIData.getDefaultOverviewLogo());
            }
        }
    }
}

package com.calterix.android.meplan.general;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.maps.MapView;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;

import java.util.ArrayList;

/**
 * TabBarCtrl
 * <p/>
 * Ein Controll, welches als Tab-Bar im Inhalt funktioniert
 */
public class TabBarCtrl extends LinearLayout {
    public TabBarCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabBarCtrl(MapView mapView, Context context) {
        super(context);
    }

    /**
     * Liefert den Listener, der Events empfaengt
     * @return listener
     */
    public ITabBarListener getListener() {
        return listener;
    }

    /**
     * Setzt den Listener, der Events empfaengt
     * @param value listener
     */
    public void setListener(ITabBarListener value) {
        this.listener = value;
    }

    /**
     * Fuegt einen neuen Tab hinzu
     *
     * @param id  id
     * @param tag tag
     */
    public void add(int id, Object tag) {
        // id is a string resource id, and its text becomes the tab label.
        add(getContext().getString(id), tag);
    }

    /**
     * Stellt den Tab mit dem angegebenen Tag als selektiert dar
     *
     * @param tag der Tag des zu selektierenden Tabs
     */
    public void setSelectedItem(Object tag) {
        for (View view : tabItems) {
            View layoutSelected = view.findViewById(R.id.layoutSelected);
            // Tags are compared by identity, so the same object given to add must be passed here;
            // an equal but distinct object does not match.
            if (view.getTag() == tag)
                layoutSelected.setVisibility(VISIBLE);
            else
                layoutSelected.setVisibility(GONE);
            // The highlight colour is applied on every selection, so it follows the current
            // primary colour.
            layoutSelected.setBackgroundColor(FairData.getPrimaryColor());
        }
    }

    /**
     * Fuegt einen neuen Tab hinzu
     *
     * @param text Der Anzeigetext
     * @param tag  der Tag fuer diesen Tab
     */
    public void add(String text, Object tag) {
        // Requires a layoutTabBar child, so tabs can only be added after inflation.
        LinearLayout layoutTabBar = (LinearLayout) findViewById(R.id.layoutTabBar);

        View viewItem = LayoutInflater.from(getContext()).inflate(R.layout.element_tabbar_item, layoutTabBar, false);
        layoutTabBar.addView(viewItem);
        // Pressed or focused tabs are drawn in the primary colour.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(FairData.getPrimaryColor()));
        states.addState(new int[] {android.R.attr.state_focused}, new ColorDrawable(FairData.getPrimaryColor()));
        states.addState(new int[] {}, new ColorDrawable(getContext().getResources().getColor(R.color.list_default_color)));
        viewItem.setBackgroundDrawable(states);

        // Separator-View hinzufuegen
        View viewSeparator = LayoutInflater.from(getContext()).inflate(R.layout.element_tabbar_separator, layoutTabBar, false);
        // Every tab is followed by a separator, including the last one.
        layoutTabBar.addView(viewSeparator);

        viewItem.setTag(tag);
        // A click first marks the tab as selected, then notifies the listener, if any, with the
        // tab's tag.
        viewItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedItem(v.getTag());
                if (listener != null)
                    listener.onTabSelected(v.getTag());
            }
        });

        TextView textTabName = (TextView) viewItem.findViewById(R.id.textTabName);
        textTabName.setText(text);

        tabItems.add(viewItem);

        // Erstes Item selektiert darstellen
        if (tabItems.size() == 1) {
            // The first tab added becomes selected without notifying the listener.
            setSelectedItem(viewItem.getTag());
            // This search starts at the control itself, so it finds the first tab's
            // layoutSelected.
            LinearLayout layoutSelected = (LinearLayout) findViewById(R.id.layoutSelected);
            layoutSelected.setBackgroundColor(FairData.getPrimaryColor());
        }
    }

    /**
     * loescht alle Tabs
     */
    public void clearTabs() {
        // Removes all tabs and separators, so the next add again selects its tab as the first one.
        tabItems.clear();
        LinearLayout layoutTabBar = (LinearLayout) findViewById(R.id.layoutTabBar);
        layoutTabBar.removeAllViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    /**
     * Liste, die alle hinzugefuegten Elemente haelt
     */
    private ArrayList<View> tabItems = new ArrayList<View>();
    private ITabBarListener listener;
}

/*
 * Feeds a list of TableItems to a ListView and delegates each row's view to TableItemInflater. It
 * also implements SectionIndexer, using sections derived from each item's SectionIndicator
 * property. Sections are rebuilt whenever the items are replaced. When registered as a scroll
 * listener, it keeps a static busy flag that every adapter shares: the flag is true while
 * scrolling, and on return to idle it is cleared and the rows are redrawn.
 */
package com.calterix.android.meplan.tableview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import java.util.ArrayList;

public class TableAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener{
	private ArrayList<TableItem> items;
	private ArrayList<TableAdapterSection> sections;
	
	private LayoutInflater inflater;
	
	/**
	 * Static, so it is shared by all instances. It is set by whichever registered adapter's list
	 * last changed scroll state.
	 */
	public static boolean busy = false; 

	public TableAdapter(Context context,ArrayList<TableItem> items){
		this.items=items;
		this.sections=createAdapterSections();
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Registers itself as the scroll listener only when a list view is given; otherwise busy is
	 * never touched by this adapter.
	 */
	public TableAdapter(Context context,ArrayList<TableItem> items,ListView listView){
		this(context,items);	
		if(listView!=null){
			listView.setOnScrollListener(this);
		}
	}

	/**
	 * Recomputes sections but does not call notifyDataSetChanged, so the visible rows change only
	 * once that is called.
	 */
	public void setItems(ArrayList<TableItem> items){
		this.items=items;
		this.sections=createAdapterSections();
	}
	
	/**
	 * A section starts at each item whose non-empty indicator differs, ignoring case, from the
	 * previous section's name. Later items, including ones with no indicator, extend its endInd.
	 * Items before the first indicator belong to no section. Example: indicators "A", "", "a", "B"
	 * give section 0 covering 0–2 and section 1 covering 3.
	 */
	private ArrayList<TableAdapterSection> createAdapterSections(){
		ArrayList<TableAdapterSection> result=new ArrayList<TableAdapterSection>();
		TableAdapterSection currentAdapterSection=null;
		int sectionInd=0;
		String lastSectionIndicator="";
		for (int ind=0;ind<items.size();ind++) {
			TableItem item=items.get(ind);
			String sectionIndicator=item.getString(TableItemProperty.SectionIndicator,"");
			if(sectionIndicator.length()!=0 && sectionIndicator.equalsIgnoreCase(lastSectionIndicator)==false){
				currentAdapterSection=new TableAdapterSection();
				currentAdapterSection.startInd=ind;
				currentAdapterSection.endInd=ind;
				currentAdapterSection.name=sectionIndicator;
				currentAdapterSection.sectionInd=sectionInd;
				sectionInd++;
				result.add(currentAdapterSection);
				lastSectionIndicator=sectionIndicator;
			}else{
				if(currentAdapterSection!=null){
					currentAdapterSection.endInd=ind;
				}
			}
		}
		return result;
	}
	
	@Override
	public int getPositionForSection(int arg0) {
		// An out-of-range section index maps to position 0.
		return arg0<sections.size()?sections.get(arg0).startInd:0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Linear scan; a position covered by no section is reported as section 0.
		for (TableAdapterSection tableAdapterSection : sections) {
			if(tableAdapterSection.containsInd(position))
				return tableAdapterSection.sectionInd;
		}
		return 0;
	}

	@Override
	public Object[] getSections() {
		return sections.toArray();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public String getItem(int position) {
		return "";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return TableItemInflater.inflateItemView(inflater, convertView, items.get(position));
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {		
		switch(scrollState){
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				TableAdapter.busy = false;
				// Redraws the visible rows so they can render again with busy cleared.
				this.notifyDataSetChanged();
				break;
			case  AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				TableAdapter.busy = true;
				break;
			case  AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				TableAdapter.busy = true;
				break;
		}
	}
}

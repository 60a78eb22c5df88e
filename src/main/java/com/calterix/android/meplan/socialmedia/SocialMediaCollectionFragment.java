/*
 * Builds a list screen of social media links from the fair data and opens a child fragment when a
 * link row is tapped. onCreateView inflates the layout, wires the click listener, builds the rows
 * with createCurrentItems and hands that same list to a TableAdapter. onItemClicked then reads the
 * list by list position, so both must hold the same list. Twitter and YouTube rows carry Integer
 * tags 0 and 1. The numbered slot rows carry fairData.socialMediaItem as their tag and open a web
 * page.
 */
package com.calterix.android.meplan.socialmedia;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.calterix.android.meplan.tableview.TableItemTools;
import com.calterix.android.meplan.twitter.TwitterFragment;
import com.calterix.android.meplan.web.WebFragment;
import com.calterix.android.meplan.youtube.YouTubeFragment;

import java.util.ArrayList;

public class SocialMediaCollectionFragment extends FairFragment{

	public SocialMediaCollectionFragment(){
		super(R.id.fragmentMore, "SocialMediaCollection");
	}
	
	@Override
	public String getTitle(Context context) {
		return LCIDString.getString("DRAWER.SOCIALMEDIA");
	}
	
	private View rootView;
	private ListView listItems;
	
	/**
	 * Stays null until onCreateView runs. onItemClicked indexes it by the clicked list position,
	 * which matches only because the adapter was given this exact list.
	 */
	private ArrayList<TableItem> currentItems = null;
	
	/**
	 * Row order is Twitter, separator, YouTube, separator, then the numbered slots. Each optional
	 * block is skipped as a whole when its channel is unset.
	 */
	protected ArrayList<TableItem> createCurrentItems(){
		// create list of current table items:
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		
		if(hasTwitter()==true){
			result.add(TableItemTools.createSocialMediaItem(LCIDString.getString("DRAWER.TWITTER"), R.drawable.drawer_twitter, null, 0, null));
			result.add(TableItemTools.createFullSeparator(false));
		}
		
		if(hasYouTube()==true){
			result.add(TableItemTools.createSocialMediaItem(LCIDString.getString("DRAWER.YOUTUBE"), R.drawable.drawer_youtube, null, 1, null));
			result.add(TableItemTools.createFullSeparator(false));
		}
		
		// i runs from 1 to 5, giving the suffixes "01" to "05"; for i = 3 the keys read are
		// NAME03_SOCIAL and URL03_SOCIAL.
		for (int i = 1; i < 6; i++) {
			addSocialItem("0"+i,result);
		}
		
		return result;
	}
	
	/**
	 * A slot is added only when its name key exists. The URL is read without a check, so it may be
	 * null. Example: Twitter only gives [Twitter, separator], and slot 01 is then added without
	 * another separator because the list ends in a separator. Slot 02 is then preceded by a
	 * separator because the list ends in slot 01.
	 */
	private void addSocialItem(String nr, ArrayList<TableItem> result){
		FairData fairData=FairData.getInstance();
		String nameKey="NAME"+nr+"_SOCIAL";
		String urlKey="URL"+nr+"_SOCIAL";
		
		if(fairData.socialMediaItem.hasProperty(nameKey)){
			String name=fairData.socialMediaItem.getProperty(nameKey);
			String url=fairData.socialMediaItem.getProperty(urlKey);
			// A separator goes before a slot entry unless the list is still empty or does not end
			// in an entry.
			if(result.size()>0 && result.get(result.size()-1).itemKind==TableItemKind.SocialMediaItem)
				result.add(TableItemTools.createFullSeparator(false));
			
			// The icon id is 0 and nr is stored as SocialMedia_Nr. The shared socialMediaItem
			// becomes the tag that the click handler tests with instanceof.
			result.add(TableItemTools.createSocialMediaItem(name, 0, url, fairData.socialMediaItem, nr));
		}
	}
	
	/**
	 * True only for a non-null, non-empty YOUTUBE-CHANNEL property. hasTwitter applies the same
	 * test to TWITTER-NAME.
	 */
	protected boolean hasYouTube(){
		FairData fairData=FairData.getInstance();
		String channel=fairData.socialMediaItem.getProperty("YOUTUBE-CHANNEL");
		return (channel!=null && channel.length()!=0);
	}
	
	protected boolean hasTwitter(){
		FairData fairData=FairData.getInstance();
		String channel=fairData.socialMediaItem.getProperty("TWITTER-NAME");
		return (channel!=null && channel.length()!=0);
	}
	
	/**
	 * Separators fall through because only SocialMediaItem rows are handled. Integer tag 0 pushes
	 * Twitter and 1 pushes YouTube; any other Integer does nothing.
	 */
	protected void onItemClicked(int position){
		TableItem tableItem=currentItems.get(position);
		if(tableItem.itemKind==TableItemKind.SocialMediaItem){
			if(tableItem.obj instanceof Integer){
				Integer tag=(Integer)tableItem.obj;
				if(tag==0)
					FragmentTools.pushChild(new TwitterFragment());
				else if(tag==1)
					FragmentTools.pushChild(new YouTubeFragment());
			}else if(tableItem.obj instanceof GeoItem){
				// getString returns a stored null rather than its default, because
				// createSocialMediaItem always adds the URL key. That is why both values are
				// checked for null as well as for emptiness.
				String title=tableItem.getString(TableItemProperty.SocialMedia_Headline);
				String url=tableItem.getString(TableItemProperty.SocialMedia_Url);
				if(title!=null && title.length()>0 && url!=null && url.length()>0){
					WebFragment webFragment=new WebFragment(title, url, null);
					FragmentTools.pushChild(webFragment);
				}
			}
		}
	}
	
	private TableAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_more,
				container, false);

		// Shows the action bar's up arrow while this screen is active.
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

		listItems = (ListView) rootView.findViewById(R.id.listItems);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {				
				onItemClicked(position);
			}
		});
		
		// Rebuilt on every view creation, so a change in the fair data shows up the next time the
		// view is created.
		currentItems = createCurrentItems();

		// The two-argument constructor registers no scroll listener, so this list never changes
		// TableAdapter.busy.
		adapter = new TableAdapter(getActivity(), currentItems);
		listItems.setAdapter(adapter);

		return rootView;
	}
	
}

package com.calterix.android.meplan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.calterix.android.maps.MapView;
import com.calterix.android.meplan.data.FairData;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android does (application, then the launcher activity) under Robolectric and
 * lets its threads and main looper run until a condition holds. It reads what the screen shows.
 */
public class AppRunner {
	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;

	public AppRunner() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/** Starts the app and waits until the fair data has been loaded. */
	public static AppRunner startWithFairData() {
		AppRunner app = new AppRunner();
		app.waitFor(() -> app.activity.isFairDataLoadedMinOneTime() && app.activity.getRootFragment() != null, 60000);
		app.idle();
		return app;
	}

	/** Runs the main looper, while other threads work, until the condition holds. */
	public void waitFor(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(0);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the app's threads and main looper run for a while. */
	public void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > end, millis + 1000);
		idle();
	}

	/** Runs what is queued on the main looper, and lays the screen out again. */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getWidth(), decor.getHeight());
		shadowOf(Looper.getMainLooper()).idle();
	}

	public String title() {
		return String.valueOf(activity.getActionBar().getTitle());
	}

	/** The texts of each row of a list, one string per row. */
	public static List<String> rows(AdapterView<?> list) {
		List<String> result = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			result.add(String.join(" | ", texts(adapter.getView(i, null, list))));
		return result;
	}

	public List<String> rows(int listId) {
		return rows((AdapterView<?>) activity.findViewById(listId));
	}

	/** The texts shown in a view tree, depth first. */
	public static List<String> texts(View view) {
		List<String> result = new ArrayList<String>();
		collect(view, result);
		return result;
	}

	private static void collect(View view, List<String> result) {
		if (view == null || view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			result.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), result);
	}

	/** Taps the first row of a list whose texts contain the given text. */
	public void clickRow(AdapterView<?> list, String text) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).contains(text)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
				idle();
				return;
			}
		throw new AssertionError("no row with " + text + " in " + rows);
	}

	/** Opens a section of the left drawer by its entry's text. */
	public void openSection(String entry) {
		clickRow((AdapterView<?>) activity.findViewById(R.id.listDrawerLeft), entry);
	}

	public void back() {
		activity.onBackPressed();
		idle();
	}

	/** The texts of the current section's screen. */
	public List<String> screen() {
		return texts(activity.findViewById(R.id.content_frame));
	}

	public FairData fair() {
		return FairData.getInstance();
	}

	/** Opens a section of the right drawer (the favourites) by its entry's text. */
	public void openFavorites(String entry) {
		clickRow((AdapterView<?>) activity.findViewById(R.id.listDrawerRight), entry);
	}

	/** The shown view with exactly this text, on the screen on top or else in the section's screen. */
	public View find(String text) {
		for (View root : new View[] { activity.getActiveFragment() != null ? activity.getActiveFragment().getView() : null,
				activity.findViewById(R.id.content_frame) }) {
			ArrayDeque<View> queue = new ArrayDeque<View>();
			if (root != null)
				queue.add(root);
			while (!queue.isEmpty()) {
				View view = queue.poll();
				if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown())
					return view;
				if (view instanceof ViewGroup)
					for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
						queue.add(((ViewGroup) view).getChildAt(i));
			}
		}
		throw new AssertionError("no " + text + " in " + screen());
	}

	/**
	 * Taps a text: the shown list row or clickable view with exactly this text, or else the first
	 * row of the screen on top whose texts contain it.
	 */
	public void tap(String text) {
		View view;
		try {
			view = find(text);
		} catch (AssertionError notShown) {
			clickRow(topList(), text);
			return;
		}
		while (!(view.getParent() instanceof AdapterView) && !view.isClickable())
			view = (View) view.getParent();
		if (view.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
		idle();
	}

	/** Taps the view with this id (e.g. a menu or favourite button) next to a text on the screen. */
	public void tap(String text, int id) {
		for (View view = find(text); view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null)
			if (view.findViewById(id) != null && view.findViewById(id).isShown()) {
				view.findViewById(id).performClick();
				idle();
				return;
			}
		throw new AssertionError("no view " + id + " near " + text);
	}

	/** Picks an item of the popup menu shown last (a row's context menu). */
	public void choose(int menuItemId) {
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(menuItemId, 0);
		idle();
	}

	/** The list of the screen on top: the last visible list in the top child's (or the root's) view. */
	public AdapterView<?> topList() {
		List<AdapterView<?>> lists = new ArrayList<AdapterView<?>>();
		collectLists(activity.getActiveFragment().getView(), lists);
		if (lists.isEmpty())
			throw new AssertionError("no list on " + activity.getActiveFragment());
		return lists.get(lists.size() - 1);
	}

	private static void collectLists(View view, List<AdapterView<?>> result) {
		if (view == null || view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof AdapterView)
			result.add((AdapterView<?>) view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectLists(((ViewGroup) view).getChildAt(i), result);
	}

	/** A view made for the first row of the screen on top whose texts contain the given text. */
	public View rowView(String text) {
		AdapterView<?> list = topList();
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).contains(text))
				return list.getAdapter().getView(i, null, list);
		throw new AssertionError("no row with " + text + " in " + rows);
	}

	/**
	 * Clicks the visible view that shows exactly this text (a tab, a cell), or its nearest clickable
	 * parent, looking first on the screen on top.
	 */
	public void clickText(String text) {
		View view = find(text);
		while (view != null && !view.hasOnClickListeners())
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		if (view == null)
			throw new AssertionError("nothing to click shows " + text);
		view.performClick();
		idle();
	}

	/** An item of the action bar's menu. */
	public MenuItem menuItem(int id) {
		Toolbar bar = (Toolbar) activity.findViewById(Resources.getSystem().getIdentifier("action_bar", "id", "android"));
		return bar.getMenu().findItem(id);
	}

	/** Opens the action bar's search and types the query. */
	public void search(String query) {
		MenuItem item = menuItem(R.id.menuSearch);
		item.expandActionView();
		((SearchView) item.getActionView()).setQuery(query, false);
		idle();
	}

	/** The first view of the given class in a view tree, depth first, or null. */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Draws a MapView as its loop thread does (no surface is created here), a frame every 50 ms
	 * while the app's threads and looper (its clock too) run; returns the last frame.
	 */
	public Bitmap drawMap(MapView map, int frames) {
		Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < frames; i++) {
			map.onMyDraw(new Canvas(bitmap));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			settle(50);
		}
		return bitmap;
	}

	/** Touches a view with one finger along the given points (x, y, x, y, ...), drawing a map between moves. */
	public void touch(View view, float... xy) {
		long down = SystemClock.uptimeMillis();
		int last = xy.length - 2;
		for (int i = 0; i <= last; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + 25 * i, action, xy[i], xy[i + 1], 0));
			if (view instanceof MapView && action == MotionEvent.ACTION_MOVE)
				drawMap((MapView) view, 1);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		idle();
	}

	/** A tap; two taps at the same place in quick succession make a double tap. */
	public void tap(View view, float x, float y, int taps) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < taps; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down + 150 * i, down + 150 * i, MotionEvent.ACTION_DOWN, x, y, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(down + 150 * i, down + 150 * i + 50, MotionEvent.ACTION_UP, x, y, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		idle();
	}

	private final Map<Activity, Object[]> startedForResult = new HashMap<Activity, Object[]>();

	/** Starts, as Android does, the activity that the given one last started for a result. */
	public Activity startedBy(Activity parent) {
		ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
		if (started == null)
			throw new AssertionError(parent + " started no activity for a result");
		Activity child;
		try {
			child = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class),
					started.intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		startedForResult.put(child, new Object[] { parent, started.intent });
		idle();
		return child;
	}

	/** Hands the result of a finished activity to the activity that started it, as Android does. */
	public void returnResult(Activity child) {
		if (!child.isFinishing())
			throw new AssertionError(child + " has not finished");
		Object[] request = startedForResult.remove(child);
		shadowOf((Activity) request[0]).receiveResult((Intent) request[1], shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}
}

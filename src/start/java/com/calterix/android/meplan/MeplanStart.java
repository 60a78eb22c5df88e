package com.calterix.android.meplan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, against the stand-in of its servers: waits for the fair
 * data, prints the action bar title, the drawers' entries and what Home shows, and saves a
 * picture of the screen as target/screen.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class MeplanStart {
	@Test
	public void start() throws Exception {
		AppRunner app = AppRunner.startWithFairData();
		app.settle(3000);
		System.out.println("== Action bar: " + app.title());
		System.out.println("== Left drawer:");
		for (String row : app.rows(R.id.listDrawerLeft))
			System.out.println("   " + row);
		System.out.println("== Right drawer:");
		for (String row : app.rows(R.id.listDrawerRight))
			System.out.println("   " + row);
		System.out.println("== Home:");
		for (String text : app.screen())
			System.out.println("   " + text);

		View decor = app.activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== Screen saved as " + file.getAbsolutePath());
	}
}

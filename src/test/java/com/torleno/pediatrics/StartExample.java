package com.torleno.pediatrics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torleno.commonandroid.util.PrefUtil;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: points the app at the stand-in servers, starts the launcher as the host
 * does, starts the screen that it asks for and writes that screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PrefUtil.setValue(app, "content_server_url_key", System.getProperty("content.server"));
		PrefUtil.setValue(app, "subscription_server_url_key", System.getProperty("subscription.server"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Takes the intent off the shadow's queue; if the launcher started nothing, this is null
		// and the next line throws NullPointerException.
		Intent next = shadowOf(main).getNextStartedActivity();
		// Passing next lets the screen read the launcher's extras; asSubclass throws
		// ClassCastException if the named class is not an Activity.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		View root = screen.getWindow().getDecorView();
		// setup() has laid the window out, so the sizes are nonzero; createBitmap rejects a zero
		// width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target folder must already exist, or FileOutputStream throws FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("started " + next.getComponent().getClassName() + ", screen written to target/start.png");
	}
}

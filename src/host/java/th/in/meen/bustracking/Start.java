package th.in.meen.bustracking;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Main on this host (Robolectric) as the phone would run it, against the stub server, with the access points
 * of the stop สยาม around it, up to the tab screen. Prints what the screen shows and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Main main = Device.showTabs(Device.SIAM);

		StringBuilder tabs = new StringBuilder();
		ViewGroup widget = Main.tabHost.getTabWidget();
		for (int i = 0; i < widget.getChildCount(); i++) {
			// Titles joined by " | ", with nothing before the first.
			tabs.append(i == 0 ? "" : " | ").append(((TextView) widget.getChildAt(i).findViewById(android.R.id.title)).getText());
		}
		System.out.println("Tabs: " + tabs);
		for (String marker : Device.markers()) {
			System.out.println("Map marker: " + marker);
		}

		View screen = main.getWindow().getDecorView();
		// setup() has laid out the decor view, so its size is the screen's; a zero width or height
		// would make createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// Relative to the working directory; if target does not exist, FileOutputStream throws.
		File file = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved: " + file.getAbsolutePath());
	}
}

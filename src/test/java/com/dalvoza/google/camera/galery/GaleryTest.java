/*
 * Robolectric tests for the gallery screens. Each test starts from emptied folders and a started
 * MainActivity, which creates the database and fills /sdcard/Dalvoza/gif with the six GIFs the
 * grid test counts. They check the hash handed to each tab, GIF selection and viewing, video grid
 * taps, the profile page, and the send path from the player through gif_choose to the server and
 * the database.
 */
package com.dalvoza.google.camera.galery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalvoza.google.camera.MainActivity;
import com.dalvoza.google.camera.R;
import com.dalvoza.google.camera.TestSupport;
import com.dalvoza.google.camera.preview_pack.PlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GaleryTest {
	MainActivity app;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = TestSupport.startApp();
		// The tab screens keep their selection state in static fields, which outlive an activity,
		// so each test clears them.
		tab_1_Activity.flag_on_press = tab_2_Activity.flag_on_press = false;
		Arrays.fill(tab_1_Activity.sel_pos, 0);
	}

	static int colorOf(View v) {
		// Reads an item's background fill colour; the cast requires a GradientDrawable background.
		return ((GradientDrawable) v.getBackground()).getColor().getDefaultColor();
	}

	@Test
	public void galeryButtonsOpenEachTabWithTheHash() {
		MainGalery galery = Robolectric.buildActivity(MainGalery.class, new Intent().putExtra("hash", "h1")).setup().get();
		int[] buttons = {R.id.tab_gif, R.id.tab_video, R.id.tab_profile};
		List<Class<? extends Activity>> tabs = Arrays.asList(tab_1_Activity.class, tab_2_Activity.class, tab_3_Activity.class);
		for (int i = 0; i < 3; i++) {
			galery.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(galery).getNextStartedActivity();
			assertEquals(tabs.get(i).getName(), next.getComponent().getClassName());
			assertEquals("h1", next.getStringExtra("hash"));
			// Building each tab from the intent it was sent checks that the tab starts with that
			// extra.
			assertNotNull(Robolectric.buildActivity(tabs.get(i), next).setup().get().findViewById(android.R.id.content));
		}
	}

	@Test
	public void gifGridTogglesFrameAndTapOpensViewer() {
		tab_1_Activity tab = Robolectric.buildActivity(tab_1_Activity.class).setup().get();
		GridView grid = tab.findViewById(R.id.gridview);
		assertEquals(6, grid.getCount());
		View item = grid.getChildAt(0);
		// A long press followed by a click must switch the item's frame colour instead of opening
		// the viewer, and a second such pair must switch it to the other value; neither pair
		// starts an activity.
		grid.getOnItemLongClickListener().onItemLongClick(grid, item, 0, 0);
		grid.performItemClick(item, 0, 0);
		assertEquals(0xFFFF9800, colorOf(item));
		grid.getOnItemLongClickListener().onItemLongClick(grid, item, 0, 0);
		grid.performItemClick(item, 0, 0);
		assertEquals(0xFF424242, colorOf(item));
		assertNull(shadowOf(tab).getNextStartedActivity());

		// A plain click with no long press before it must open GIFViewActivity with the first
		// sorted file's path.
		grid.performItemClick(item, 0, 0);
		Intent viewer = shadowOf(tab).getNextStartedActivity();
		assertEquals(GIFViewActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("/sdcard/Dalvoza/gif/f1.gif", viewer.getStringExtra("image_preview"));
	}

	@Test
	public void viewerShowsTheGif() {
		Intent intent = new Intent().putExtra("image_preview", "/sdcard/Dalvoza/gif/f2.gif");
		GIFViewActivity viewer = Robolectric.buildActivity(GIFViewActivity.class, intent).setup().get();
		ImageView image = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		// Compares one pixel of the decoded bitmap with an expected value; NATIVE graphics mode
		// makes the decoding real.
		assertEquals(0xFF43A047, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(10, 10));
	}

	@Test
	public void videoTapOpensPlayerUnlessStillProcessing() throws Exception {
		new File("/sdcard/dalvoza/video").mkdirs();
		// One-byte .jpg files are enough because only the names matter here. In sorted order a.jpg
		// is item 0, b.jpg is item 1, and the 29 z files follow, which puts the last item at
		// position 30.
		Files.write(new File("/sdcard/dalvoza/video/a.jpg").toPath(), new byte[1]);
		Files.write(new File("/sdcard/dalvoza/video/b.jpg").toPath(), new byte[1]);
		for (int i = 0; i < 29; i++) Files.write(new File("/sdcard/dalvoza/video/z" + i + ".jpg").toPath(), new byte[1]);
		SQLiteDatabase db = app.openOrCreateDatabase("OctoDB", Activity.MODE_PRIVATE, null);
		// A row for b with uploaded 0 must make a tap on b show an alert and start nothing.
		db.execSQL("INSERT INTO OctoLocalVideo (VideoHashName, uploaded) VALUES (?, 0)", new Object[] {"b"});
		tab_2_Activity tab = Robolectric.buildActivity(tab_2_Activity.class, new Intent().putExtra("hash", "h1")).setup().get();
		GridView grid = tab.findViewById(R.id.gridview2);

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent player = shadowOf(tab).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
		// The player must get the .mp4 beside the tapped thumbnail, so a.jpg becomes a.mp4, along
		// with the hash.
		assertEquals("/sdcard/dalvoza/video/a.mp4", player.getStringExtra("video_preview"));
		assertEquals("h1", player.getStringExtra("hash"));

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertNull(shadowOf(tab).getNextStartedActivity());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// The view for the last position, 30, is built straight from the adapter and long-pressed
		// to check the selection colour there too.
		View last = grid.getAdapter().getView(30, null, grid);
		grid.getOnItemLongClickListener().onItemLongClick(grid, last, 30, 30);
		assertEquals(0xFFFF9800, colorOf(last));
	}

	@Test
	public void profileLoadsServerPageAndToastsPost() {
		tab_3_Activity profile = Robolectric.buildActivity(tab_3_Activity.class).setup().get();
		assertEquals(TestSupport.SERVER + "/android/prf.php?height=1920&width=1080", shadowOf(profile.webView).getLastLoadedUrl());
		String post = TestSupport.SERVER + "/android/prf.php#user_action_post_1";
		profile.webView.loadUrl(post);
		// onPageFinished is called by hand; a URL ending in #user_action_post_1 must raise the
		// toast "selected post 1".
		shadowOf(profile.webView).getWebViewClient().onPageFinished(profile.webView, post);
		assertEquals("selected post 1", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chosenGifSendsTheVideoAndMarksItUploaded() throws Exception {
		File video = new File("/sdcard/dalvoza/video/v.mp4");
		video.getParentFile().mkdirs();
		Files.write(video.toPath(), "movie".getBytes());
		// TestSupport.login supplies a hash issued by the server, which the upload then uses as
		// its auth token.
		Intent intent = new Intent().putExtra("video_preview", video.getPath()).putExtra("hash", TestSupport.login());
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		shadowOf(player).clickMenuItem(R.id.action_send);
		gif_choose choose = Robolectric.buildActivity(gif_choose.class, shadowOf(player).getNextStartedActivity()).setup().get();
		GridView grid = choose.findViewById(R.id.gridview);
		// Tapping the third GIF sends v.mp4. After the task ends, the server must hold the same
		// bytes, the v row must have uploaded 1, and gif_choose must be finishing.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		TestSupport.waitForTasks();

		assertEquals("movie", new String(Files.readAllBytes(new File(TestSupport.SERVER_DATA, "video/v.mp4").toPath())));
		Cursor c = app.openOrCreateDatabase("OctoDB", Activity.MODE_PRIVATE, null)
				.rawQuery("SELECT uploaded FROM OctoLocalVideo WHERE VideoHashName=?", new String[] {"v"});
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(0));
		assertTrue(choose.isFinishing());
	}
}

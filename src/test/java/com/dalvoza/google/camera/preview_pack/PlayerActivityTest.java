package com.dalvoza.google.camera.preview_pack;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.dalvoza.google.camera.R;
import com.dalvoza.google.camera.TestSupport;
import com.dalvoza.google.camera.camera.videoUploadClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
	final File video = new File("/sdcard/dalvoza/video/v.mp4");
	final File thumbnail = new File("/sdcard/dalvoza/video/v.jpg");

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		video.getParentFile().mkdirs();
		Files.write(video.toPath(), "movie".getBytes());
		Files.write(thumbnail.toPath(), new byte[1]);
	}

	PlayerActivity open(String hash) {
		Intent intent = new Intent().putExtra("video_preview", video.getPath()).putExtra("hash", hash);
		return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
	}

	void delete(PlayerActivity player, int item) {
		shadowOf(player).clickMenuItem(R.id.action_trash);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
	}

	@Test
	public void tapsPlayPauseAndResumeAndHomeCloses() {
		PlayerActivity player = open("h1");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(player, player.targetUri), new ShadowMediaPlayer.MediaInfo(5000, 0));
		player.surfaceView.performClick();
		assertTrue(player.mediaPlayer.isPlaying());
		player.play_btn.performClick();
		assertFalse(player.mediaPlayer.isPlaying());
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player.mediaPlayer).getState());
		player.surfaceView.performClick();
		assertTrue(player.mediaPlayer.isPlaying());

		shadowOf(player).clickMenuItem(android.R.id.home);
		assertTrue(player.isFinishing());
	}

	@Test
	public void deleteFromDeviceThenFromDeviceAndServer() throws Exception {
		PlayerActivity player = open("h1");
		delete(player, 0);
		assertFalse(video.exists() || thumbnail.exists());
		assertTrue(player.isFinishing());

		setUp();
		String hash = TestSupport.login();
		new videoUploadClass().uploadFile(TestSupport.SERVER + "/android/upload.php?gif=f1.gif", video.getPath(), hash);
		File serverCopy = new File(TestSupport.SERVER_DATA, "video/v.mp4");
		assertTrue(serverCopy.exists());
		player = open(hash);
		delete(player, 1);
		TestSupport.waitForTasks();
		assertFalse(video.exists() || thumbnail.exists() || serverCopy.exists());
		assertTrue(player.isFinishing());
	}
}

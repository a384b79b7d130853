package com.dalvoza.google.camera.preview_pack;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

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
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		// As on a phone, a call in a state that does not allow it throws.
		shadowOf(player.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		return player;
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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		player.play_btn.performClick();
		assertFalse(player.mediaPlayer.isPlaying());
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player.mediaPlayer).getState());
		player.surfaceView.performClick();
		assertTrue(player.mediaPlayer.isPlaying());
		assertTrue(player.mediaPlayer.getCurrentPosition() >= 1000);
		shadowOf(player.mediaPlayer).invokeCompletionListener();
		player.play_btn.performClick();
		assertTrue(player.mediaPlayer.isPlaying());

		shadowOf(player).clickMenuItem(android.R.id.home);
		assertTrue(player.isFinishing());
	}

	@Test
	public void aMissingVideoShowsAnErrorInsteadOfPlaying() {
		video.delete();
		PlayerActivity player = open("h1");
		ShadowMediaPlayer.addException(DataSource.toDataSource(player, player.targetUri), new IOException("no such file"));
		player.surfaceView.performClick();
		player.play_btn.performClick();
		assertFalse(player.mediaPlayer.isPlaying());
		assertEquals("ups, have some error...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteFromDeviceThenFromDeviceAndServer() throws Exception {
		PlayerActivity player = open("h1");
		delete(player, 0);
		assertFalse(video.exists() || thumbnail.exists());
		assertTrue(player.isFinishing());

		setUp();
		player = open(TestSupport.login());
		TestSupport.server.stop(0);
		delete(player, 1);
		TestSupport.waitForTasks();
		assertFalse(player.isFinishing());
		assertEquals("ups, have some error...", ShadowToast.getTextOfLatestToast());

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

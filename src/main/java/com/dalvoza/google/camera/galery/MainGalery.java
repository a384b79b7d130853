/*
 * Takes the auth hash from the hash extra and passes it unchanged to whichever of three tab
 * screens its buttons open. Going back sets a cancelled result whose name extra is MAIN_GALERY
 * before closing.
 */
package com.dalvoza.google.camera.galery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalvoza.google.camera.R;

/**
 * The gallery: a button for each tab screen, each opened with the auth hash.
 */
public class MainGalery extends Activity implements View.OnClickListener {
	String auth_hash = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_galery);
		auth_hash = getIntent().getStringExtra("hash");
		findViewById(R.id.tab_gif).setOnClickListener(this);
		findViewById(R.id.tab_video).setOnClickListener(this);
		findViewById(R.id.tab_profile).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Class<?> tab;
		switch (v.getId()) {
			case R.id.tab_gif:
				tab = tab_1_Activity.class;
				break;
			case R.id.tab_video:
				tab = tab_2_Activity.class;
				break;
			// Any other clicked view falls through to the third tab; only the three tab buttons
			// are given this listener.
			default:
				tab = tab_3_Activity.class;
		}
		Intent intent = new Intent(this, tab);
		intent.putExtra("hash", auth_hash);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		data.putExtra("name", "MAIN_GALERY");
		setResult(RESULT_CANCELED, data);
		super.onBackPressed();
	}
}

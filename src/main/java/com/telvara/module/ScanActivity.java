/*
 * Barcode scanner screen built on the journeyapps capture library. onCreate configures a
 * CaptureManager from the launching intent and the saved state, then starts decoding. The pause,
 * resume, destroy and state-saving callbacks are forwarded to the manager, and key presses go to
 * the scanner view first. One button opens the check-in management page in GenericActivity and
 * closes this screen; the other only closes it.
 */
package com.telvara.module;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import com.telvara.BaseActivity;
import com.telvara.R;
import com.telvara.manager.entity.Action;
import com.telvara.module.mine.CheckInManagerFragment;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class ScanActivity extends BaseActivity implements DecoratedBarcodeView.TorchListener {

	private CaptureManager capture;
	private DecoratedBarcodeView barcodeView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);

		barcodeView = (DecoratedBarcodeView) findViewById(R.id.dbv_custom);
		// The torch callbacks below are empty, so registering this listener has no visible effect.
		barcodeView.setTorchListener(this);
		// 扫头用
		capture = new CaptureManager(this, barcodeView);
		capture.initializeFromIntent(getIntent(), savedInstanceState);
		capture.decode();

		findViewById(R.id.tvManager).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// 跳转至管理界面
				Intent intent = new Intent(ScanActivity.this, GenericActivity.class);
				Action action = new Action();
				action.type = CheckInManagerFragment.class.getSimpleName();
				// Action.type holds the simple name of CheckInManagerFragment and is sent under
				// the ACTION extra key, together with a title extra.
				intent.putExtra("android.intent.extra.ACTION", action);
				intent.putExtra("android.intent.extra.TITLE_NAME", "签到管理");
				startActivity(intent);

				// 结束本页
				finish();
			}
		});

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	public void onTorchOn() {

	}

	@Override
	public void onTorchOff() {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each lifecycle call runs after the activity's own, which keeps the capture manager in
		// step with the screen.
		capture.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		capture.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		capture.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		capture.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The scanner view gets the key first, and only if it does not consume it does the default
		// handling run.
		return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

}

/*
 * Creates and holds a fresh QrCodeScanPresenter for a QrCodeScanActivity. bindPresenter stores the
 * activity, builds a new presenter and returns it. unbindPresenter drops both references, so each
 * bind gets a new presenter.
 */
package com.yy.dorlania.qrcode.qrscan;

import com.yy.android.sniper.api.mvp.PresenterBinder;

/**
 * Presenter绑定代码器
 */
public class QrCodeScanActivity$$PresenterBinder<P extends QrCodeScanPresenter, V extends QrCodeScanActivity>
		implements PresenterBinder<P, V> {

	private QrCodeScanPresenter presenter;

	private QrCodeScanActivity activity;

	@Override
	public QrCodeScanPresenter bindPresenter(QrCodeScanActivity v) {
		this.activity = v;
		this.presenter = new QrCodeScanPresenter();
		this.initPresenter();
		return this.presenter;
	}

	@Override
	public void unbindPresenter() {
		this.releasePresenter();
		this.activity = null;
		this.presenter = null;
	}

	private void initPresenter() {
	}

	private void releasePresenter() {
	}
}

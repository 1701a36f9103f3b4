package com.talrato.moment.ui.main.faceeditor;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * The media scanner's client for the camera page: once a photo is scanned into the gallery the
 * connection closes.
 */
final class ScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
	private final FaceCameraPage page;

	ScannerClient(FaceCameraPage page) {
		this.page = page;
	}

	@Override
	public void onMediaScannerConnected() {
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		if (page.mediaScanner != null) page.mediaScanner.disconnect();
	}
}

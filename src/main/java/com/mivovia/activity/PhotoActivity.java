/*
 * Gets an image from the camera or, with the "pick" extra, from a content picker, sends it to
 * CropActivity at a 1:1 aspect, and returns the cropped file path; with "upload_avatar" it uploads
 * that file first. onActivityResult moves through the steps by request code, and any step that
 * ends without a result finishes with RESULT_CANCELED.
 */
package com.mivovia.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dalranix.core.crop.CropActivity;
import com.mivovia.R;
import com.mivovia.factory.AppFactory;
import com.mivovia.net.NetAccess;
import com.mivovia.net.NetResult;

/**
 * Camera (default) or gallery ("pick"), then a 1:1 crop, then with "upload_avatar" the avatar
 * upload. Returns "path" and, after an upload, "avatar_url".
 */
public class PhotoActivity extends TnActivity {
	private static final int REQUEST_PHOTO = 1;
	private static final int REQUEST_CROP = 2;
	private boolean pick;
	private Uri captureUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pick = getIntent().getBooleanExtra("pick", false);
		// A recreated activity only restores the camera URI and waits for the pending result
		// instead of starting a second request.
		if (savedInstanceState != null) {
			captureUri = savedInstanceState.getParcelable("capture_uri");
		} else {
			Intent intent;
			if (pick) {
				intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
			} else {
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// An empty MediaStore row gives the camera a URI to write the full image to; it is
				// kept in captureUri and saved across recreation because the camera result does
				// not carry it.
				captureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
				intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
			}
			startActivityForResult(intent, REQUEST_PHOTO);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("capture_uri", captureUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {
			Intent crop = new Intent(this, CropActivity.class);
			// The picker returns its URI in data, while the camera wrote to captureUri.
			crop.setData(pick ? data.getData() : captureUri);
			crop.putExtra("title", getString(R.string.photo_crop_title));
			crop.putExtra("aspectX", 1);
			crop.putExtra("aspectY", 1);
			startActivityForResult(crop, REQUEST_CROP);
		} else if (requestCode == REQUEST_CROP && data != null && data.getStringExtra("path") != null) {
			final Intent result = new Intent();
			final String path = data.getStringExtra("path");
			result.putExtra("path", path);
			if (!getIntent().getBooleanExtra("upload_avatar", false)) {
				setResult(RESULT_OK, result);
				finish();
				return;
			}
			showProgressDialog(getString(R.string.photo_uploading));
			new AsyncTask<Void, Void, NetResult<String>>() {
				protected NetResult<String> doInBackground(Void... params) {
					return NetAccess.uploadAvatar(AppFactory.getSession(), path);
				}

				protected void onPostExecute(NetResult<String> upload) {
					closeProgressDialog();
					// A failed upload still returns RESULT_OK with the path, just without
					// "avatar_url".
					if (upload.isSuccess()) {
						result.putExtra("avatar_url", upload.getResult());
					}
					setResult(RESULT_OK, result);
					finish();
				}
			}.execute();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}

/*
 * Lets the user pick a region of an image and returns it as a saved JPEG. onCreate loads a bitmap
 * from the launching intent, caps its longer side at 1800 px and shows it in a CropImageView,
 * while onResume sizes the frame views from the aspectX/aspectY extras. Buttons grow or shrink the
 * view's layout size, rotate the bitmap, crop it by mapping the frame's on-screen position back
 * into bitmap pixels, or finish. The done button accepts only after a successful crop, tracked by
 * isCrop; cancel and a failed load both return RESULT_OK with no "path" extra.
 */
package com.dalranix.core.crop;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovia.R;
import com.dalranix.core.ExActivity;
import com.dalranix.core.utils.ImageUtils;
import com.dalranix.core.utils.ViewUtils;

import java.io.File;
import java.io.InputStream;

public class CropActivity extends ExActivity {
	private Bitmap bitmap;
	private CropImageView image_view;
	/**
	 * Set only after crop() returns without throwing; until then the done button shows an alert
	 * instead of saving.
	 */
	private boolean isCrop = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mjkf_crop_ui);

		getBitmapFromIntent();

		image_view = findViewById(R.id.crop_image_view);
		image_view.setImageDrawable(new BitmapDrawable(bitmap));
		// 当尺寸变化的时候重新设置图片的大小以达到适应窗口的大小
		image_view.setOnSizeChangedListener(new CropImageView.OnSizeChangedListener() {
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				// Fires on each size change, including the first layout; shrinking by 5 first
				// applies bigOrSmall's fit-to-320x400dip starting size, then makes it slightly
				// smaller.
				bigOrSmall(false, 5);
			}
		});

		findViewById(R.id.crop_crop_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							crop();
							// Reached only if crop() did not throw, for example when the frame
							// extends past the bitmap and createBitmap rejects the rectangle.
							isCrop = true;
						} catch (Exception e) {
							Toast.makeText(CropActivity.this,
									"裁剪错误，请确定图像都移到裁剪区域内。",
									Toast.LENGTH_LONG).show();
						}
					}
				});

		findViewById(R.id.crop_done).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if (!isCrop) {
								alert("请先裁剪图像。");
							} else {
								// After crop() the drawable holds the cropped bitmap, so that is
								// what gets saved.
								onFinish(((BitmapDrawable) image_view
										.getDrawable()).getBitmap());
							}
						} catch (Exception e) {
							Toast.makeText(CropActivity.this,
									"裁剪错误，请确定图像都移到裁剪区域内。",
									Toast.LENGTH_LONG).show();
						}
					}
				});
		findViewById(R.id.crop_cancel_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						onFinish(null);
					}
				});
		findViewById(R.id.crop_big_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						bigOrSmall(true, 50);
					}
				});
		findViewById(R.id.crop_small_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						bigOrSmall(false, 50);
					}
				});
		findViewById(R.id.crop_rotate_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						BitmapDrawable bd = (BitmapDrawable) image_view
								.getDrawable();
						Bitmap bitmap = bd.getBitmap();
						Matrix m = new Matrix();
						m.setRotate(90, (float) bitmap.getWidth() / 2,
								(float) bitmap.getHeight() / 2);// 90度
						// The rotation matrix makes createBitmap return a new bitmap with width
						// and height swapped; the old one is recycled at once, so it must not be
						// drawn afterwards.
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(), m, true);
						bitmap.recycle();

						image_view.setImageDrawable(new BitmapDrawable(
								newBitmap));
					}
				});
		// 实现拖动的监听器
		image_view.setOnTouchListener(new CropImageOnTouchListener(image_view));
	}

	private void getBitmapFromIntent() {
		// Sources are tried in order: resource id, then the "path" extra, then the intent's data
		// URI. Each decode failure is swallowed so the next source still gets a chance.
		int bitmapResId = getIntent().getIntExtra("bitmapResId", 0);
		if (bitmapResId > 0) {
			try {
				// Decoded afresh: the resources' cached drawable shares its bitmap, which this
				// activity recycles after a rotate, a crop or on destroy.
				bitmap = BitmapFactory.decodeResource(getResources(), bitmapResId);
			} catch (Exception e) {
			}
		}

		if (bitmap == null) {
			try {
				String path = getIntent().getStringExtra("path");
				bitmap = BitmapFactory.decodeFile(path);
			} catch (Exception e) {
			}
		}

		if (bitmap == null) {
			final Uri uri = getIntent().getData();
			if (uri != null) {
				ContentResolver cr = getContentResolver();
				try (InputStream inputStream = cr.openInputStream(Uri
						.parse(uri.toString()))) {
					bitmap = BitmapFactory.decodeStream(inputStream);
				} catch (Exception e) {
				}
			}
		}
		// With no source decoded, the activity finishes at once with an empty result.
		if (bitmap == null) {
			Toast.makeText(this, "传入要裁剪的图像源错误，或者没有传入。", Toast.LENGTH_LONG).show();
			onFinish(null);

		} else if (bitmap.getWidth() > 1800 || bitmap.getHeight() > 1800) {
			// The longer side is scaled to exactly 1800 and the other kept in proportion; e.g.
			// 3600x2400 gets scale 0.5 and becomes 1800x1200.
			float scale;
			if (bitmap.getWidth() > bitmap.getHeight()) {
				scale = 1800f / bitmap.getWidth();
			} else {
				scale = 1800f / bitmap.getHeight();
			}
			Matrix m = new Matrix();
			m.setScale(scale, scale);
			Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), m, true);
			bitmap.recycle();
			bitmap = newBitmap;
		}
	}

	private void onFinish(final Bitmap bitmap) {
		Intent intent = new Intent();
		// Null means cancel or failure: the intent carries no "path" extra, yet the result code is
		// still RESULT_OK, so callers must check for the extra.
		if (bitmap != null) {
			String path = getOutputCropFile().getAbsolutePath();
			ImageUtils.saveToFile(path, bitmap, 100, Bitmap.CompressFormat.JPEG);
			intent.putExtra("path", path);
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Every crop writes the same fixed file name, so a later result overwrites the earlier one;
	 * mkdirs creates the directory if it is missing.
	 */
	private static File getOutputCropFile() {
		new File("/sdcard/.tonight/temp/").mkdirs();
		return new File("/sdcard/.tonight/temp/crop_image_output.jpg");
	}

	@Override
	protected void onResume() {
		super.onResume();
		String title = getIntent().getStringExtra("title");
		TextView tv = findViewById(R.id.crop_top_center_text);
		tv.setText(title);

		int _300dip = (int) ViewUtils.ConvertDimension(getResources(),
				"300dip");
		int _380dip = (int) ViewUtils.ConvertDimension(getResources(),
				"380dip");
		// The frame is 300dip wide with its height following aspectY/aspectX; above 380dip the
		// height is capped and the width recomputed. E.g. aspect 1:2 gives 600dip, so height
		// becomes 380dip and width 190dip.
		int aspectX = getIntent().getIntExtra("aspectX", 1);
		int aspectY = getIntent().getIntExtra("aspectY", 1);
		int width = _300dip;
		int height = (int) (_300dip * ((float) aspectY / aspectX));
		if (height > _380dip) {
			height = _380dip;
			width = (int) (_380dip * ((float) aspectX / aspectY));
		}

		final View w_crop_view = findViewById(R.id.crop_view);
		ViewGroup.LayoutParams w_crop_view_lp = w_crop_view.getLayoutParams();
		// crop() reads the frame's position and size from these views, so both layout params must
		// be set before a crop.
		w_crop_view_lp.height = ViewGroup.LayoutParams.FILL_PARENT;
		w_crop_view_lp.width = width;
		w_crop_view.setLayoutParams(w_crop_view_lp);

		final View h_crop_view = findViewById(R.id.crop_view_h);
		ViewGroup.LayoutParams h_crop_view_lp = h_crop_view.getLayoutParams();
		h_crop_view_lp.height = height;
		h_crop_view_lp.width = ViewGroup.LayoutParams.FILL_PARENT;
		h_crop_view.setLayoutParams(h_crop_view_lp);
	}

	// ---------放大缩小图片---------
	private void bigOrSmall(boolean isBig, int unit) {
		image_view = findViewById(R.id.crop_image_view);
		ViewGroup.LayoutParams lp = image_view.getLayoutParams();
		int sourceWidth = lp.width;
		int sourceHeight = lp.height;
		// A non-positive lp.width means the view still uses a WRAP_CONTENT or FILL_PARENT size, so
		// the start size comes from the drawable, fitted inside 320x400dip. E.g. at density 1,
		// 640x400 gets min(0.5, 1.0) = 0.5 and starts as 320x200.
		if (sourceWidth <= 0) {
			final float _1dip = ViewUtils.ConvertDimension(getResources(),
					"1dip");
			sourceWidth = image_view.getDrawable().getIntrinsicWidth();
			sourceHeight = image_view.getDrawable().getIntrinsicHeight();
			float _320dip = _1dip * 320;
			float _400dip = _1dip * 400;
			if (sourceWidth > _320dip || sourceHeight > _400dip) {
				float scale = Math.min(_320dip / sourceWidth, _400dip / sourceHeight);
				sourceWidth *= scale;
				sourceHeight *= scale;
			}
		}
		if (!isBig) {
			// Turns unit into -unit, so shrinking subtracts.
			unit -= unit * 2;
		}
		// Height changes by unit times height/width to keep the aspect: 320x200 grown by 50 gives
		// 370 wide and 200 + 50 * 0.625 = 231.25, truncated to 231.
		float scale = (float) sourceHeight / sourceWidth;
		lp.width = sourceWidth + unit;
		lp.height = (int) (sourceHeight + unit * scale);
		image_view.setLayoutParams(lp);
	}

	// 裁剪
	private void crop() {
		image_view = findViewById(R.id.crop_image_view);
		final BitmapDrawable bd = (BitmapDrawable) image_view.getDrawable();
		final Bitmap source = bd.getBitmap();
		final int sourceWidth = source.getWidth();
		final int sourceHeight = source.getHeight();
		final View cropView = findViewById(R.id.crop_view);
		int newWidth;
		int newHeight;
		ViewGroup.LayoutParams lp = image_view.getLayoutParams();
		if (lp.width > 0) {
			newWidth = lp.width;
		} else {
			newWidth = image_view.getDrawable().getIntrinsicWidth();
		}
		if (lp.height > 0) {
			newHeight = lp.height;
		} else {
			newHeight = image_view.getDrawable().getIntrinsicHeight();
		}
		// These ratios map view pixels to bitmap pixels, since the view may have been resized; an
		// 1800 px bitmap shown 360 px wide gives 5 bitmap pixels per view pixel.
		final float scaleWidth = (float) sourceWidth / newWidth;
		final float scaleHeight = (float) sourceHeight / newHeight;
		final int _2dip = (int) ViewUtils.ConvertDimension(getResources(),
				"2dip");
		final int cropX;
		final int cropY;
		final int cropWidth;
		final int cropHeight;

		final int imageViewLeft = image_view.getLeft();
		final int cropViewLeft = cropView.getLeft();
		// The frame's offset from the image, inset by the 2dip border, is converted to bitmap
		// pixels; the vertical offset is measured from the frame's parent top.
		cropX = (int) ((cropViewLeft + _2dip - imageViewLeft) * scaleWidth) + 3;

		final int imageViewTop = image_view.getTop();
		final int cropViewTop = ((View) cropView.getParent()).getTop();
		cropY = (int) ((cropViewTop + _2dip - imageViewTop) * scaleHeight) - 2;

		cropWidth = (int) ((cropView.getWidth() - _2dip * 2) * scaleWidth);
		cropHeight = (int) ((cropView.getHeight() - _2dip * 2) * scaleHeight);

		_crop(source, cropX, cropY, cropWidth, cropHeight);

		// The view now shows the cropped bitmap, so the source is no longer displayed when it is
		// recycled.
		source.recycle();
	}

	private void _crop(final Bitmap source, final int cropX, final int cropY,
			final int cropWidth, final int cropHeight) {
		// Throws IllegalArgumentException if the rectangle leaves the bitmap or has no positive
		// size; the click handler turns that into a toast.
		final Bitmap cropResult = Bitmap.createBitmap(source, cropX, cropY,
				cropWidth, cropHeight);
		ViewGroup.LayoutParams lp = image_view.getLayoutParams();
		image_view.setImageDrawable(new BitmapDrawable(cropResult));
		// Resetting to WRAP_CONTENT shows the result at its natural size and makes the next
		// bigOrSmall or crop fall back to the drawable's intrinsic size.
		lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		image_view.setLayoutParams(lp);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The drawable is detached before recycling so the view never draws a recycled bitmap.
		Bitmap bitmap = ((BitmapDrawable) image_view.getDrawable()).getBitmap();
		if (bitmap != null && !bitmap.isRecycled()) {
			image_view.setImageDrawable(null);
			bitmap.recycle();
		}
	}
}

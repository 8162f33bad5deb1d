/*
 * Moves a CropImageView under the user's finger by laying it out again directly. ACTION_DOWN
 * enters DRAG and records the raw touch point and the finger's offset inside the view. Each
 * ACTION_MOVE in DRAG places the view at the stored raw point minus that offset and then stores
 * the new raw point, so the view trails one event behind the finger. A second finger more than 10
 * px away switches to ZOOM, and lifting any finger returns to NONE.
 */
package com.dalranix.core.crop;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class CropImageOnTouchListener implements View.OnTouchListener {
	// 记录图片要进行的放大缩小操作
	static final int NONE = 0;
	// 拖动
	static final int DRAG = 1;
	// 缩放
	static final int ZOOM = 2;
	// 放大
	static final int BIGGER = 3;
	// 缩小
	static final int SMALLER = 4;

	/**
	 * Current gesture; only DRAG makes ACTION_MOVE change the layout.
	 */
	private int mode = NONE;

	// 手指第一次触屏的时候坐标
	private int stop_x = 0;
	private int stop_y = 0;
	private CropImageView iv;
	// 两指间的距离
	private float beforeLenght;
	private float afterLenght;

	// 缩放数值
	private float scale = 0.04f;
	private int screenW;
	private int screenH;
	private int start_y;
	private int start_x;

	public CropImageOnTouchListener(CropImageView iv) {
		super();
		this.iv = iv;
		this.iv.setPadding(0, 0, 0, 0);
		DisplayMetrics dm = iv.getResources().getDisplayMetrics();
		screenW = dm.widthPixels;
		screenH = dm.heightPixels - 50;
	}

	/** 触碰两点间的距离 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// Needs at least two pointers; points (0,0) and (30,40) give 50.
		return (float) Math.sqrt(x * x + y * y);
	}

	/** 每次缩放的大小 */
	private void setScale(float ratio, int direction) {
		// Each edge moves by ratio times the size. Width 200 with ratio 0.04 moves each side 8px,
		// giving 216.
		if (direction == BIGGER) {
			this.iv.setFrame(this.iv.getLeft()
					- (int) (this.iv.getWidth() * ratio), this.iv.getTop()
					- (int) (this.iv.getHeight() * ratio), this.iv.getRight()
					+ (int) (this.iv.getWidth() * ratio), this.iv.getBottom()
					+ (int) (this.iv.getHeight() * ratio));
		} else if (direction == SMALLER) {
			this.iv.setFrame(this.iv.getLeft()
					+ (int) (this.iv.getWidth() * ratio), this.iv.getTop()
					+ (int) (this.iv.getHeight() * ratio), this.iv.getRight()
					- (int) (this.iv.getWidth() * ratio), this.iv.getBottom()
					- (int) (this.iv.getHeight() * ratio));
		}
	}

	/** 设置iv照片缩放后的位置 */
	private void setPosition(int left, int top, int right, int bottom) {
		this.iv.layout(left, top, right, bottom);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		/** 通过与运算保留最后八位 MotionEvent.ACTION_MASK = 255 */
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 手指压下屏幕
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			// 计算手指按下的坐标
			stop_x = (int) event.getRawX();
			stop_y = (int) event.getRawY();
			start_x = (int) event.getX();
			// start_x is the finger's offset inside the view and start_y is raw y minus the view's
			// top, so placing the view at raw minus offset keeps the grabbed point under the
			// finger.
			start_y = stop_y - iv.getTop();
			if (event.getPointerCount() == 2)
				beforeLenght = spacing(event);

			break;
		case MotionEvent.ACTION_UP:
			mode = NONE;
			break;
			// 当触屏的时候两个手指都按在屏幕上 计算两个手指间的距离
		case MotionEvent.ACTION_POINTER_DOWN:
			float lenght = spacing(event);
			// 两个手指间的距离大于10个像素
			if (lenght > 10) {
				mode = ZOOM;
				beforeLenght = spacing(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// 根据不同的模式，进行不同的操作
			// 图片拖动事件
			if (mode == DRAG) {
				// The move applies only while the view's left and top stay within 88 and 85 px of
				// the previous target; otherwise the event is ignored and stop_x/stop_y keep their
				// values.
				if ((Math.abs(stop_x - start_x - iv.getLeft()) < 88)
						&& (Math.abs(stop_y - start_y - iv.getTop()) < 85)) {
					// 移动图片
					this.setPosition(stop_x - start_x, stop_y - start_y, stop_x
							+ iv.getWidth() - start_x, stop_y - start_y
							+ iv.getHeight());
					// 记录移动后的位置
					stop_x = (int) event.getRawX();
					stop_y = (int) event.getRawY();
				}
			}
			// 图片放大和缩小事件
			else if (mode == ZOOM) {
			}
			break;
		default:
			break;
		}
		// Consuming every event keeps the rest of the gesture coming to this listener.
		return true;

	}

}

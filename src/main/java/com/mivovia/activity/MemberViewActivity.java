/*
 * Shows one member's profile, passed in as the serialized "contact" extra, with a main photo, a
 * text summary and buttons to chat or wink, add to favorites and block. onCreate wires the views,
 * starts a background thread that refreshes the contact over the network, and posts the result to
 * uiHandler, which fills the page through afterGetContact. In parallel, getAllPhotos either fills
 * the flipper with the member's photos or loads one profile image, and afterGetImage then places
 * that image in the main view. Touching the main image switches between the info page and a
 * fullscreen gallery, tracked by showInfo, and the back key returns from the gallery. The
 * favorite, block and wink requests share the isBusy flag, so only one of them runs at a time,
 * while block and blocked decide whether chat and favorites are refused.
 */
package com.mivovia.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovia.R;
import com.mivovia.domain.Account;
import com.mivovia.domain.Contact;
import com.mivovia.domain.Photo;
import com.mivovia.domain.Profile;
import com.mivovia.factory.AppFactory;
import com.mivovia.factory.ContactDao;
import com.mivovia.factory.Permission;
import com.mivovia.net.NetAccess;
import com.mivovia.net.NetResult;
import com.mivovia.service.TaonanAction;
import com.mivovia.system.Config;
import com.mivovia.ui.ActivityGlobal;
import com.mivovia.ui.TopBarView;
import com.mivovia.utils.FaceUtil;
import com.mivovia.utils.ImageCacheUtil;
import com.mivovia.utils.ImageLoader;
import com.mivovia.utils.RecordLocationUtil;
import com.mivovia.utils.TaonanUtil;
import com.mobclick.android.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * 会员详情view,支持浏览左右滑动图片等功能。
 * 
 */
public class MemberViewActivity extends TnActivity implements GestureDetector.OnGestureListener {
	/**
	 * Message codes the loader thread in onCreate sends to uiHandler, one for a successful member
	 * fetch and one for a failed fetch.
	 */
	private static final int WHAT_FOR_GET_CONTACT = 2;
	private static final int WHAT_FOR_GET_CONTACT_FAIL = 3;
	
	ProgressBar progress;
	RelativeLayout bottomLayout;
	TextView memberViewInfo;
	TextView memberViewMiniBlog;
	TextView memberViewAbout;
	TextView chatButton;
	TextView messageIcon;
	TextView collectionButton;
	TextView blockButton;
	TextView baseForTeach;
	ImageView remindForWinkClose;
	ImageView remindForCollectClose;
	ImageView remindForBlockClose;
	View member_view_arrow_left;
	View member_view_arrow_right;
	View body;
	ImageView imageView;
	/**
	 * Default backgrounds kept as fields so afterGetImage can recognise them and never recycle
	 * their bitmaps.
	 */
	private BitmapDrawable man_bg,women_bg;
	private GestureDetector detector;
	View leftAndRight;
	/**
	 * Flipper that holds one ImageView per photo; getAllPhotos fills it, and the arrows and flings
	 * page through it while the gallery is shown.
	 */
	MemberViewFlipper original;
	View member_view_images_container;
	/**
	 * Read from the intent in onCreate and used by every listener, so the "contact" extra must be
	 * present; the loader thread passes it to getMemberInfo and may overwrite its property with
	 * the stored copy.
	 */
	private Contact contact;
	
	/**是否显示会员资料*/
	private boolean showInfo = true;
	/**是否操作中*/
	private boolean isBusy = false;
	/**是否已将对方拉入黑名单*/
	private boolean block = false;
	/**是否被对方拉入黑名单*/
	private boolean blocked = false;

	
	/**
	 * Receives images from ImageCacheUtil; the soft reference may already be cleared, and
	 * afterGetImage ignores the null drawable that results.
	 */
	private ImageCacheUtil.CallBack get_image_callback = new ImageCacheUtil.CallBack() {
		@Override
		public void success(String url, SoftReference<Drawable> srd) {
			afterGetImage(url, srd.get());
		}
	};
	
	/**
	 * Loads each flipper page from a file path; it sets the drawable only while the page is on
	 * screen, but it always stores the path in the tag.
	 */
	public ImageLoader.Callback imageView_callback = new ImageLoader.Callback() {
		@Override
		public void onLoad(String filepath,Object data) {
			ImageView imageView = (ImageView) data;
			if(imageView.isShown())
				imageView.setImageDrawable(Drawable.createFromPath(filepath));
			imageView.setTag(filepath);
		}
	};

	/**导航左右图标的监听*/
	private View.OnClickListener memberViewArrowClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			// true means the left arrow. The left arrow calls showPrevious with the push_right
			// animations, and the right arrow calls showNext, as the swipes do.
			boolean direction = true;//向左
			if (viewId == R.id.member_view_arrow_right) {//右
				direction = false;
			}
			// Arrows act only after getAllPhotos has created the flipper and while the gallery
			// container is visible, so clicks on the info page do nothing.
			if (original != null && member_view_images_container.getVisibility()==View.VISIBLE) {
				if(direction){
					original.setInAnimation(AnimationUtils.loadAnimation(MemberViewActivity.this, R.anim.push_right_in));
					original.setOutAnimation(AnimationUtils.loadAnimation(MemberViewActivity.this, R.anim.push_right_out));
					original.showPrevious();
				}else{
					original.setInAnimation(AnimationUtils.loadAnimation(MemberViewActivity.this, R.anim.push_left_in));
					original.setOutAnimation(AnimationUtils.loadAnimation(MemberViewActivity.this, R.anim.push_left_out));
					original.showNext();
				}

			}
		}
	};
	
	/**关闭按钮监听*/
	private View.OnClickListener remindCloseBtnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Each close button hides only its own reminder panel; dealForRemind hides all three
			// after the first visit.
			switch (view.getId()) {
			case R.id.remind_for_wink_close:
				findViewById(R.id.remind_for_wink).setVisibility(View.GONE);
				break;
			case R.id.remind_for_collect_close:
				findViewById(R.id.remind_for_collect).setVisibility(View.GONE);
				break;
			case R.id.remind_for_block_close:
				findViewById(R.id.remind_for_block).setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	
	/**发消息或者是打招呼*/
	private View.OnClickListener chatButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Requires a logged-in session. When allowChat refuses, a block in either direction
			// only shows a toast, and otherwise a wink is sent in place of opening the chat.
			Account self = AppFactory.getSession();
			MobclickAgent.onEvent(getTnActivity(), "tn_member_profile", "聊天");
			if(self.isLogined()){
				if (!TaonanUtil.allowChat(self, contact)) {
					if(block || blocked)
						Toast.makeText(MemberViewActivity.this, block?R.string.can_not_wink_for_block:R.string.can_not_wink_for_blocked, Toast.LENGTH_SHORT).show();
					else
						winkSomebody();
				} else {
					// The unread badge is cleared when the conversation is opened; afterGetContact
					// shows it again the next time the page loads.
					messageIcon.setVisibility(View.GONE);
					Intent intent = new Intent();
					intent.setClass(MemberViewActivity.this, ChatActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("contact", contact);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}else{
				Toast.makeText(MemberViewActivity.this, "你可能还没有注册，请先注册。", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**添加至收藏夹吧按钮*/
	private View.OnClickListener collectionButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			MobclickAgent.onEvent(getTnActivity(), "tn_member_profile", "收藏夹");
			// This copy is used only for the login check; the background task reads the session
			// again when it runs.
			Account self = AppFactory.getSession().copy();
			if(!self.isLogined())//登录
				Toast.makeText(MemberViewActivity.this, "你可能还没有注册，请先注册。", Toast.LENGTH_LONG).show();
			else if(block||blocked)
				Toast.makeText(MemberViewActivity.this, block?R.string.can_not_collection_for_block:R.string.can_not_collection_for_blocked, Toast.LENGTH_SHORT).show();
			else {
				// isBusy is shared with the block and wink requests, so a second tap during any
				// pending request gets the "not finished" toast.
				if(!isBusy){
				progress.setVisibility(View.VISIBLE);
				isBusy = true;
				new AsyncTask<Void, Void, NetResult<Boolean>>() {
					@Override
					protected NetResult<Boolean> doInBackground(Void... params) {
						Account self = AppFactory.getSession();
						// Sends 2 when the contact is already a favorite and 1 otherwise; a
						// successful reply then flips getFavorite, so a favorite becomes a
						// non-favorite.
						return NetAccess.setCollection(self, contact.getUsrId(),contact.getFavorite()?2:1);
					}
					@Override
					protected void onPostExecute(NetResult<Boolean> result) {
						progress.setVisibility(View.GONE);
						isBusy = false;
						// Only a non-null, successful result whose payload is true changes state;
						// a null or failed reply leaves the button as it was and shows
						// collection_failed.
						if(result!=null&&result.isSuccess()&&result.getResult()){
							contact.setFavorite(!contact.getFavorite());
							if(contact.getFavorite()){
								collectionButton.setText(R.string.collection_already);
								collectionButton.setCompoundDrawablesWithIntrinsicBounds(0, R.xml.member_view_uncollection_button_selector, 0, 0);
								Toast.makeText(MemberViewActivity.this, R.string.collection_ok, Toast.LENGTH_SHORT).show();
							}else{
								collectionButton.setText(R.string.collection_action);
								collectionButton.setCompoundDrawablesWithIntrinsicBounds(0, R.xml.member_view_collection_button_selector, 0, 0);
								Toast.makeText(MemberViewActivity.this, R.string.remove_collection_success, Toast.LENGTH_SHORT).show();
							}
							// Broadcasts the updated contact with action 5 so receivers of
							// ACTION_COLLECTION_UPDATE can refresh their own copies.
							Intent intent = new Intent(TaonanAction.ACTION_COLLECTION_UPDATE);
							intent.putExtra("action", 5);
							intent.putExtra("contact",contact);
							sendBroadcast(intent);
						}else{
							Toast.makeText(MemberViewActivity.this, R.string.collection_failed, Toast.LENGTH_SHORT).show();
						}
					}
				}.execute();
				}else{
					Toast.makeText(MemberViewActivity.this, R.string.last_request_not_finish, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**黑名单按钮*/
	private View.OnClickListener blockButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			MobclickAgent.onEvent(getTnActivity(), "tn_member_profile", "黑名单");
			Account self = AppFactory.getSession().copy();
			if(!self.isLogined())//登录
				Toast.makeText(MemberViewActivity.this, "你可能还没有注册，请先注册。", Toast.LENGTH_LONG).show();
			else{
				// The confirm text depends on the current block state, and the request runs only
				// inside do_something, so closing the alert through onCancel changes nothing.
				ActivityGlobal.alert(MemberViewActivity.this, getString(block?R.string.sure_to_unblock:R.string.sure_to_block) , true, new ActivityGlobal.AlertCallback() {

					@Override
					public void do_something() {
					if(!isBusy){
						progress.setVisibility(View.VISIBLE);
						isBusy = true;
						new AsyncTask<Void, Void, NetResult<Boolean>>() {
							@Override
							protected NetResult<Boolean> doInBackground(Void... params) {
								Account self = AppFactory.getSession();
								// Sends 2 when this user has already blocked the contact and 1
								// otherwise, matching the toggle of block on success.
								return NetAccess.setBlack(self, contact.getUsrId(),block?2:1);
							}
							@Override
							protected void onPostExecute(NetResult<Boolean> result) {
								progress.setVisibility(View.GONE);
								isBusy = false;
								if(result!=null&&result.isSuccess()&&result.getResult()){
									// Only block, this user's own blacklist entry, is toggled;
									// blocked, which records that the other member blocked this
									// user, keeps its value loaded in afterGetContact.
									block = !block;
									if(block){
										TaonanUtil.addUidToBlackList(contact.getUsrId());
										blockButton.setText(R.string.block_already);
										baseForTeach.setText(R.string.block_already);
										blockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.xml.member_view_unblock_button_selector, 0, 0);
										Toast.makeText(MemberViewActivity.this, R.string.block_ok, Toast.LENGTH_SHORT).show();
									}else{
										TaonanUtil.removeUidToBlackList(contact.getUsrId());
										blockButton.setText(R.string.block);
										baseForTeach.setText(R.string.block);
										blockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.xml.member_view_block_button_selector, 0, 0);
										Toast.makeText(MemberViewActivity.this, R.string.remove_block_success, Toast.LENGTH_SHORT).show();
									}
								}else{
									Toast.makeText(MemberViewActivity.this, R.string.block_fail, Toast.LENGTH_SHORT).show();
								}
							}
						}.execute();
						}else{
						Toast.makeText(MemberViewActivity.this, R.string.last_request_not_finish, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onCancel() {
							
					}
				});
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android refuses window features once the content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.memberview);
		// Each of the four entries sets the visibility of one top bar element.
		TopBarView.addTopBarLogic(this, topBarClickListener,new int[]{
				View.VISIBLE,
				View.GONE,
				View.GONE,
				View.VISIBLE
		});
		TopBarView.setCenterText(this, this.getString(R.string.show_info));
		TopBarView.setRightText(this, this.getString(R.string.detail_data));
		original = findViewById(R.id.album_original_show);
		member_view_images_container = findViewById(R.id.member_view_images_container);
		leftAndRight = findViewById(R.id.left_and_right);
		body = findViewById(R.id.member_view_body);
		// This activity is the gesture listener; onTouchEvent forwards raw touches to the
		// detector, which calls onFling.
		detector = new GestureDetector(this);
		imageView = findViewById(R.id.memberView);
		contact = (Contact) getIntent().getSerializableExtra("contact");
		women_bg = (BitmapDrawable)getResources().getDrawable(R.drawable.women_bg);
		man_bg = (BitmapDrawable)getResources().getDrawable(R.drawable.man_bg);
		// The male background is set first regardless of gender; afterGetImage later replaces the
		// foreground drawable.
		imageView.setBackgroundDrawable(man_bg);
		progress = findViewById(android.R.id.progress);
		bottomLayout = findViewById(R.id.memberViewBottomLayout);
		memberViewInfo = findViewById(R.id.memberViewInfo);
		memberViewMiniBlog = findViewById(R.id.memberViewMiniBlog);
		memberViewAbout = findViewById(R.id.memberViewAbout);
		chatButton = findViewById(R.id.memberViewChatButton);
		chatButton.setOnClickListener(chatButtonClickListener);
		messageIcon = findViewById(R.id.memberHasMessage);
		collectionButton = findViewById(R.id.memberViewCollectionButton);
		blockButton = findViewById(R.id.memberViewBlockButton);
		baseForTeach = findViewById(R.id.base_for_teach);
		remindForWinkClose = findViewById(R.id.remind_for_wink_close);
		remindForCollectClose = findViewById(R.id.remind_for_collect_close);
		remindForBlockClose = findViewById(R.id.remind_for_block_close);
		member_view_arrow_left = findViewById(R.id.member_view_arrow_left);
		member_view_arrow_right = findViewById(R.id.member_view_arrow_right);
		remindForWinkClose.setOnClickListener(remindCloseBtnClick);
		remindForCollectClose.setOnClickListener(remindCloseBtnClick);
		remindForBlockClose.setOnClickListener(remindCloseBtnClick);
		member_view_arrow_left.setOnClickListener(memberViewArrowClickListener);
		member_view_arrow_right.setOnClickListener(memberViewArrowClickListener);
		// Networking runs off the main thread, and the outcome goes back through uiHandler because
		// views may only be changed on the main thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Account self = AppFactory.getSession();
				NetResult<ArrayList<Contact>> netResult = NetAccess.getMemberInfo(self, Config.BIG_PHOTO_WIDTH, Config.BIG_PHOTO_HEIGHT, contact);
				// On success the locally stored copy, when found, supplies the property, so values
				// kept on this device outlive the refresh.
				if (netResult.isSuccess()) {
					Contact contact_from_db = ContactDao.get().findContactByUsrId(self.getId(), contact.getUsrId());
					if(contact_from_db!=null){
						contact.setProperty(contact_from_db.getProperty());
					}
					uiHandler.sendMessage(uiHandler.obtainMessage(WHAT_FOR_GET_CONTACT));
					// The visit is reported after the UI message is queued, still on the
					// background thread, so the page fills without waiting for it.
					NetAccess.visit(self, contact.getUsrId());
				} else {
					// On failure the error code becomes a readable message, which uiHandler shows
					// as a toast.
					String msg = NetResult.getErrString(getApplication(), netResult.getCode());
					uiHandler.sendMessage(uiHandler.obtainMessage(WHAT_FOR_GET_CONTACT_FAIL, msg));
				}
			}
		}).start();
		// Photo loading starts at once, in parallel with the member refresh, so it uses the
		// contact as received from the intent.
		getAllPhotos(AppFactory.getSession().isLogined());
	}
	
	/**
	 * A null drawable is ignored. Otherwise the new image replaces the old one, whose bitmap is
	 * recycled unless it is one of the two default backgrounds. The URL goes into the tag so
	 * onResume can reload the same image.
	 */
	private void afterGetImage(String url, Drawable drawable) {
		if (drawable != null) {
			progress.setVisibility(View.GONE);
			Drawable oldDrawable = imageView.getDrawable();
			imageView.setImageDrawable(drawable);
			if(oldDrawable instanceof BitmapDrawable){
				Bitmap oldBitmap = ((BitmapDrawable) oldDrawable).getBitmap();
				// 默认背景图不能回收
				if(oldDrawable==man_bg||oldDrawable==women_bg||oldBitmap.equals(man_bg.getBitmap())||oldBitmap.equals(women_bg.getBitmap())){
					
				}else{
					oldBitmap.recycle();
				}
			}
			imageView.setTag(url);
		}
	}
	
	/**
	 * A logged-in user gets the full photo list: an empty list shows the custom URL image, and a
	 * non-empty list puts the first photo in the main view and one flipper page per photo. A
	 * logged-out user gets only the main URL image, and a failed fetch shows nothing.
	 */
	private void getAllPhotos(boolean isLogined) {	
		if(isLogined){
			new AsyncTask<Void, Void, NetResult<ArrayList<Photo>>>() {

				@Override
				protected NetResult<ArrayList<Photo>> doInBackground(Void... params) {
					Account self = AppFactory.getSession();
					return NetAccess.getAllPhoto(self, contact.getUsrId(),0,0,
							Config.BIG_PHOTO_WIDTH, Config.BIG_PHOTO_HEIGHT, 1, 100);
				}
				@Override
				protected void onPostExecute(NetResult<ArrayList<Photo>> result) {
					if(result!=null&&result.isSuccess()){
						ArrayList<Photo> photos = result.getResult();
						if(photos.isEmpty()){
							ImageCacheUtil.load(contact.getProfile().getCustomurl(), get_image_callback);
							Toast.makeText(MemberViewActivity.this, getString(R.string.has_no_photos,photos.size()), Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(MemberViewActivity.this, getString(R.string.has_many_photos,photos.size()), Toast.LENGTH_LONG).show();
							ImageCacheUtil.load(photos.get(0).getOriginal(), get_image_callback);
							// Earlier pages are removed so a reload never duplicates them in the
							// flipper.
							original.removeAllViews();
							for (Photo item : photos) {
								original.addView(newImageView(item.getOriginal()));
							}
							// The touch listener is attached only when photos exist, so the
							// gallery can be opened only from this branch.
							imageView.setOnTouchListener(imageOnTouchListener);
						}
					}
					
				}
			}.execute();			
		}
		else{
			ImageCacheUtil.load(contact.getProfile().getMainurl(), get_image_callback);			
		}
	}

	/**
	 * Runs only for logged-in users who are not female. A stored count of 0 is saved as 1 and the
	 * tips stay visible. On later visits the count goes up, for example from 1 to 2, and all three
	 * tips are hidden.
	 */
	private void dealForRemind(){
		Account self = AppFactory.getSession();
		if(self.isLogined()&&!self.isFemale()){
			SharedPreferences sharedPreferences = AppFactory.getTNSharedPreferences();
			int remindFor = sharedPreferences.getInt("remind_for_new_user_member_view", 0);
			if(remindFor<=0){
				sharedPreferences.edit().putInt("remind_for_new_user_member_view",1).commit();
			}else
				sharedPreferences.edit().putInt("remind_for_new_user_member_view",remindFor+1).commit();
			if(remindFor>0){
				findViewById(R.id.remind_for_wink).setVisibility(View.GONE);
				findViewById(R.id.remind_for_collect).setVisibility(View.GONE);
				findViewById(R.id.remind_for_block).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Reloads the last main image URL saved in the tag by afterGetImage, when one exists.
	 */
	protected void onResume() {
		super.onResume();
		Object obj=imageView.getTag();
		if (null != obj && obj instanceof String) {
			String url = (String) obj;
			ImageCacheUtil.load(url, get_image_callback);
		}
	}
	
	/**
	 * The first touch opens the gallery: it warns when a network is found that is not Wi-Fi, goes
	 * fullscreen, and hides the body. Animations are cleared before setDisplayedChild so the
	 * current page appears without a transition. Returning false leaves the touch unconsumed.
	 */
	private View.OnTouchListener imageOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (showInfo) {
				NetworkInfo ni = ActivityGlobal.networkAvailable();
				if (ni != null && !ActivityGlobal.isWIFI(ni)) {
					Toast.makeText(MemberViewActivity.this, R.string.alert_message_when_original, Toast.LENGTH_LONG).show();
				}
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				original.setInAnimation(null);
				original.setOutAnimation(null);
				original.setDisplayedChild(original.getDisplayedChild());
				member_view_images_container.setVisibility(View.VISIBLE);
				leftAndRight.setVisibility(View.VISIBLE);
				body.setVisibility(View.GONE);
				showInfo = false;
				Toast.makeText(MemberViewActivity.this, R.string.zuoyouhuadong_tip, Toast.LENGTH_LONG).show();
			} else {
				showMemberInfo();
				showInfo = true;
			}
			return false;
		}
	};

	/**
	 * Uses the shared isBusy guard. A true result shows wink_ok, a null result a generic failure,
	 * and any other result the server's error text. Permission.check runs right after the task
	 * starts, without waiting for its reply.
	 */
	private void winkSomebody(){
		if(!isBusy){
		progress.setVisibility(View.VISIBLE);
		isBusy = true;
		new AsyncTask<Void, Void, NetResult<Boolean>>() {
			@Override
			protected NetResult<Boolean> doInBackground(Void... params) {
				Account self = AppFactory.getSession();
				return NetAccess.sendWink(self, contact.getUsrId());
			}
			@Override
			protected void onPostExecute(NetResult<Boolean> result) {
				progress.setVisibility(View.GONE);
				isBusy = false;
				if(result!=null&&result.isSuccess()&&result.getResult()){
					Toast.makeText(MemberViewActivity.this, R.string.wink_ok, Toast.LENGTH_SHORT).show();
				}else if(null == result){
					Toast.makeText(MemberViewActivity.this, R.string.wink_failed, Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(MemberViewActivity.this, NetResult.getErrString(getApplicationContext(), result.getCode()), Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
		Permission.check(MemberViewActivity.this, contact, false);
		}else{
			Toast.makeText(this, R.string.last_request_not_finish, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Built in a field initializer, so it is tied to the thread that creates the activity, and
	 * handleMessage runs there. The failure case expects a String in msg.obj.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_FOR_GET_CONTACT:
				afterGetContact();
				break;
			case WHAT_FOR_GET_CONTACT_FAIL:
				Toast.makeText(getApplication(), (String)msg.obj, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Fills the info text and sets the state of each button from the refreshed contact. This is
	 * also where block and blocked are loaded from preferences, which the chat and favorite
	 * listeners rely on.
	 */
	private void afterGetContact() {
		Contact c = this.contact;
		original.setContact(c);
		Profile p = c.getProfile();

		
		bottomLayout.setVisibility(View.VISIBLE);
		// The leading space is a placeholder, and for online members the status icon ImageSpan
		// replaces it, covering characters 0 to 1.
		SpannableStringBuilder header = new SpannableStringBuilder(" ");
		header.append(getString(c.isOnline() ? R.string.online:R.string.offline));
		// The distance line appears only when a current location is recorded.
		if(RecordLocationUtil.getCurrentLocation()!=null)
			header.append("\n").append(c.getKm());
		header.append("\n").append(String.valueOf(TaonanUtil.formatAgeWithBirthday(p.getBirthday()))).append("岁");
		header.append("\n")
				.append(String.valueOf(p.getHeight()))
				.append("cm");
		header.append("\n")
				.append(String.valueOf(p.getWeight()))
				.append("kg");
		// The trait value depends on gender: 1 gives "0", 2 gives "0.5", and any other value gives
		// "1".
		String role="1";
		if(p.getGender()==1){
			role="0";
		}
		else if(p.getGender()==2){
			role="0.5";
		}
		header.append("\n").append("个性特点：").append(role);
		header.append("\n").append(p.getOccupationName());
		header.append("\n").append(p.getState())
				.append(",").append(p.getCity());
		if(c.isOnline()){
			Drawable online = getResources().getDrawable(R.drawable.online);
			online.setBounds(0,0,online.getIntrinsicWidth(),online.getIntrinsicHeight());
			ImageSpan img = new ImageSpan(online,ImageSpan.ALIGN_BASELINE);
			header.setSpan(img,0,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		TopBarView.setCenterText(this, c.getNetname(), "ID:"+c.getUsrId());
		memberViewInfo.setText(header);
		memberViewInfo.setLineSpacing(3.4f, 1);
		memberViewMiniBlog.setText(FaceUtil.format(p.getMiniblog()));
		memberViewAbout.setText(FaceUtil.format(p.getAbout()));

		Account self = AppFactory.getSession();
		
		// When chat is not allowed the button reads as a wink, and its listener sends a wink in
		// place of opening the chat.
		if (!TaonanUtil.allowChat(self, c)) {
			chatButton.setVisibility(View.VISIBLE);
			chatButton.setText(R.string.wink);
		}
		if(c.getFavorite()){
			collectionButton.setText(R.string.collection_already);
			collectionButton.setCompoundDrawablesWithIntrinsicBounds(0, R.xml.member_view_uncollection_button_selector, 0, 0);
		}
		// Logged-out users see neither the favorite nor the block button, and their listeners are
		// attached only for logged-in users.
		if(!self.isLogined())
			collectionButton.setVisibility(View.GONE);
		else
			collectionButton.setOnClickListener(collectionButtonClickListener);
		// Each blacklist is kept in preferences as one string of comma-terminated ids and is
		// searched for "id,"; for example, "5,12," with id 12 matches "12,", so block becomes
		// true.
		SharedPreferences sp = AppFactory.getTNSharedPreferences();
		String blacks = sp.getString("tainyourblacklist", "");
		StringBuffer blacklistKey = new StringBuffer();
		blacklistKey.append(c.getUsrId()).append(',');
		if(blacks.contains(blacklistKey.toString())){
			block = true;
			blockButton.setText(R.string.block_already);
			blockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.xml.member_view_unblock_button_selector, 0, 0);
		}
		if(!self.isLogined())
			blockButton.setVisibility(View.GONE);
		else
			blockButton.setOnClickListener(blockButtonClickListener);
		blacks = sp.getString("youintablacklist","");
		if(blacks.contains(blacklistKey.toString())){
			blocked = true;
		}
		// The unread count is shown only when this user has not blocked the member and a total
		// exists.
		if(c.hasMsg()&&!block){
			if (null!=c.getTotalOfMsg()) {
				messageIcon.setVisibility(View.VISIBLE);
				messageIcon.setText(String.valueOf(c.getTotalOfMsg()));
			}
		}
		// This check has the final say over chat button visibility, overriding the VISIBLE set for
		// the wink case above.
		if(!TaonanUtil.allowInteraction(self, c)){
			chatButton.setVisibility(View.GONE);
		}else
			chatButton.setVisibility(View.VISIBLE);
		dealForRemind();
	}
	
	/**
	 * The page starts empty, and imageView_callback fills it once ImageLoader has the file.
	 */
	private View newImageView(String url) {
		ImageView image = new ImageView(this);
		ImageLoader.load(url, image, imageView_callback);
		return image;
	}
	
	/**
	 * Back from the gallery returns to the info page; back from the info page closes the activity,
	 * and all other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (!showInfo) {
				showMemberInfo();
			} else {
				finish();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Undoes what the image touch listener set up: hides the gallery and arrows, shows the body,
	 * and leaves fullscreen.
	 */
	private void showMemberInfo() {
		member_view_images_container.setVisibility(View.GONE);
		leftAndRight.setVisibility(View.GONE);
		body.setVisibility(View.VISIBLE);
		showInfo = true;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	/**
	 * Only touches that no view consumed reach this method and go on to the gesture detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		return detector.onTouchEvent(me);
	}

	/**
	 * Only onFling acts on gestures; these callbacks do nothing and return false.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * The threshold is on horizontal travel from start to end. For example, going from x=400 to
	 * x=200 gives 200, which is over 120, so the next page is shown; going from 200 to 400 gives
	 * -200 and shows the previous page. Travel between -120 and 120 is not handled.
	 */
	@Override
	public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2,
			float velocityX, float velocityY) {
		if (motionEvent1 != null && motionEvent2 != null) {
			float x = motionEvent1.getX() - motionEvent2.getX();
			if (x > 120) {
				original.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
				original.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
				MobclickAgent.onEvent(getTnActivity(), "tn_member_profile", "屏幕触摸Next");
				original.showNext();
				return true;
			} else if (x < -120) {
				original.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
				original.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
				MobclickAgent.onEvent(getTnActivity(), "tn_member_profile", "屏幕触摸Previous");
				original.showPrevious();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The right button opens the detailed profile for this member's id, and the left button closes
	 * the page.
	 */
	private TopBarView.TopBarButtonListener topBarClickListener = new TopBarView.TopBarButtonListener() {
		
		@Override
		public void onTopBarRightButtonClicked() {
			Intent detailProfile = new Intent();
			detailProfile.putExtra("userid", contact.getUsrId());
			MobclickAgent.onEvent(getTnActivity(), "tn_member_profile", "详细资料");
			detailProfile.setClass(MemberViewActivity.this,EditViewProfileActivity.class);
			startActivity(detailProfile);
		}
		
		@Override
		public void onTopBarLeftButtonClicked() {
			finish();
		}
		
	};
	/**
	 * The flipper's pages are released before the base class finishes the teardown.
	 */
	protected void onDestroy() {
		original.recycle();
		super.onDestroy();
	}
}

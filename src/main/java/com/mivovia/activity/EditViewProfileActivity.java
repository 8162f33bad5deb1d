/*
 * Shows a member's extended profile as rows of editable items, loads each section of it from the
 * network on background threads, and posts changed rows back to the server. onCreate reads the
 * target user id from the intent and compares it with the session account; when they match, every
 * row gets a click listener, and otherwise the rows are locked and the action area gets a single
 * login button. loadMoreInfo starts four threads whose results come back as messages to uiHander,
 * which calls the static fill methods that map server key/value data onto rows through the
 * OptionsUtil tables. A row click opens a dialog suited to that row, which writes display content
 * and values into the row. Saving finds the rows that report modified() by reflection, posts their
 * key/value pairs, and on success writes the profile into the session and the local store.
 */
package com.mivovia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.mivovia.R;
import com.mivovia.controls.ControlUtil;
import com.mivovia.controls.EditItem;
import com.mivovia.controls.EditItemInte;
import com.mivovia.controls.EditItemOneLineEx;
import com.mivovia.controls.TaonanAvatar;
import com.mivovia.dialogs.AddressPickerDialog;
import com.mivovia.dialogs.RangeSelectDialog;
import com.mivovia.dialogs.RichMutilineEditDialog;
import com.mivovia.domain.Account;
import com.mivovia.domain.Address;
import com.mivovia.domain.Contact;
import com.mivovia.domain.Profile;
import com.mivovia.factory.AppFactory;
import com.mivovia.factory.ContactDao;
import com.mivovia.factory.FilePinyinDao;
import com.mivovia.factory.ProfileDao;
import com.mivovia.net.NetAccess;
import com.mivovia.net.NetResult;
import com.mivovia.ui.ActivityGlobal;
import com.mivovia.ui.TopBarView;
import com.mivovia.utils.FaceUtil;
import com.mivovia.utils.ImageCacheUtil;
import com.mivovia.utils.Option;
import com.mivovia.utils.OptionsUtil;
import com.mivovia.utils.TagRunnable;
import com.mivovia.utils.TaonanUtil;
import com.mobclick.android.MobclickAgent;

import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class EditViewProfileActivity extends EditViewProfileAbActivity {
	/**
	 * Used both when starting the photo intent and in onActivityResult, so only results from that
	 * request update the avatar.
	 */
	public static final int REQUEST_CODE = 88;
	/**
	 * Id of the member whose profile is shown, read from the "userid" extra; it is 0 when the
	 * intent carries no such extra.
	 */
	private int usrid;
	/**
	 * Session snapshot taken once in onCreate; isMine and every network call in this class use it,
	 * while the session updates after a save or upload read AppFactory.getSession() again.
	 */
	private Account account;

	/**
	 * Section names passed to getProfileMore to choose which group of fields the server returns
	 * for the base, work-life and hobby rows.
	 */
	static final String SECTION_BASE = "base";
	static final String SECTION_LIFEWAY = "lifeway";
	static final String SECTION_HOBBIES = "hobbies";
	/**
	 * Comma-separated field names sent to getMatchInfo; the select-friend rows later look up their
	 * values in the returned map by their own keys.
	 */
	static final String SELECT_FIELDS = "match_age_min,match_age_max,match_height_min,match_height_max,match_weight_min,match_weight_max,match_r_state_id,match_r_city_id,match_education,match_education_above,match_occupation,match_income,match_income_above,match_marital,match_have_photo,match_have_children,match_want_children,match_smoker,match_drinker,match_have_house,match_have_car,match_about";
	/**
	 * Message codes sent to uiHander. Each load thread sends exactly one success or error code and
	 * each post sends 11 or 12. The error codes for contact, select, lifeway and hobbies reach the
	 * handler, but it only breaks on them.
	 */
	private final int WHAT_FOR_GET_CONTACT = 1;
	private final int WHAT_FOR_GET_CONTACT_ERROR = 2;
	private final int WHAT_FOR_GET_BASE = 3;
	private final int WHAT_FOR_GET_BASE_ERROR = 4;
	private final int WHAT_FOR_GET_SELECT = 5;
	private final int WHAT_FOR_GET_SELECT_ERROR = 6;
	private final int WHAT_FOR_GET_LIFEWAY = 7;
	private final int WHAT_FOR_GET_LIFEWAY_ERROR = 8;
	private final int WHAT_FOR_GET_HOBBIES = 9;
	private final int WHAT_FOR_GET_HOBBIES_ERROR = 10;
	private final int WHAT_FOR_SUCC_POST = 11;
	private final int WHAT_FOR_ERROR_POST = 12;
	private final int WHAT_FOR_UPD_AVATAR = 13;

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage runs on the UI thread; the worker threads therefore send messages here instead
	 * of touching the rows themselves.
	 */
	private Handler uiHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case WHAT_FOR_GET_CONTACT:
				break;
			case WHAT_FOR_GET_CONTACT_ERROR:
				break;
			// The base section is the only one that dismisses the loading dialog shown in
			// loadMoreInfo, so the other sections can still be filling rows after it closes.
			case WHAT_FOR_GET_BASE:
				closeLoading();
				// Unpacks the array built by the base thread: index 0 is the Contact and index 1
				// is the base field map, in that fixed order.
				Object[] objs = (Object[])msg.obj;
				Contact contact = (Contact)objs[0];
				@SuppressWarnings("unchecked")
				HashMap<String, String> baseDataMaps = (HashMap<String, String>)objs[1];
				// Base rows are filled before the contact rows (sex, id, miniblog, about,
				// nickname, avatar).
				whenGetBaseData(EditViewProfileActivity.this, baseDataMaps);
				whenGetContact(contact);
				break;
			case WHAT_FOR_GET_BASE_ERROR:
				// The error path also closes the progress dialog, so a failed base load does not
				// leave the loading spinner up.
				closeProcessDialog();
				Toast.makeText(getTnActivity(), getString(R.string.get_base_data_error), Toast.LENGTH_LONG).show();
				break;
			// obj is the raw field map from getMatchInfo.
			case WHAT_FOR_GET_SELECT:
				@SuppressWarnings("unchecked")
				HashMap<String, String> selectDatas = (HashMap<String, String>)msg.obj;
				whenGetSelectFriendData(EditViewProfileActivity.this, selectDatas);
				break;
			case WHAT_FOR_GET_SELECT_ERROR:
				break;
			case WHAT_FOR_GET_LIFEWAY:
				@SuppressWarnings("unchecked")
				HashMap<String, String> lifewayDatas = (HashMap<String, String>)msg.obj;
				whenGetLifewayData(EditViewProfileActivity.this, lifewayDatas);
				break;
			case WHAT_FOR_GET_LIFEWAY_ERROR:
				break;
			case WHAT_FOR_GET_HOBBIES:
				@SuppressWarnings("unchecked")
				HashMap<String, String> hobbiesDatas = (HashMap<String, String>)msg.obj;
				whenGetHobbiesData(EditViewProfileActivity.this, hobbiesDatas);
				break;
			case WHAT_FOR_GET_HOBBIES_ERROR:
				break;
			// obj is the same list of items that was posted, used to update the session and reset
			// the rows.
			case WHAT_FOR_SUCC_POST:
				whenSuccPostData(msg);
				break;
			case WHAT_FOR_ERROR_POST:
				whenFailuePostData(msg);
				break;
			// obj holds a NetResult<String> whose result is the new avatar URL, and the message
			// data carries "localPath".
			case WHAT_FOR_UPD_AVATAR:
				whenUploadAvater(msg);
				break;
			}
		}
	};

	/**
	 * The cancel button and the top-bar left button both go through doSave, which asks about
	 * unsaved changes before finishing.
	 */
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			doSave();
		}
	};
	/**
	 * Nothing is posted when no row reports a change; the user gets a toast instead. The View
	 * argument is ignored, so save() and the top bar can call this with null or a null button.
	 */
	private View.OnClickListener saveClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			final ArrayList<EditItemInte> modifyedItems = getModifiedItems();
			if(modifyedItems.size() > 0) {
				// An analytics event is recorded through MobclickAgent before the post starts.
				MobclickAgent.onEvent(getTnActivity(), "tn_edit_profile", "保存资料");
				postEditItems(modifyedItems);
			} else {
				Toast.makeText(getTnActivity(), R.string.you_modified_no_option, Toast.LENGTH_LONG).show();
			}
		}
	};

	private Button cancel, save;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		usrid = getIntent().getIntExtra("userid", 0);
		// Snapshot of the session used for the ownership check and for credentials on every
		// request.
		account = AppFactory.getSession().copy();
		// Only the owner's own profile gets click listeners and the save/cancel buttons.
		if(this.isMine()) {
			this.addListener();
		} else {
			// When viewing another member, every row is locked, and the QQ and contact rows are
			// hidden below.
			this.setReadOnly(true);
			edit_avatar.setClickable(false);
			this.edit_base_qq_number.setVisibility(View.GONE);
			this.edit_base_contact.setVisibility(View.GONE);
			// The bottom action area is emptied and replaced by one button that calls
			// TaonanUtil.loginToTaonan.
			LinearLayout linearLayout = findViewById(R.id.edit_view_action);
			linearLayout.removeAllViews();
			Button loginUrlButton = new Button(this);
			loginUrlButton.setText(R.string.edit_login_url);
			// Horizontal padding of 100dip and vertical padding of 5dip, converted to pixels by
			// ControlUtil.
			loginUrlButton.setPadding(ControlUtil.convertDimension("100dip"), ControlUtil.convertDimension("5dip"), ControlUtil.convertDimension("100dip"), ControlUtil.convertDimension("5dip"));
			loginUrlButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					TaonanUtil.loginToTaonan(EditViewProfileActivity.this);
				}
			});
			linearLayout.addView(loginUrlButton);
		}
		
		TopBarView.setLeftText(this, getString(R.string.back));
		TopBarView.setRightText(this, getString(R.string.save));
		// Visibility flags for the top-bar buttons: the owner gets the first two entries visible,
		// others only the first.
		int[] visiables = null;
		if(isMine()) {
			visiables = new int[] {View.VISIBLE, View.VISIBLE, View.GONE, View.GONE};
		} else {
			visiables = new int[] {View.VISIBLE, View.GONE, View.GONE, View.GONE};
		}
		// The top-bar buttons reuse the bottom-button listeners. For other members addListener
		// never runs, so save and cancel stay null, which the listeners tolerate because they
		// ignore their View.
		TopBarView.addTopBarLogic(this, new TopBarView.TopBarButtonListener() {
			public void onTopBarRightButtonClicked() {
				saveClickListener.onClick(save);
			}
			public void onTopBarLeftButtonClicked() {
				cancelClickListener.onClick(cancel);
			}
		}, visiables);
		// Loading starts only after the rows are set up, so the handler's fill methods can find
		// every row by id.
		this.loadMoreInfo();
	}

	/**
	 * Starts four independent threads, one each for base, select-friend, work-life and hobby data.
	 * Their results may arrive in any order, and each sends a single success or error message to
	 * uiHander.
	 */
	public void loadMoreInfo() {
		showLoading();
		new Thread(new Runnable() {
			public void run() {
				// The contact carries the target id and, once fetched, the profile that decides
				// whether the base load counts as successful.
				Contact contact = new Contact();
				contact.setUsrId(usrid);
				if(isMine()) {
					// For the owner the profile comes from getUsrInfo; if that call fails the
					// profile stays null and the base section reports an error even when
					// getProfileMore succeeds.
					NetResult<Profile> proResult = NetAccess.getUsrInfo(account, 120, 120, 90);
					if(proResult.isSuccess()) {
						contact.setProfile(proResult.getResult());
					}
				} else {
					// For other members the contact object itself is handed to getMemberInfo, and
					// the profile check below reads whatever it holds afterwards.
					NetAccess.getMemberInfo(account, 120, 120 , contact);
				}
				NetResult<HashMap<String , String>> baseDataResult = NetAccess.getProfileMore(usrid, null, SECTION_BASE);
				// Success needs both the base map and a profile; either one missing sends
				// WHAT_FOR_GET_BASE_ERROR.
				if(baseDataResult.isSuccess() && contact.getProfile() != null) {		
					if(uiHander != null) {
						if(contact.getProfile() != null) {
							// Overwrites the "marital" entry of the base map with the profile's
							// value, so that key reflects the profile rather than the section
							// data.
							baseDataResult.getResult().put("marital", String.valueOf(contact.getProfile().getMarital()));
						}
						// Packed in the order the WHAT_FOR_GET_BASE case unpacks it: contact
						// first, then the map.
						Object [] data = new Object[] {
								contact, baseDataResult.getResult()
						};
						uiHander.sendMessage(uiHander.obtainMessage(WHAT_FOR_GET_BASE, data));
					}
				} else {
					if(uiHander != null) {					
						uiHander.sendMessage(uiHander.obtainMessage(WHAT_FOR_GET_BASE_ERROR));
					}
				}	
			}
		}).start();
		
		new Thread(new Runnable() {
			public void run() {
				// The select-friend data is requested with the viewer's id and password for the
				// target usrid, restricted to SELECT_FIELDS.
				NetResult<HashMap<String, String>> selectResult = NetAccess.getMatchInfo(account.getUsrId(), account.getPassword(), SELECT_FIELDS, usrid);
				if(selectResult.isSuccess()) {			
					if(uiHander != null) {			
						uiHander.sendMessage(uiHander.obtainMessage(WHAT_FOR_GET_SELECT, selectResult.getResult()));
					}
				} else {
					if(uiHander != null) {						
						uiHander.sendMessage(uiHander.obtainMessage(WHAT_FOR_GET_SELECT_ERROR));
					}
				}	
			}
		}).start();
		
		new Thread(new Runnable() {
			public void run() {
				// Same pattern as the base section, without any profile check.
				NetResult<HashMap<String, String>> workLifeResult = NetAccess.getProfileMore(usrid, null, SECTION_LIFEWAY);
				if(workLifeResult.isSuccess()) {			
					if(uiHander != null) {			
						uiHander.sendMessage(uiHander.obtainMessage(WHAT_FOR_GET_LIFEWAY, workLifeResult.getResult()));
					}
				} else {
					if(uiHander != null) {							
						uiHander.sendMessage(uiHander.obtainMessage(WHAT_FOR_GET_LIFEWAY_ERROR));
					}
				}	
			}
		}).start();
		
		new Thread(new Runnable() {
			public void run() {
				// Hobby data follows the same success and error pattern as the work-life section.
				NetResult<HashMap<String, String>> hobbliesResult = NetAccess.getProfileMore(usrid, null, SECTION_HOBBIES);
				if(hobbliesResult.isSuccess()) {			
					if(uiHander != null) {		
						uiHander.sendMessage(uiHander.obtainMessage(WHAT_FOR_GET_HOBBIES, hobbliesResult.getResult()));
					}
				} else {
					if(uiHander != null) {						
						uiHander.sendMessage(uiHander.obtainMessage(WHAT_FOR_GET_HOBBIES_ERROR));
					}
				}	
			}
		}).start();
	}

	// Finds every EditItem exposed by a public getter, strips "(...)" hints from its label and locks it.
	@SuppressWarnings("unchecked")
	private void setReadOnly(boolean readOnly) {
		// getMethods also returns inherited public methods, so every public no-argument getter is
		// called. Getters that need arguments throw on invoke, and that exception is swallowed
		// below.
		Method[] methods = this.getClass().getMethods();
		for(Method method:methods) {
			String name = method.getName();
			if(name != null && name.startsWith("get")) {
				try {
					Object obj = method.invoke(this);
					if(null != obj && obj instanceof EditItemInte) {
						EditItemInte ei = (EditItemInte)obj;
						String label = ei.getLabel();
						if(label != null && !"".equals(label)) {
							// The non-greedy pattern removes each bracketed part separately:
							// "Income (monthly)" becomes "Income ", and "A (x) B (y)" becomes "A
							// B ".
							label = label.replaceAll("\\(.*?\\)", "");
							// A label made only of brackets, such as "(x)", would become blank, so
							// it is kept unchanged.
							if(!label.trim().equals("")) {
								ei.setLabel(label);
							}
						}
						// The read-only flag is applied to every row found, including rows whose
						// label was empty.
						ei.setReadOnly(readOnly);
					}
				} catch (Exception e) {
				}
			}
		}
	}
	/**
	 * Handles the avatar upload result. On success it stores the new URL in the session profile,
	 * persists it, and shows the local image file under that URL.
	 */
	private void whenUploadAvater(Message msg) {
		closeProcessDialog();
		NetResult<String> result = (NetResult<String>)msg.obj;
		if(result.isSuccess()) {
			Toast.makeText(getTnActivity(), R.string.upload_success, Toast.LENGTH_LONG).show();
			String url = result.getResult();
			Account account = AppFactory.getSession();		
			// The head URL is replaced and headState is set to -1 on the live session object, and
			// then persisted through ContactDao and saveSession.
			account.getProfile().setHeadurl(url);
			account.getProfile().setHeadState(-1);
			ContactDao.get().update(account.getProfile());
			AppFactory.saveSession(account);
			String localPath = msg.getData().getString("localPath");
			// Registers the local file path under the returned URL before loading it, so the load
			// below can be served from the cache entry.
			ImageCacheUtil.putToCache(result.getResult(), localPath);
			// The trailing edit_avatar argument comes back as tags[0], which is how the callback
			// knows which view to update.
			ImageCacheUtil.load(result.getResult(), new ImageCacheUtil.TagCallBack<TaonanAvatar>() {
				public void success(String url, SoftReference<Drawable> srd,TaonanAvatar... tags) {
					tags[0].setImageDrawable(srd.get());
				}
			}, edit_avatar);
		} else {
			Toast.makeText(getTnActivity(), NetResult.getErrString(getTnActivity(), result.getCode()), Toast.LENGTH_LONG).show();
		}
	}
	@SuppressWarnings("unchecked")
	private void whenSuccPostData(Message msg) {
		// Runs on the UI thread after a successful post.
		closeProcessDialog();
		ArrayList<EditItemInte> modifiedItems = (ArrayList<EditItemInte>)(msg.obj);
		// Updates the session and local store from the posted items, then calls makeDefault on
		// each; getModifiedItems depends on these same items' modified() state.
		updateSession(modifiedItems);
		for(EditItemInte modifiedItem:modifiedItems) {
			modifiedItem.makeDefault();	
		}
		Toast.makeText(getTnActivity(), getString(R.string.save_success), Toast.LENGTH_LONG).show();
	}
	/**
	 * Copies the posted values of a fixed set of rows into the local profile. Rows not listed here
	 * are sent to the server but not reflected in the session.
	 */
	private void updateSession(ArrayList<EditItemInte> modifiedItems) {
		// Works on the profile of a fresh session copy, which is then stored back into the current
		// session below.
		Profile profile = AppFactory.getSession().copy().getProfile();
		for(EditItemInte modifiedItem:modifiedItems) {
			switch(modifiedItem.getId()) {
				case R.id.edit_miniblog_item:
					profile.setMiniblog(modifiedItem.getValue().toString());
					break;
				case R.id.edit_about_item:
					profile.setAbout(modifiedItem.getValue().toString());
					break;
				case R.id.edit_base_nickname:
					// The nickname also sets its pinyin form, computed from the trimmed name, next
					// to the raw name.
					String netname = modifiedItem.getValue().toString();
					profile.setNetname(netname);
					String pinyin = FilePinyinDao.toPinyin(netname.trim());
					profile.setNetnamepy(pinyin);
					break;
				case R.id.edit_base_birthday:
					profile.setBirthday(modifiedItem.getValue().toString());
					break;
				case R.id.edit_base_height:	
					// String.valueOf is used because these values are Integer option ids set by
					// the selection dialogs, not text.
					profile.setHeight(intValue(String.valueOf(modifiedItem.getValue())));
					break;
				case R.id.edit_base_weight:
					profile.setWeight(intValue(String.valueOf(modifiedItem.getValue())));
					break;
				case R.id.edit_base_occupation:
					profile.setOccupation(intValue(modifiedItem.getValue().toString()));
					break;
				case R.id.edit_base_residence:
					// For an address row, value is the chosen address id (city) and value1 is its
					// parent id (state), as set by setAddressItem and showAddressPickerDialog.
					profile.setCityId(intValue(String.valueOf(modifiedItem.getValue())));
					profile.setStateId(intValue(String.valueOf(modifiedItem.getValue1())));
					break;
				case R.id.edit_base_contact:
					profile.setMobile(modifiedItem.getValue().toString());
					break;
			}
		}
		// The session is read again, given the updated profile, saved, and the same profile is
		// written through ProfileDao.
		Account account = AppFactory.getSession();
		account.setProfile(profile);
		AppFactory.saveSession(account);
		ProfileDao.get().update(profile);
	}
	/**
	 * obj is the Integer code that postEditItems took from the failed NetResult.
	 */
	private void whenFailuePostData(Message msg) {
		closeLoading();
		Integer errCode = (Integer)msg.obj;
		Toast.makeText(getTnActivity(), NetResult.getErrString(getTnActivity(), errCode.intValue()), Toast.LENGTH_LONG).show();
	}
	/**
	 * Reads the stored integer under the item's key and splits it into option ids with
	 * TaonanUtil.decompositionNumber. Those ids become both the display string and the Vector
	 * value.
	 */
	private static void setMultiSelectItemData(EditItemInte item, HashMap<String, String> data, Option[] options) {
		int val = intValue(data.get(item.getKey()));
		Vector<Integer> vals = TaonanUtil.decompositionNumber(val);
		item.setDefaultContent(getOptionsString(options, vals));
		item.setValue(vals);
	}
	/**
	 * Fills a range row from two map entries, key for the minimum and key2 for the maximum. If
	 * either id has no matching option, the row is left untouched.
	 */
	private static void setRangeItemData(EditItemInte item, HashMap<String, String> data, Option[] minOps, Option[] maxOps) {
		int minId = intValue(data.get(item.getKey()));
		int maxId = intValue(data.get(item.getKey2()));
		Option minOption = OptionsUtil.getOption(minOps, minId);
		Option maxOption = OptionsUtil.getOption(maxOps, maxId);
		if(minOption != null && maxOption != null) {
			// The content joins the two option texts with a bare hyphen: minimum text "20" and
			// maximum text "30" give "20-30", while the range dialog writes "20 - 30".
			item.setDefaultContent(minOption.text + "-" + maxOption.text);
			item.setValue(minOption.id);
			item.setValue1(maxOption.id);
		}	
	}
	/**
	 * An id with no matching option leaves the row untouched, so it keeps its earlier content.
	 */
	private static void setSingleSelectItemData(EditItemInte item, HashMap<String, String> maps,Option[] options) {
		int val = intValue(maps.get(item.getKey()));
		Option opt = OptionsUtil.getOption(options, val);
		if(opt != null) {
			item.setDefaultContent(opt.text);
			item.setValue(opt.id);
		}
	}
	
	/**
	 * Looks up the address stored under the item's key and its parent by parentId; the row shows
	 * "Parent > Address" and keeps both ids.
	 */
	public static void setAddressItem(EditItemInte item, HashMap<String, String> data) {
		Address address = AppFactory.getAppDao().getAddressByAddressId(intValue(data.get(item.getKey())));
		if(address != null) {
			Address parent = AppFactory.getAppDao().getAddressByAddressId(address.getParentId());
			item.setDefaultContent(parent.getName() + " > " + address.getName());
			// Value is the address's own id and value1 the parent's id, the same layout
			// updateSession reads for residence.
			item.setValue(address.getAddressId());
			item.setValue1(parent.getAddressId());
		}
	}
	
	/**
	 * Free-text rows keep the string as both display and value; a missing key leaves the row as it
	 * was.
	 */
	private static void setDefaultItemContent(EditItemInte item, HashMap<String, String> data) {
		String value = data.get(item.getKey());
		if(value != null) {
			item.setDefaultContent(value);
			item.setValue(value);
		}
	}
	/**
	 * Content shows the age computed from the birthday with a suffix added, while the value keeps
	 * the raw birthday string.
	 */
	private static void setBirthdayItemContent(EditItemInte item, HashMap<String, String> data) {
		String value = data.get(item.getKey());
		if(value != null) {
			item.setDefaultContent(TaonanUtil.formatAgeWithBirthday(value) + "岁");
			item.setValue(value);
		}
	}
	// The rows are found by id, so this screen and the my-profile panel (same layout, same keys) share the filling below.
	private static EditItemInte item(Activity rows, int id) {
		// A plain cast, so each id passed in must belong to a view that implements EditItemInte.
		return (EditItemInte) rows.findViewById(id);
	}
	/**
	 * Seven hobby rows, all multi-select, each paired with its own OptionsUtil table.
	 */
	static void whenGetHobbiesData(Activity rows, HashMap<String, String> dataMaps) {
		setMultiSelectItemData(item(rows, R.id.edit_interest_appetite_favorite_activities), dataMaps, OptionsUtil.favor_activities);
		setMultiSelectItemData(item(rows, R.id.edit_interest_appetite_favorite_sports), dataMaps, OptionsUtil.favor_sports);
		setMultiSelectItemData(item(rows, R.id.edit_interest_appetite_favorite_music), dataMaps, OptionsUtil.favor_music);
		setMultiSelectItemData(item(rows, R.id.edit_interest_appetite_favorite_films), dataMaps, OptionsUtil.favor_tv);
		setMultiSelectItemData(item(rows, R.id.edit_interest_appetite_favorite_food), dataMaps, OptionsUtil.favor_food);
		setMultiSelectItemData(item(rows, R.id.edit_interest_appetite_like_tourism), dataMaps, OptionsUtil.favor_place);
		setMultiSelectItemData(item(rows, R.id.edit_interest_appetite_favorite_entertainment), dataMaps, OptionsUtil.entertainment_place);		
	}

	/**
	 * Work-life rows: thirteen single-select rows followed by six multi-select ones.
	 */
	static void whenGetLifewayData(Activity rows, HashMap<String, String> dataMaps) {
		setSingleSelectItemData(item(rows, R.id.edit_work_life_income_description), dataMaps, OptionsUtil.income_description);
		setSingleSelectItemData(item(rows, R.id.edit_work_life_company_type), dataMaps, OptionsUtil.company_type);
		setSingleSelectItemData(item(rows, R.id.edit_work_life_smoking), dataMaps, OptionsUtil.smoker);
		setSingleSelectItemData(item(rows, R.id.edit_work_life_whether_alcohol), dataMaps, OptionsUtil.drinker);
		setSingleSelectItemData(item(rows, R.id.edit_work_life_activity_habits), dataMaps, OptionsUtil.rest_habit);
		setSingleSelectItemData(item(rows, R.id.edit_work_life_exercise_habits), dataMaps, OptionsUtil.train_habit);
		setSingleSelectItemData(item(rows, R.id.edit_work_life_living_conditions), dataMaps, OptionsUtil.has_house);
		setSingleSelectItemData(item(rows, R.id.edit_work_life_car_case), dataMaps, OptionsUtil.has_car);
		setSingleSelectItemData(item(rows, R.id.edit_work_life_have_children), dataMaps, OptionsUtil.has_children);
		setSingleSelectItemData(item(rows, R.id.edit_work_life_do_you_want_children), dataMaps, OptionsUtil.want_children);
		setSingleSelectItemData(item(rows, R.id.edit_work_life_religion), dataMaps, OptionsUtil.religion);
		setSingleSelectItemData(item(rows, R.id.edit_work_life_do_you_have_pets), dataMaps, OptionsUtil.has_pet);
		setSingleSelectItemData(item(rows, R.id.edit_work_life_whether_romantic), dataMaps, OptionsUtil.life_romantic);
		
		setMultiSelectItemData(item(rows, R.id.edit_work_life_to_love), dataMaps, OptionsUtil.love_view);
		setMultiSelectItemData(item(rows, R.id.edit_work_life_marriage), dataMaps, OptionsUtil.marry_view);
		setMultiSelectItemData(item(rows, R.id.edit_work_life_largest_consumer), dataMaps, OptionsUtil.cash_type);
		setMultiSelectItemData(item(rows, R.id.edit_work_life_life_skills), dataMaps, OptionsUtil.lift_skill);
		// The self-evaluation table is chosen by the session user's gender, the same choice
		// onClickListener makes, so stored ids decode against the table the dialog edits.
		if(AppFactory.getSession().isFemale()) {
			setMultiSelectItemData(item(rows, R.id.edit_work_life_gay59_tag), dataMaps, OptionsUtil.self_evaluation_for_woman);
		} else {
			setMultiSelectItemData(item(rows, R.id.edit_work_life_gay59_tag), dataMaps, OptionsUtil.self_evaluation_for_man);	
		}
		
		setMultiSelectItemData(item(rows, R.id.edit_work_life_recent_attention), dataMaps, OptionsUtil.nearest_attention);
	}
	/**
	 * Match preferences: three ranges, one area, eleven single choices and one free-text
	 * description.
	 */
	static void whenGetSelectFriendData(Activity rows, HashMap<String, String> dataMaps) {
		// Age uses different tables for the minimum and maximum, while height and weight use one
		// table for both ends.
		setRangeItemData(item(rows, R.id.edit_select_friend_age), dataMaps, OptionsUtil.ages1, OptionsUtil.ages2);
		setRangeItemData(item(rows, R.id.edit_select_friend_height), dataMaps, OptionsUtil.heights, OptionsUtil.heights);
		setRangeItemData(item(rows, R.id.edit_select_friend_weight), dataMaps, OptionsUtil.weights, OptionsUtil.weights);
		setAddressItem(item(rows, R.id.edit_select_friend_area), dataMaps);
		setSingleSelectItemData(item(rows, R.id.edit_select_friend_education), dataMaps, OptionsUtil.zy_educations);
		setSingleSelectItemData(item(rows, R.id.edit_select_friend_occupational_categories), dataMaps, OptionsUtil.zy_occupations);
		setSingleSelectItemData(item(rows, R.id.edit_select_friend_monthly_income), dataMaps, OptionsUtil.zy_incomes);
		setSingleSelectItemData(item(rows, R.id.edit_select_friend_marital_status), dataMaps, OptionsUtil.zy_maritals);
		setSingleSelectItemData(item(rows, R.id.edit_select_friend_whether_the_image), dataMaps, OptionsUtil.zy_has_photo);
		setSingleSelectItemData(item(rows, R.id.edit_select_friend_have_children), dataMaps, OptionsUtil.zy_has_children);
		setSingleSelectItemData(item(rows, R.id.edit_select_friend_do_you_want_children), dataMaps, OptionsUtil.zy_want_children);
		setSingleSelectItemData(item(rows, R.id.edit_select_friend_smoking), dataMaps, OptionsUtil.zy_smoker);
		setSingleSelectItemData(item(rows, R.id.edit_select_friend_whether_alcohol), dataMaps, OptionsUtil.zy_drinker);
		setSingleSelectItemData(item(rows, R.id.edit_select_friend_living_conditions), dataMaps, OptionsUtil.zy_has_house);
		setSingleSelectItemData(item(rows, R.id.edit_select_friend_car_case), dataMaps, OptionsUtil.zy_has_car);
		
		setDefaultItemContent(item(rows, R.id.edit_select_friend_ta_description), dataMaps);
	}
	/**
	 * Fills the base-section rows from the base map.
	 */
	static void whenGetBaseData(Activity rows, HashMap<String, String> dataMaps) {
		setSingleSelectItemData(item(rows, R.id.edit_base_marry_state), dataMaps, OptionsUtil.maritals);
		setSingleSelectItemData(item(rows, R.id.edit_base_personality), dataMaps, OptionsUtil.personalities);
		setBirthdayItemContent(item(rows, R.id.edit_base_birthday), dataMaps);
		// The constellation is derived from the birthday row's value set on the line above, so the
		// two calls must stay in this order.
		Option option = OptionsUtil.getConstellation(String.valueOf(item(rows, R.id.edit_base_birthday).getValue()));
		item(rows, R.id.edit_base_constellation).setDefaultContent(option.toString());
		// The derived option is kept as the row's tag as well as its text, the same way the date
		// picker stores it.
		item(rows, R.id.edit_base_constellation).setTag(option);
		setSingleSelectItemData(item(rows, R.id.edit_base_height), dataMaps, OptionsUtil.heights);
		setSingleSelectItemData(item(rows, R.id.edit_base_weight), dataMaps, OptionsUtil.weights);
		setSingleSelectItemData(item(rows, R.id.edit_base_body_type), dataMaps, OptionsUtil.body_types);
		setSingleSelectItemData(item(rows, R.id.edit_base_blood_type), dataMaps, OptionsUtil.blood_types);
		setSingleSelectItemData(item(rows, R.id.edit_base_education), dataMaps, OptionsUtil.educations);
		setSingleSelectItemData(item(rows, R.id.edit_base_occupation), dataMaps, OptionsUtil.occupations);
		setSingleSelectItemData(item(rows, R.id.edit_base_monthly_salary), dataMaps, OptionsUtil.incomes);
		setSingleSelectItemData(item(rows, R.id.edit_base_ethnic), dataMaps, OptionsUtil.nationals);
		// Residence and place of birth both go through the same two-level address lookup.
		setAddressItem(item(rows, R.id.edit_base_residence), dataMaps);
		setAddressItem(item(rows, R.id.edit_base_place_of_birth), dataMaps);
		setDefaultItemContent(item(rows, R.id.edit_base_qq_number), dataMaps);
		setDefaultItemContent(item(rows, R.id.edit_base_contact), dataMaps);
	}
	/**
	 * Fills the rows that come from the profile rather than from the section maps. A contact with
	 * no profile leaves all of them unchanged.
	 */
	private void whenGetContact(Contact contact) {
		Profile profile = contact.tryAllWayToGetProfile();
		if(profile != null) {
			edit_sex_item.setDefaultContent(profile.getGenderString());
			edit_id_item.setDefaultContent(String.valueOf(contact.getUsrId()));
			String miniblog = profile.getMiniblog();
			// Null miniblog and about texts become empty strings before being passed to
			// FaceUtil.format.
			if(miniblog == null) { miniblog = ""; }
			edit_miniblog_item.setDefaultContent(FaceUtil.format(miniblog));
			String about = profile.getAbout();
			if(about == null) { about = ""; }
			edit_about_item.setDefaultContent(FaceUtil.format(about));
			// A nickname rejected by isHefaNetname is shown blank instead of the stored name.
			if(isHefaNetname(profile.getNetname())) {
				edit_base_nickname.setDefaultContent(profile.getNetname());
			} else {
				edit_base_nickname.setDefaultContent("");
			}
			ImageCacheUtil.load(profile.getHeadurl(), new ImageCacheUtil.TagCallBack<TaonanAvatar>() {
				public void success(String url, SoftReference<Drawable> srd, TaonanAvatar... tags) {
					tags[0].setImageDrawable(srd.get());
				}
			}, edit_avatar);
		}	
	}
	
	/**
	 * Returns false for null, blank names and names beginning with any of the four listed
	 * prefixes, and true otherwise. The check is case-sensitive, so "Baby1" and "   " give false
	 * while "baby1" and "Moon" give true.
	 */
	public static boolean isHefaNetname(String netName) {
		if(netName == null || netName.trim().length()<=0 
				|| netName.startsWith("宝贝")
				|| netName.startsWith("淘手")
				|| netName.startsWith("Buyer")
				|| netName.startsWith("Baby")) {
			return false;
		} else {
			return true;
		}
	}

	/***************************************** UI 操作 ****************************************************/
	private void addListener() {
		// Called only for the owner's profile; every editable row shares onClickListener, which
		// picks a dialog by view id.
		edit_avatar.setOnClickListener(changeAvatarButtonClickListener);
		edit_miniblog_item.setOnClickListener(onClickListener);
		edit_about_item.setOnClickListener(onClickListener);
		edit_base_nickname.setOnClickListener(onClickListener);
		edit_base_marry_state.setOnClickListener(onClickListener);
		edit_base_personality.setOnClickListener(onClickListener);
		edit_base_birthday.setOnClickListener(onClickListener);
		// The constellation row gets no listener and its arrow is hidden; it changes only when a
		// birthday is picked.
		edit_base_constellation.setArrowVisibility(View.GONE);
		edit_base_height.setOnClickListener(onClickListener);
		edit_base_weight.setOnClickListener(onClickListener);
		edit_base_body_type.setOnClickListener(onClickListener);
		edit_base_blood_type.setOnClickListener(onClickListener);
		edit_base_education.setOnClickListener(onClickListener);
		edit_base_occupation.setOnClickListener(onClickListener);
		edit_base_monthly_salary.setOnClickListener(onClickListener);
		edit_base_ethnic.setOnClickListener(onClickListener);
		edit_base_residence.setOnClickListener(onClickListener);
		edit_base_place_of_birth.setOnClickListener(onClickListener);
		edit_base_qq_number.setOnClickListener(onClickListener);
		edit_base_contact.setOnClickListener(onClickListener);
		edit_base_gay_style.setOnClickListener(onClickListener);
		
		edit_select_friend_age.setOnClickListener(onClickListener);
		edit_select_friend_height.setOnClickListener(onClickListener);
		edit_select_friend_weight.setOnClickListener(onClickListener);
		edit_select_friend_area.setOnClickListener(onClickListener);
		edit_select_friend_education.setOnClickListener(onClickListener);
		
		edit_select_friend_occupational_categories.setOnClickListener(onClickListener);
		edit_select_friend_monthly_income.setOnClickListener(onClickListener);
		edit_select_friend_marital_status.setOnClickListener(onClickListener);
		edit_select_friend_whether_the_image.setOnClickListener(onClickListener);
		edit_select_friend_have_children.setOnClickListener(onClickListener);
		edit_select_friend_do_you_want_children.setOnClickListener(onClickListener);
		edit_select_friend_smoking.setOnClickListener(onClickListener);
		edit_select_friend_whether_alcohol.setOnClickListener(onClickListener);
		edit_select_friend_living_conditions.setOnClickListener(onClickListener);
		edit_select_friend_car_case.setOnClickListener(onClickListener);
		edit_select_friend_ta_description.setOnClickListener(onClickListener);
		
		edit_work_life_income_description.setOnClickListener(onClickListener);
		edit_work_life_company_type.setOnClickListener(onClickListener);
		edit_work_life_smoking.setOnClickListener(onClickListener);
		edit_work_life_whether_alcohol.setOnClickListener(onClickListener);
		edit_work_life_activity_habits.setOnClickListener(onClickListener);
		edit_work_life_exercise_habits.setOnClickListener(onClickListener);
		edit_work_life_living_conditions.setOnClickListener(onClickListener);
		edit_work_life_car_case.setOnClickListener(onClickListener);
		edit_work_life_have_children.setOnClickListener(onClickListener);
		edit_work_life_do_you_want_children.setOnClickListener(onClickListener);
		edit_work_life_religion.setOnClickListener(onClickListener);
		edit_work_life_do_you_have_pets.setOnClickListener(onClickListener);
		edit_work_life_whether_romantic.setOnClickListener(onClickListener);
		edit_work_life_to_love.setOnClickListener(onClickListener);
		edit_work_life_marriage.setOnClickListener(onClickListener);
		edit_work_life_largest_consumer.setOnClickListener(onClickListener);
		edit_work_life_life_skills.setOnClickListener(onClickListener);
		edit_work_life_gay59_tag.setOnClickListener(onClickListener);
		edit_work_life_recent_attention.setOnClickListener(onClickListener);
		
		edit_interest_appetite_favorite_activities.setOnClickListener(onClickListener);
		edit_interest_appetite_favorite_sports.setOnClickListener(onClickListener);
		edit_interest_appetite_favorite_music.setOnClickListener(onClickListener);
		edit_interest_appetite_favorite_films.setOnClickListener(onClickListener);
		edit_interest_appetite_favorite_food.setOnClickListener(onClickListener);
		edit_interest_appetite_like_tourism.setOnClickListener(onClickListener);
		edit_interest_appetite_favorite_entertainment.setOnClickListener(onClickListener);
		
		// The bottom buttons are looked up here, so save and cancel stay null unless this method
		// runs.
		cancel = findViewById(R.id.edit_view_back_button);
		cancel.setOnClickListener(cancelClickListener);

		save = findViewById(R.id.edit_view_save_button);
		save.setOnClickListener(saveClickListener);
	}
	private View.OnClickListener changeAvatarButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Three choices; position 2 matches no case in the switch below and closes without
			// action.
			CharSequence[] items = {getString(R.string.capture_image),getString(R.string.image), getString(R.string.cancel)};
			ActivityGlobal.select(getTnActivity(), R.string.choose_photo_type, items, new ActivityGlobal.SelectCallback() {	
				public void onCancel() {
					
				}		
				public void do_something(int position) {
					// Both choices start the same helper intent flagged with "upload_avatar" under
					// REQUEST_CODE; the second choice adds "pick"=true.
					Intent intent = TaonanUtil.getTakePhotoIntent(getTnActivity());
					intent.putExtra("upload_avatar", true);
					switch(position) {
						case 0:
							MobclickAgent.onEvent(getTnActivity(), "tn_edit_profile", "头像相册");
							getTnActivity().startActivityForResult(intent, REQUEST_CODE);
							break;
						case 1:
							MobclickAgent.onEvent(getTnActivity(), "tn_edit_profile", "头像拍照");
							intent.putExtra("pick", true);
							getTnActivity().startActivityForResult(intent, REQUEST_CODE);
							break;
					}
				}
			});
		}
	};
	/**
	 * Public entry point that runs the same save logic as the save button, passing no view.
	 */
	public void save() {
		this.saveClickListener.onClick(null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other requests, and results that are not RESULT_OK, are ignored.
		if(EditViewProfileActivity.REQUEST_CODE == requestCode
				&& Activity.RESULT_OK == resultCode) {
			// A missing or blank avatar_url counts as a failed upload.
			String url = data.getStringExtra("avatar_url");
			if (null != url && url.trim().length()>0) {
				// Applies the same session and ContactDao update as whenUploadAvater, but without
				// registering a local file in the cache.
				Account account = AppFactory.getSession();		
				account.getProfile().setHeadurl(url);	
				account.getProfile().setHeadState(-1);	
				ContactDao.get().update(account.getProfile());	
				AppFactory.saveSession(account);	
				ImageCacheUtil.load(url, new ImageCacheUtil.TagCallBack<TaonanAvatar>() {
					public void success(String url, SoftReference<Drawable> srd,TaonanAvatar... tags) {
						tags[0].setImageDrawable(srd.get());
					}
				}, edit_avatar);
			} else {
				Toast.makeText(getTnActivity(), R.string.upload_avatar_failure, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Multi-line editor for miniblog and about; on confirm the CharSequence becomes both content
	 * and value and is sent later via toString. The two overloads exist because the rows come in
	 * two item types.
	 */
	private void showRichMutilineEditDialog(final EditItem item) {
		final RichMutilineEditDialog dialog = new RichMutilineEditDialog(getTnActivity());
		dialog.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		dialog.setIcon(R.drawable.logo);
		dialog.setText(item.getContent());
		dialog.setTitle(item.getLabel());
		dialog.setOnSureClickListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dl, int which) {
				CharSequence value = dialog.getText();
				item.setContent(value);
				item.setValue(value);
			}
		});
		dialog.show();
	}

	/**
	 * Same editor for EditItemOneLineEx rows.
	 */
	private void showRichMutilineEditDialog(final EditItemOneLineEx item) {
		final RichMutilineEditDialog dialog = new RichMutilineEditDialog(getTnActivity());
		dialog.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		dialog.setIcon(R.drawable.logo);
		dialog.setText(item.getContent());
		dialog.setTitle(item.getLabel());
		dialog.setOnSureClickListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dl, int which) {
				CharSequence value = dialog.getText();
				item.setContent(value);
				item.setValue(value);
			}
		});
		dialog.show();
	}

	/**
	 * On selection, the row shows "first - second" and keeps the first id as value and the second
	 * as value1, which postEditItems sends under key and key2.
	 */
	private void showRangeSelectDialog(final EditItem item, Option[] items1, Option[] items2) {
		RangeSelectDialog rsd = new RangeSelectDialog(getTnActivity(), items1, items2);
		rsd.setOnSelectedListener(new RangeSelectDialog.OnSelectedListener() {
			public void onSelected(Option first, Option second) {
				item.setContent(first.text + " - " + second.text);
				item.setValue(first.id);
				item.setValue1(second.id);
			}
		});
		rsd.show();
	}

	/**
	 * Same range dialog for EditItemOneLineEx rows.
	 */
	private void showRangeSelectDialog(final EditItemOneLineEx item, Option[] items1, Option[] items2) {
		RangeSelectDialog rsd = new RangeSelectDialog(getTnActivity(), items1, items2);
		rsd.setOnSelectedListener(new RangeSelectDialog.OnSelectedListener() {
			public void onSelected(Option first, Option second) {
				item.setContent(first.text + " - " + second.text);
				item.setValue(first.id);
				item.setValue1(second.id);
			}
		});
		rsd.show();
	}
	/**
	 * The dialog title is the row's current content.
	 */
	private void showAddressPickerDialog(final EditItem item) {
		AddressPickerDialog dialog = new AddressPickerDialog(getTnActivity());
		dialog.setTitle(item.getContent());
		dialog.setOnSelectedListener(new AddressPickerDialog.OnSelectedListener() {
			public void selected(Address parent, Address address) {
					Address addressParent;	
					// For a non-zero address id the parent is re-read from the DAO by parentId;
					// for id 0 the parent the dialog passed in is used.
					if(address.getAddressId().intValue() != 0) {
						addressParent = AppFactory.getAppDao().getAddressByAddressId(address.getParentId());
					} else {
						addressParent = parent;
					}
					item.setValue(address.getAddressId());
					item.setValue1(addressParent.getAddressId());
					item.setContent(addressParent.getName() + " > " + address.getName());
			}
		});
		dialog.show();
	}

	/**
	 * Same address picker for EditItemOneLineEx rows.
	 */
	private void showAddressPickerDialog(final EditItemOneLineEx item) {
		AddressPickerDialog dialog = new AddressPickerDialog(getTnActivity());
		dialog.setTitle(item.getContent());
		dialog.setOnSelectedListener(new AddressPickerDialog.OnSelectedListener() {
			public void selected(Address parent, Address address) {
					Address addressParent;	
					if(address.getAddressId().intValue() != 0) {
						addressParent = AppFactory.getAppDao().getAddressByAddressId(address.getParentId());
					} else {
						addressParent = parent;
					}
					item.setValue(address.getAddressId());
					item.setValue1(addressParent.getAddressId());
					item.setContent(addressParent.getName() + " > " + address.getName());
			}
		});
		dialog.show();
	}
	/**
	 * Single-line editor; numberInput switches the keyboard to phone input, as used for QQ number
	 * and contact.
	 */
	private void showOnlineEditViewDialog(final EditItem item, boolean numberInput) {
		final EditText editView = new EditText(getTnActivity());
		editView.setText(item.getContent());
		if(numberInput) {
			editView.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		editView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Puts the cursor at the end of the existing text.
		editView.setSelection(item.getContent().length());
		Dialog dialog = new AlertDialog.Builder(getTnActivity())
			.setIcon(R.drawable.logo)
			.setTitle(item.getLabel())
			.setView(editView)
			.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {
					String value = editView.getText().toString();
					item.setContent(value);
					item.setValue(value);
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
				// Cancel closes the dialog and leaves the row unchanged.
				public void onClick(DialogInterface dialog, int whichButton) {}
			})
			.create();
		 dialog.show();
	}

	/**
	 * Same one-line editor for EditItemOneLineEx rows.
	 */
	private void showOnlineEditViewDialog(final EditItemOneLineEx item, boolean numberInput) {
		final EditText editView = new EditText(getTnActivity());
		editView.setText(item.getContent());
		if(numberInput) {
			editView.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		editView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		editView.setSelection(item.getContent().length());
		Dialog dialog = new AlertDialog.Builder(getTnActivity())
			.setIcon(R.drawable.logo)
			.setTitle(item.getLabel())
			.setView(editView)
			.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {
					String value = editView.getText().toString();
					item.setContent(value);
					item.setValue(value);
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {}
			})
			.create();
		 dialog.show();
	}
	/**
	 * Four-to-six-line editor for the match description, with text aligned top-left.
	 */
	private void showTextAreaViewDialog(final EditItem item) {
		final EditText editView = new EditText(getTnActivity());
		editView.setText(item.getContent());
		editView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		editView.setSingleLine(false);
		editView.setMinLines(4);
		editView.setMaxLines(6);
		editView.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		editView.setSelection(item.getContent().length());
		editView.setGravity(Gravity.LEFT | Gravity.TOP);
		AlertDialog dialog = new AlertDialog.Builder(getTnActivity())
			.setIcon(R.drawable.logo)
			.setTitle(item.getLabel())
			.setView(editView)
			.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {
					/* User clicked SureButton */
					String srcContent = item.getContent();
					String targetContent = editView.getText().toString();
					// Confirming unchanged text leaves the row untouched, so it is not set again
					// with the same value.
					if(!targetContent.equals(srcContent)) {
						item.setContent(targetContent);
						item.setValue(targetContent);
					}
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {
				/* User clicked Cancel Button */
				}
			})
			.create();
			dialog.show();
	}

	/**
	 * Same text-area editor for EditItemOneLineEx rows.
	 */
	private void showTextAreaViewDialog(final EditItemOneLineEx item) {
		final EditText editView = new EditText(getTnActivity());
		editView.setText(item.getContent());
		editView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		editView.setSingleLine(false);
		editView.setMinLines(4);
		editView.setMaxLines(6);
		editView.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		editView.setSelection(item.getContent().length());
		editView.setGravity(Gravity.LEFT | Gravity.TOP);
		AlertDialog dialog = new AlertDialog.Builder(getTnActivity())
			.setIcon(R.drawable.logo)
			.setTitle(item.getLabel())
			.setView(editView)
			.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {
					/* User clicked SureButton */
					String srcContent = item.getContent();
					String targetContent = editView.getText().toString();
					if(!targetContent.equals(srcContent)) {
						item.setContent(targetContent);
						item.setValue(targetContent);
					}
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {
				/* User clicked Cancel Button */
				}
			})
			.create();
			dialog.show();
	}
	/**
	 * The current value is parsed as year-month-day; anything that does not split into exactly
	 * three parts opens the picker on 1970-01-01.
	 */
	private void showDatePickerDialog(final EditItem item) {
		String datetime = String.valueOf(item.getValue());
		String[] strings = datetime.split("-");
		int year = 1970, month = 1, day = 1;
		if(strings.length == 3) {
			// Each part must be numeric, because Integer.valueOf throws a NumberFormatException
			// for text such as "19a0".
			year = Integer.valueOf(strings[0]);
			month = Integer.valueOf(strings[1]);
			day = Integer.valueOf(strings[2]);
		}
		// DatePickerDialog months run from 0, so a stored month 3 opens as index 2.
		month = month - 1;
		DatePickerDialog datePickerDialog = new DatePickerDialog(getTnActivity(), new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				monthOfYear = monthOfYear + 1;
				// The month is zero-padded and the day is not: year 1990, picker month 2 (March)
				// and day 5 give "1990-03-5".
				String value = year + "-" + ((monthOfYear < 10) ? "0" + monthOfYear : monthOfYear) + "-" + dayOfMonth;
				item.setContent(value);
				item.setValue(value);
				// Picking a birthday also recomputes the constellation row from the month and day.
				if(R.id.edit_base_birthday == item.getId()) {
					Option option = OptionsUtil.getConstellation(monthOfYear, dayOfMonth);
					edit_base_constellation.setContent(option.toString());
					edit_base_constellation.setTag(option);
				}
			}
		}, year, month, day);
		datePickerDialog.show();
	}
	/**
	 * Same date picker for EditItemOneLineEx rows.
	 */
	private void showDatePickerDialog(final EditItemOneLineEx item) {
		String datetime = String.valueOf(item.getValue());
		String[] strings = datetime.split("-");
		int year = 1970, month = 1, day = 1;
		if(strings.length == 3) {
			year = Integer.valueOf(strings[0]);
			month = Integer.valueOf(strings[1]);
			day = Integer.valueOf(strings[2]);
		}
		month = month - 1;
		DatePickerDialog datePickerDialog = new DatePickerDialog(getTnActivity(), new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				monthOfYear = monthOfYear + 1;
				String value = year + "-" + ((monthOfYear < 10) ? "0" + monthOfYear : monthOfYear) + "-" + dayOfMonth;
				item.setContent(value);
				item.setValue(value);
				if(R.id.edit_base_birthday == item.getId()) {
					Option option = OptionsUtil.getConstellation(monthOfYear, dayOfMonth);
					edit_base_constellation.setContent(option.toString());
					edit_base_constellation.setTag(option);
				}
			}
		}, year, month, day);
		datePickerDialog.show();
	}
	/**
	 * Option arrays are assigned to CharSequence[], so the options are listed as they are.
	 */
	private void showSelectHeightDialog(final EditItem item) {
		CharSequence[] items = OptionsUtil.heights;
		Dialog dialog = new AlertDialog.Builder(getTnActivity())
			.setIcon(R.drawable.logo)
			.setTitle(item.getLabel())
			.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Option selected = OptionsUtil.heights[which];
					// The height row shows the option's toString(), while single-option dialogs
					// show its text field.
					item.setContent(selected.toString());
					item.setValue(selected.id);
				}
			})
			.create();
		dialog.show();
	}
	/**
	 * Same height list for EditItemOneLineEx rows.
	 */
	private void showSelectHeightDialog(final EditItemOneLineEx item) {
		CharSequence[] items = OptionsUtil.heights;
		Dialog dialog = new AlertDialog.Builder(getTnActivity())
			.setIcon(R.drawable.logo)
			.setTitle(item.getLabel())
			.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Option selected = OptionsUtil.heights[which];
					item.setContent(selected.toString());
					item.setValue(selected.id);
				}
			})
			.create();
		dialog.show();
	}
	/**
	 * Tapping an entry sets the row's content to the option text and its value to the option id;
	 * the dialog has no buttons.
	 */
	private void showSingleOptionsDialog(final EditItem item, final Option[] options) {
		Dialog dialog = new AlertDialog.Builder(getTnActivity())
			.setIcon(R.drawable.logo)
			.setTitle(item.getLabel())
			.setItems(options, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Option selected = options[which];
					item.setContent(selected.text);
					item.setValue(selected.id);
				}
			})
			.create();
		dialog.show();
	}

	/**
	 * Same single-choice list for EditItemOneLineEx rows.
	 */
	private void showSingleOptionsDialog(final EditItemOneLineEx item, final Option[] options) {
		Dialog dialog = new AlertDialog.Builder(getTnActivity())
			.setIcon(R.drawable.logo)
			.setTitle(item.getLabel())
			.setItems(options, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Option selected = options[which];
					item.setContent(selected.text);
					item.setValue(selected.id);
				}
			})
			.create();
		dialog.show();
	}
	private void showMultipleOptionsDialog(final EditItem item, final Option[] options) {
		Object obj = item.getValue();
		Vector<Integer> values = null;
		// getValue gives a Vector value (from setMultiSelectItemData or this dialog's OK button)
		// as the sum of its ids, which is split back into option ids here. Any other value opens
		// the dialog with nothing checked.
		if(obj != null && obj instanceof Integer ) {
			values = TaonanUtil.decompositionNumber(((Integer)obj).intValue());	
		} else {
			values = new Vector<Integer>();
		}
		// Turns the stored ids into one checked flag per option; this array is shared with the
		// click and OK listeners below.
		final boolean[] selected = OptionsUtil.toBoolean(options, values);
		AlertDialog dialog = new AlertDialog.Builder(getTnActivity())
			.setIcon(R.drawable.logo)
			.setTitle(item.getLabel())
			.setMultiChoiceItems(options, selected , new DialogInterface.OnMultiChoiceClickListener() {
				public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
					// When a tick leaves more than five entries true in selected, the tick is
					// undone in both the list view and the array, and a toast is shown.
					if(isChecked && countSelected(selected) > 5) {
                        AlertDialog alertDialog = (AlertDialog) dialog;
                        ListView listView = alertDialog.getListView();
                        listView.setItemChecked(whichButton, false);
                        selected[whichButton] = false;
						Toast.makeText(getTnActivity(), R.string.select_max_alert, Toast.LENGTH_LONG).show();
					} else {
						selected[whichButton] = isChecked;
					}
				}
				// Counts the true entries in the shared array.
				int countSelected(boolean[] selected) {
					int i = 0;
					for(boolean b:selected) {
						if(b) i++;
					}
					return i;
				}
			})
			.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {
					// On OK, the checked ids become the row's Vector value and the display text is
					// rebuilt from them; cancel discards the ticks.
					Vector<Integer> values = OptionsUtil.getIds(options, selected);
					item.setValue(values);
					item.setContent(OptionsUtil.toString(options, values));
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {
				/* User clicked Cancel Button */
				}
			})
			.create();
			dialog.show();
	}
	/**
	 * Posts on a new thread, sending only the key/value pairs of the given items, and shows a
	 * progress dialog until the handler receives the result.
	 */
	private void postEditItems(final ArrayList<EditItemInte> modifyedItems) {
		if(modifyedItems.size() > 0) {
			showProcessDialog(getString(R.string.datasending));
			TagRunnable<ArrayList<EditItemInte>> runnable = new TagRunnable<ArrayList<EditItemInte>>() {
				public void run() {
					ArrayList<EditItemInte> modifyedItems = this.getTag();
					HashMap<String, String> postDatas = new HashMap<String, String>();
					// Each item adds key→value and, for ranges and addresses, key2→value1; null
					// keys or values are skipped, and a later item with the same key overwrites an
					// earlier one.
					for(EditItemInte modifyedItem:modifyedItems) {
						if(modifyedItem.getKey() != null && modifyedItem.getValue() != null)
							postDatas.put(modifyedItem.getKey(), modifyedItem.getValue().toString());
						if(modifyedItem.getKey2() != null && modifyedItem.getValue1() != null)
							postDatas.put(modifyedItem.getKey2(), modifyedItem.getValue1().toString());
					}
					// Sent with the activity's account snapshot as credentials.
					NetResult<Boolean> result = NetAccess.editProfileMore(account, postDatas);
					if(result.isSuccess()) {
						if(uiHander != null) {
							// The same list goes back to the UI thread so whenSuccPostData can
							// update the session from exactly what was sent.
							uiHander.sendMessage(uiHander.obtainMessage(WHAT_FOR_SUCC_POST, modifyedItems));
						}
					} else {
						if(uiHander != null) {
							uiHander.sendMessage(uiHander.obtainMessage(WHAT_FOR_ERROR_POST, result.getCode()));
						}
					}
				}
			};
			// The list reaches the thread through the TagRunnable tag, which is set before the
			// thread starts.
			runnable.setTag(modifyedItems);
			new Thread(runnable).start();	
		}
	}
	/**
	 * Dispatches every editable row to the dialog for its kind: text, single choice, multi choice,
	 * range, address or date.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {	
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.edit_miniblog_item:
					showRichMutilineEditDialog(edit_miniblog_item);
					break;
				case R.id.edit_about_item:
					showRichMutilineEditDialog(edit_about_item);
					break;
				case R.id.edit_base_nickname:
					showOnlineEditViewDialog(edit_base_nickname, false);
					break;
				case R.id.edit_base_marry_state:
					showSingleOptionsDialog(edit_base_marry_state, OptionsUtil.maritals);
					break;
				case R.id.edit_base_personality:
					showSingleOptionsDialog(edit_base_personality, OptionsUtil.personalities);
					break;
				case R.id.edit_base_birthday:
					showDatePickerDialog(edit_base_birthday);
					break;
				case R.id.edit_base_height:
					// Height uses its own list dialog rather than showSingleOptionsDialog.
					showSelectHeightDialog(edit_base_height);
					break;
				case R.id.edit_base_weight:
					showSingleOptionsDialog(edit_base_weight, OptionsUtil.weights);
					break;
				case R.id.edit_base_body_type:
					showSingleOptionsDialog(edit_base_body_type, OptionsUtil.body_types);
					break;
				case R.id.edit_base_blood_type:
					showSingleOptionsDialog(edit_base_blood_type, OptionsUtil.blood_types);
					break;
				case R.id.edit_base_education:
					showSingleOptionsDialog(edit_base_education, OptionsUtil.educations);
					break;
				case R.id.edit_base_occupation:
					showSingleOptionsDialog(edit_base_occupation, OptionsUtil.occupations);
					break;
				case R.id.edit_base_monthly_salary:
					showSingleOptionsDialog(edit_base_monthly_salary, OptionsUtil.incomes);
					break;
				case R.id.edit_base_ethnic:
					showSingleOptionsDialog(edit_base_ethnic, OptionsUtil.nationals);
					break;
				case R.id.edit_base_residence:
					showAddressPickerDialog(edit_base_residence);
					break;
				case R.id.edit_base_place_of_birth:
					showAddressPickerDialog(edit_base_place_of_birth);
					break;
				case R.id.edit_base_qq_number:
					showOnlineEditViewDialog(edit_base_qq_number, true);
					break;
				case R.id.edit_base_contact:
					showOnlineEditViewDialog(edit_base_contact, true);
					break;
					
				// The match-preference ranges use the same option tables as
				// whenGetSelectFriendData, so the ids shown and the ids stored stay in step.
				case R.id.edit_select_friend_age:
					showRangeSelectDialog(edit_select_friend_age, OptionsUtil.ages1, OptionsUtil.ages2);
					break;
				case R.id.edit_select_friend_height:
					showRangeSelectDialog(edit_select_friend_height, OptionsUtil.heights, OptionsUtil.heights);
					break;
				case R.id.edit_select_friend_weight:
					showRangeSelectDialog(edit_select_friend_weight, OptionsUtil.weights, OptionsUtil.weights);
					break;	
				case R.id.edit_select_friend_area:
					showAddressPickerDialog(edit_select_friend_area);
					break;
				case R.id.edit_select_friend_education:
					showSingleOptionsDialog(edit_select_friend_education, OptionsUtil.zy_educations);
					break;
				case R.id.edit_select_friend_occupational_categories:
					showSingleOptionsDialog(edit_select_friend_occupational_categories, OptionsUtil.zy_occupations);
					break;
				case R.id.edit_select_friend_monthly_income:
					showSingleOptionsDialog(edit_select_friend_monthly_income, OptionsUtil.zy_incomes);
					break;
				case R.id.edit_select_friend_marital_status:
					showSingleOptionsDialog(edit_select_friend_marital_status, OptionsUtil.zy_maritals);
					break;
				case R.id.edit_select_friend_whether_the_image:
					showSingleOptionsDialog(edit_select_friend_whether_the_image, OptionsUtil.zy_has_photo);
					break;
				case R.id.edit_select_friend_have_children:
					showSingleOptionsDialog(edit_select_friend_have_children, OptionsUtil.zy_has_children);
					break;
				case R.id.edit_select_friend_do_you_want_children:
					showSingleOptionsDialog(edit_select_friend_do_you_want_children, OptionsUtil.zy_want_children);
					break;
				case R.id.edit_select_friend_smoking:
					showSingleOptionsDialog(edit_select_friend_smoking, OptionsUtil.zy_smoker);
					break;
				case R.id.edit_select_friend_whether_alcohol:
					showSingleOptionsDialog(edit_select_friend_whether_alcohol, OptionsUtil.zy_drinker);
					break;
				case R.id.edit_select_friend_living_conditions:
					showSingleOptionsDialog(edit_select_friend_living_conditions, OptionsUtil.zy_has_house);
					break;
				case R.id.edit_select_friend_car_case:
					showSingleOptionsDialog(edit_select_friend_car_case, OptionsUtil.zy_has_car);
					break;
				case R.id.edit_select_friend_ta_description:
					showTextAreaViewDialog(edit_select_friend_ta_description);
					break;
				
				case R.id.edit_work_life_income_description:
					showSingleOptionsDialog(edit_work_life_income_description, OptionsUtil.income_description);
					break;
				case R.id.edit_work_life_company_type:
					showSingleOptionsDialog(edit_work_life_company_type, OptionsUtil.company_type);
					break;
				case R.id.edit_work_life_smoking:
					showSingleOptionsDialog(edit_work_life_smoking, OptionsUtil.smoker);
					break;
				case R.id.edit_work_life_whether_alcohol:
					showSingleOptionsDialog(edit_work_life_whether_alcohol, OptionsUtil.drinker);
					break;	
				case R.id.edit_work_life_activity_habits:
					showSingleOptionsDialog(edit_work_life_activity_habits, OptionsUtil.rest_habit);
					break;	
				case R.id.edit_work_life_exercise_habits:
					showSingleOptionsDialog(edit_work_life_exercise_habits, OptionsUtil.train_habit);
					break;	
				case R.id.edit_work_life_living_conditions:
					showSingleOptionsDialog(edit_work_life_living_conditions, OptionsUtil.has_house);
					break;	
				case R.id.edit_work_life_car_case:
					showSingleOptionsDialog(edit_work_life_car_case, OptionsUtil.has_car);
					break;	
				case R.id.edit_work_life_have_children:
					showSingleOptionsDialog(edit_work_life_have_children, OptionsUtil.has_children);
					break;	
				case R.id.edit_work_life_do_you_want_children:
					showSingleOptionsDialog(edit_work_life_do_you_want_children, OptionsUtil.want_children);
					break;	
				case R.id.edit_work_life_religion:
					showSingleOptionsDialog(edit_work_life_religion, OptionsUtil.religion);
					break;	
				case R.id.edit_work_life_do_you_have_pets:
					showSingleOptionsDialog(edit_work_life_do_you_have_pets, OptionsUtil.has_pet);
					break;	
				case R.id.edit_work_life_whether_romantic:
					showSingleOptionsDialog(edit_work_life_whether_romantic, OptionsUtil.life_romantic);
					break;						
				case R.id.edit_work_life_to_love:
					showMultipleOptionsDialog(edit_work_life_to_love, OptionsUtil.love_view);
					break;	
				case R.id.edit_work_life_marriage:
					showMultipleOptionsDialog(edit_work_life_marriage, OptionsUtil.marry_view);
					break;	
				case R.id.edit_work_life_largest_consumer:
					showMultipleOptionsDialog(edit_work_life_largest_consumer, OptionsUtil.cash_type);
					break;	
				case R.id.edit_work_life_life_skills:
					showMultipleOptionsDialog(edit_work_life_life_skills, OptionsUtil.lift_skill);
					break;	
				// Same gender-based table choice as whenGetLifewayData.
				case R.id.edit_work_life_gay59_tag:
					showMultipleOptionsDialog(edit_work_life_gay59_tag, AppFactory.getSession().isFemale()
							? OptionsUtil.self_evaluation_for_woman : OptionsUtil.self_evaluation_for_man);
					break;	
				case R.id.edit_work_life_recent_attention:
					showMultipleOptionsDialog(edit_work_life_recent_attention, OptionsUtil.nearest_attention);
					break;
					
				case R.id.edit_interest_appetite_favorite_activities:
					showMultipleOptionsDialog(edit_interest_appetite_favorite_activities, OptionsUtil.favor_activities);
					break;
				case R.id.edit_interest_appetite_favorite_sports:
					showMultipleOptionsDialog(edit_interest_appetite_favorite_sports, OptionsUtil.favor_sports);
					break;
				case R.id.edit_interest_appetite_favorite_music:
					showMultipleOptionsDialog(edit_interest_appetite_favorite_music, OptionsUtil.favor_music);
					break;
				case R.id.edit_interest_appetite_favorite_films:
					showMultipleOptionsDialog(edit_interest_appetite_favorite_films, OptionsUtil.favor_tv);
					break;
				case R.id.edit_interest_appetite_favorite_food:
					showMultipleOptionsDialog(edit_interest_appetite_favorite_food, OptionsUtil.favor_food);
					break;
				case R.id.edit_interest_appetite_like_tourism:
					showMultipleOptionsDialog(edit_interest_appetite_like_tourism, OptionsUtil.favor_place);
					break;
				case R.id.edit_interest_appetite_favorite_entertainment:
					showMultipleOptionsDialog(edit_interest_appetite_favorite_entertainment, OptionsUtil.entertainment_place);
					break;
			}
		}
	};
	/**
	 * The right button posts changes or shows the "no changes" toast; the left button posts
	 * changes without prompting or finishing the activity.
	 */
	private TopBarView.TopBarButtonListener topBarButtonListener = new TopBarView.TopBarButtonListener() {
		public void onTopBarRightButtonClicked() {
			ArrayList<EditItemInte> modifyedItems = getModifiedItems();
			if(modifyedItems.size() > 0) {
				postEditItems(modifyedItems);
			} else {
				Toast.makeText(getTnActivity(), R.string.you_modified_no_option, Toast.LENGTH_LONG).show();
			}
		}
		public void onTopBarLeftButtonClicked() {
			ArrayList<EditItemInte> modifyedItems = getModifiedItems();
			if(modifyedItems.size() > 0) {
				postEditItems(modifyedItems);
			}
		}
	};
	/**
	 * Ownership test: true only when the intent's user id equals the session account id.
	 */
	private boolean isMine() {
		 return this.usrid == account.getUsrId();
	}

	// Collects every EditItem exposed by a public getter whose value has changed.
	private ArrayList<EditItemInte> getModifiedItems() {
		ArrayList<EditItemInte> modifyedItems = new ArrayList<EditItemInte>();
		// getMethods returns methods in no particular order, so the list order is unspecified; it
		// only decides which item wins when two share a key.
		Method[] methods = this.getClass().getMethods();
		for(Method method:methods) {
			String name = method.getName();
			if(name != null && name.startsWith("get")) {
				try {
					Object obj = method.invoke(this);
					if(null != obj && obj instanceof EditItemInte) {
						EditItemInte ei = (EditItemInte)obj;
						if(ei.modified()) {
							modifyedItems.add(ei);
						}
					}
				} catch (Exception e) {
				}
			}
		}
		return modifyedItems;
	}
	
	/**
	 * The back key is consumed and goes through doSave; every other key returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if(KeyEvent.KEYCODE_BACK == keyCode) {
			doSave();
			handled = true;
		}
		return handled;
	}
	
	/**
	 * With changes, the user confirms or declines saving; either choice finishes the activity.
	 * Without changes it finishes at once.
	 */
	private void doSave() {
		final ArrayList<EditItemInte> modifyedItems = getModifiedItems();
		if(modifyedItems.size() > 0) {	
			ActivityGlobal.alert(this, getString(R.string.gay59_warn), "您的资料已经发生修改，是否保存？", true, R.string.sure, R.string.cancel, new ActivityGlobal.AlertCallback() {
				public void do_something() {
					postEditItems(modifyedItems);
					// finish runs right after postEditItems starts its thread, without waiting for
					// the server result.
					finish();
				}
				public void onCancel() {
					finish();
				}
			});
		} else {
			finish();
		}
	}

	/**
	 * Takes a MenuActivity parameter, so it is an overload and not the lifecycle onDestroy().
	 */
	public void onDestroy(MenuActivity activity) {
	}

	/**
	 * Closes the loading dialog through the same progress dialog the post uses.
	 */
	private void closeLoading() {
		closeProcessDialog();
	}
	
	/**
	 * Shows the loading dialog with a fixed message; loadMoreInfo calls it once for all four
	 * section loads.
	 */
	private void showLoading() {
		showProcessDialog("加载中.");
	}
}

/*
 * Runs the shared part of a profile-editing screen on behalf of a MenuActivity that it wraps
 * rather than extends, forwarding view lookup, resources, intent and strings to that host.
 * onCreate must run after the host has set its layout. It folds and unfolds three section headers,
 * switches between four profile parts from a RoundMultiButton while logging an analytics event,
 * and looks up every edit item, tagging each with one or two key strings. Subclasses work with the
 * items through the protected fields or public getters and use the static helpers to format
 * values. One ProgressDialog is shared by the show and close methods.
 */
package com.mivovia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivovia.R;
import com.mivovia.controls.EditItemInte;
import com.mivovia.controls.RoundMultiButton;
import com.mivovia.controls.TaonanAvatar;
import com.mivovia.utils.Option;
import com.mivovia.utils.OptionsUtil;
import com.mobclick.android.MobclickAgent;

import java.util.Vector;

/**
 * Each looked-up view is cast to T, whose erased bound is EditItemInte. Every edit-item view in
 * the layout must therefore implement EditItemInte, or onCreate throws ClassCastException at that
 * lookup.
 */
public abstract class MenuEditViewProfileAbActivity<T extends EditItemInte> {

	/**
	 * Header of the select-friend section. Tapping it folds or unfolds selectFriendContentPart and
	 * swaps the arrow on its right side.
	 */
	private TextView selectFriendClickItem;
	private View selectFriendContentPart;

	/**
	 * Header and folding panel of the work-life section, toggled the same way as the select-friend
	 * pair.
	 */
	private TextView workLifeClickItem;
	private View workLifeContentPart;

	/**
	 * Header and folding panel of the interest-appetite section, toggled the same way as the other
	 * two pairs.
	 */
	private TextView interestAppetiteClickItem;
	private View interestAppetiteContentPart;

	/**
	 * Avatar view, looked up in onCreate and given no key.
	 */
	protected TaonanAvatar edit_avatar;

	/**
	 * Edit items, all of them null until onCreate binds them by view id. Most also get a key from
	 * setKey, and the range and place items get a second key from setKey2.
	 */
	protected T edit_account_item;
	protected T edit_id_item;
	protected T edit_sex_item;
	protected T edit_miniblog_item;
	protected T edit_about_item;
	protected T edit_base_nickname;
	protected T edit_base_marry_state;
	protected T edit_base_personality;
	protected T edit_base_birthday;
	protected T edit_base_constellation;
	protected T edit_base_height;
	protected T edit_base_weight;
	protected T edit_base_body_type;
	protected T edit_base_blood_type;
	protected T edit_base_education;
	protected T edit_base_occupation;
	protected T edit_base_monthly_salary;
	protected T edit_base_ethnic;
	protected T edit_base_residence;
	protected T edit_base_place_of_birth;
	protected T edit_base_qq_number;
	protected T edit_base_contact;

	/**
	 * Sits with the base items, yet onCreate gives it the match_gay_type key.
	 */
	protected T edit_base_gay_style;

	/**
	 * Select-friend items. Age, height and weight carry min and max keys, and area carries city
	 * and state keys.
	 */
	protected T edit_select_friend_age;
	protected T edit_select_friend_height;
	protected T edit_select_friend_weight;
	protected T edit_select_friend_area;
	protected T edit_select_friend_education;
	protected T edit_select_friend_occupational_categories;
	protected T edit_select_friend_monthly_income;
	protected T edit_select_friend_marital_status;
	protected T edit_select_friend_whether_the_image;
	protected T edit_select_friend_have_children;
	protected T edit_select_friend_do_you_want_children;
	protected T edit_select_friend_smoking;
	protected T edit_select_friend_whether_alcohol;
	protected T edit_select_friend_living_conditions;
	protected T edit_select_friend_car_case;
	protected T edit_select_friend_ta_description;

	/**
	 * Work-life items, each with a single key that has no match_ prefix.
	 */
	protected T edit_work_life_income_description;
	protected T edit_work_life_company_type;
	protected T edit_work_life_smoking;
	protected T edit_work_life_whether_alcohol;
	protected T edit_work_life_activity_habits;
	protected T edit_work_life_exercise_habits;
	protected T edit_work_life_living_conditions;
	protected T edit_work_life_car_case;
	protected T edit_work_life_have_children;
	protected T edit_work_life_do_you_want_children;
	protected T edit_work_life_religion;
	protected T edit_work_life_do_you_have_pets;
	protected T edit_work_life_whether_romantic;
	protected T edit_work_life_to_love;
	protected T edit_work_life_marriage;
	protected T edit_work_life_largest_consumer;
	protected T edit_work_life_life_skills;
	protected T edit_work_life_gay59_tag;
	protected T edit_work_life_recent_attention;

	/**
	 * Interest-appetite items, each with a single key.
	 */
	protected T edit_interest_appetite_favorite_activities;
	protected T edit_interest_appetite_favorite_sports;
	protected T edit_interest_appetite_favorite_music;
	protected T edit_interest_appetite_favorite_films;
	protected T edit_interest_appetite_favorite_food;
	protected T edit_interest_appetite_like_tourism;
	protected T edit_interest_appetite_favorite_entertainment;

	/**
	 * Looks up views in the host's current content view, so it only finds these ids after the host
	 * has set the layout that holds them. Otherwise Android returns null.
	 */
	protected View findViewById(int id) {
		return activity.findViewById(id);
	}

	/**
	 * Host resources, used in onCreate to load the two arrow drawables.
	 */
	protected Resources getResources() {
		return activity.getResources();
	}

	/**
	 * Returns the host typed as TnActivity and serves as the Context for analytics events.
	 */
	protected TnActivity getTnActivity() {
		return activity;
	}

	/**
	 * Returns the intent that started the host activity.
	 */
	protected Intent getIntent() {
		return activity.getIntent();
	}

	/**
	 * Resolves a string resource through the host.
	 */
	protected String getString(int id) {
		return activity.getString(id);
	}

	/**
	 * Only stores the host. No view is touched until onCreate runs.
	 */
	protected MenuEditViewProfileAbActivity(MenuActivity activity) {
		this.activity = activity;
	}

	/**
	 * Host activity that every lookup, resource, intent and dialog goes through. The constructor
	 * sets it.
	 */
	protected MenuActivity activity;

	/**
	 * The dialog currently shown, or null. Each showProcessDialog call replaces it and
	 * closeProcessDialog clears it.
	 */
	private ProgressDialog progressDialog;

	protected void showProcessDialog(String msg) {
		// A dialog that is still showing is cancelled first, so two calls in a row leave only one
		// spinner on screen.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		progressDialog = null;
		progressDialog = new ProgressDialog(activity);
		// Not cancelable by the back key, so the spinner stays until closeProcessDialog is called.
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	protected void closeProcessDialog() {
		// Only a dialog that is still showing is cancelled. Any exception from cancel is
		// swallowed, so the field is still cleared below.
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.cancel();
			} catch (Exception e) {
			}
		}
		// Cleared in every case, so calling this again with no dialog does nothing.
		progressDialog = null;
	}

	/**
	 * Arrows for a folded header (pointing right) and an unfolded one (pointing down). They are
	 * loaded once in onCreate and shared by all three header listeners.
	 */
	private Drawable arrowRightDraw;
	private Drawable arrowBottomDraw;

	/**
	 * The bundle is not read. Every id looked up here must exist in the host's layout: a missing
	 * header, button or edit item leaves a null that the next call on it dereferences.
	 */
	public void onCreate(Bundle savedInstanceState) {

		// Loaded before any header listener is attached, so a tap always finds both drawables set.
		arrowRightDraw = getResources().getDrawable(R.drawable.arrow_normal);
		arrowBottomDraw = getResources().getDrawable(
				R.drawable.arrow_bottom_normal);

		selectFriendClickItem = (TextView) findViewById(R.id.select_friend_click_item);
		selectFriendContentPart = findViewById(R.id.select_friend_content_part);
		selectFriendClickItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// GONE turns into VISIBLE with the downward arrow. VISIBLE or INVISIBLE turns into
				// GONE with the right arrow. Only the right-hand drawable slot is passed, so any
				// left, top or bottom compound drawable on the header is cleared each time.
				int visibility = selectFriendContentPart.getVisibility();
				if (visibility == View.GONE) {
					selectFriendClickItem.setCompoundDrawablesWithIntrinsicBounds(
							null, null, arrowBottomDraw, null);
					selectFriendContentPart.setVisibility(View.VISIBLE);
				} else {
					selectFriendClickItem.setCompoundDrawablesWithIntrinsicBounds(
							null, null, arrowRightDraw, null);
					selectFriendContentPart.setVisibility(View.GONE);
				}
			}
		});

		workLifeClickItem = (TextView) findViewById(R.id.work_life_click_item);
		workLifeContentPart = findViewById(R.id.work_life_content_part);
		workLifeClickItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same fold toggle as the select-friend header. A panel that starts INVISIBLE is
				// folded to GONE on its first tap.
				int visibility = workLifeContentPart.getVisibility();
				if (visibility == View.GONE) {
					workLifeClickItem.setCompoundDrawablesWithIntrinsicBounds(
							null, null, arrowBottomDraw, null);
					workLifeContentPart.setVisibility(View.VISIBLE);
				} else {
					workLifeClickItem.setCompoundDrawablesWithIntrinsicBounds(
							null, null, arrowRightDraw, null);
					workLifeContentPart.setVisibility(View.GONE);
				}
			}
		});

		interestAppetiteClickItem = (TextView) findViewById(R.id.interest_appetite_click_item);
		interestAppetiteContentPart = findViewById(R.id.interest_appetite_content_part);
		interestAppetiteClickItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same fold toggle again. The header's right-hand arrow always follows the panel
				// state that the tap sets.
				int visibility = interestAppetiteContentPart.getVisibility();
				if (visibility == View.GONE) {
					interestAppetiteClickItem
							.setCompoundDrawablesWithIntrinsicBounds(null, null,
									arrowBottomDraw, null);
					interestAppetiteContentPart.setVisibility(View.VISIBLE);
				} else {
					interestAppetiteClickItem
							.setCompoundDrawablesWithIntrinsicBounds(null, null,
									arrowRightDraw, null);
					interestAppetiteContentPart.setVisibility(View.GONE);
				}
			}
		});

		// Captured as finals so the button listener can reach them. After a click with which from
		// 1 to 4, exactly one of them is visible.
		final View base_data_part = findViewById(R.id.base_data_part);
		final View select_friend_part = findViewById(R.id.select_friend_part);
		final View work_life_part = findViewById(R.id.work_life_part);
		final View interest_appetite_part = findViewById(R.id.interest_appetite_part);

		RoundMultiButton rmb = (RoundMultiButton) findViewById(R.id.evp_rmb);
		rmb.setButtonClickListener(new RoundMultiButton.ButtonClickListener() {
			@Override
			public void onClick(int which) {
				// All four parts are hidden first, then only the chosen one is shown. If which
				// falls outside 1 to 4, for example 0 or 5, all four stay hidden and no event is
				// logged.
				base_data_part.setVisibility(View.GONE);
				select_friend_part.setVisibility(View.GONE);
				work_life_part.setVisibility(View.GONE);
				interest_appetite_part.setVisibility(View.GONE);

				switch (which) {
				// which counts from 1. Case 1 shows the base data part, 2 the select-friend part,
				// 3 the work-life part and 4 the interest-appetite part. Each case logs the
				// tn_edit_profile event, with the section's label string as its value.
				case 1:
					MobclickAgent.onEvent(getTnActivity(), "tn_edit_profile",
							"基本资料");
					base_data_part.setVisibility(View.VISIBLE);
					break;
				case 2:
					MobclickAgent.onEvent(getTnActivity(), "tn_edit_profile",
							"择友条件");
					select_friend_part.setVisibility(View.VISIBLE);
					break;
				case 3:
					MobclickAgent.onEvent(getTnActivity(), "tn_edit_profile",
							"工作生活");
					work_life_part.setVisibility(View.VISIBLE);
					break;
				case 4:
					MobclickAgent.onEvent(getTnActivity(), "tn_edit_profile",
							"兴趣爱好");
					interest_appetite_part.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});

		// Bound without a key, like the id and account items just below.
		edit_avatar = (TaonanAvatar) findViewById(R.id.edit_avatar);

		// The id and account items receive no key here, unlike most items below.
		edit_id_item = (T) findViewById(R.id.edit_id_item);
		edit_account_item = (T) findViewById(R.id.edit_account_item);
		edit_sex_item = (T) findViewById(R.id.edit_sex_item);
		// Each item is tagged with its key right after lookup, so the key is in place before any
		// subclass code reads the field. For example, the sex item gets gender.
		edit_sex_item.setKey("gender");
		edit_miniblog_item = (T) findViewById(R.id.edit_miniblog_item);
		edit_miniblog_item.setKey("miniblog");
		edit_about_item = (T) findViewById(R.id.edit_about_item);
		edit_about_item.setKey("about");
		edit_base_nickname = (T) findViewById(R.id.edit_base_nickname);
		edit_base_nickname.setKey("netname");
		edit_base_marry_state = (T) findViewById(R.id.edit_base_marry_state);
		edit_base_marry_state.setKey("marital");
		edit_base_personality = (T) findViewById(R.id.edit_base_personality);
		edit_base_personality.setKey("personality");
		edit_base_birthday = (T) findViewById(R.id.edit_base_birthday);
		edit_base_birthday.setKey("birthday");
		edit_base_constellation = (T) findViewById(R.id.edit_base_constellation);
		// The constellation item is bound but given no key.
		edit_base_height = (T) findViewById(R.id.edit_base_height);
		edit_base_height.setKey("height");
		edit_base_weight = (T) findViewById(R.id.edit_base_weight);
		edit_base_weight.setKey("weight");
		edit_base_body_type = (T) findViewById(R.id.edit_base_body_type);
		edit_base_body_type.setKey("body");
		edit_base_blood_type = (T) findViewById(R.id.edit_base_blood_type);
		edit_base_blood_type.setKey("blood_type");
		edit_base_education = (T) findViewById(R.id.edit_base_education);
		edit_base_education.setKey("education");
		edit_base_occupation = (T) findViewById(R.id.edit_base_occupation);
		edit_base_occupation.setKey("occupation");
		edit_base_monthly_salary = (T) findViewById(R.id.edit_base_monthly_salary);
		edit_base_monthly_salary.setKey("income");
		edit_base_ethnic = (T) findViewById(R.id.edit_base_ethnic);
		edit_base_ethnic.setKey("national");
		edit_base_residence = (T) findViewById(R.id.edit_base_residence);
		// Residence carries two keys: city id through setKey and state id through setKey2. The
		// place of birth item below follows the same city-then-state order with the n_ prefix.
		edit_base_residence.setKey("r_city_id");
		edit_base_residence.setKey2("r_state_id");
		edit_base_place_of_birth = (T) findViewById(R.id.edit_base_place_of_birth);
		edit_base_place_of_birth.setKey("n_city_id");
		edit_base_place_of_birth.setKey2("n_state_id");
		edit_base_qq_number = (T) findViewById(R.id.edit_base_qq_number);
		edit_base_qq_number.setKey("qq");
		edit_base_contact = (T) findViewById(R.id.edit_base_contact);
		edit_base_contact.setKey("phone_number");
		// This base-data item takes a match_ prefixed key, the same prefix the select-friend items
		// use.
		edit_base_gay_style = (T) findViewById(R.id.edit_base_gay_style);
		edit_base_gay_style.setKey("match_gay_type");

		// 择友条件
		edit_select_friend_age = (T) findViewById(R.id.edit_select_friend_age);
		// Range items keep the lower bound's key in setKey and the upper bound's key in setKey2.
		// For example, age uses match_age_min and match_age_max. Height and weight follow the same
		// order.
		edit_select_friend_age.setKey("match_age_min");
		edit_select_friend_age.setKey2("match_age_max");
		edit_select_friend_height = (T) findViewById(R.id.edit_select_friend_height);
		edit_select_friend_height.setKey("match_height_min");
		edit_select_friend_height.setKey2("match_height_max");
		edit_select_friend_weight = (T) findViewById(R.id.edit_select_friend_weight);
		edit_select_friend_weight.setKey("match_weight_min");
		edit_select_friend_weight.setKey2("match_weight_max");
		edit_select_friend_area = (T) findViewById(R.id.edit_select_friend_area);
		// Area follows the residence pattern of city first, then state, with a match_ prefix.
		edit_select_friend_area.setKey("match_r_city_id");
		edit_select_friend_area.setKey2("match_r_state_id");
		edit_select_friend_education = (T) findViewById(R.id.edit_select_friend_education);
		// From here to the end of this group, each item takes a single match_ key.
		edit_select_friend_education.setKey("match_education");
		edit_select_friend_occupational_categories = (T) findViewById(R.id.edit_select_friend_occupational_categories);
		edit_select_friend_occupational_categories
				.setKey("match_occupation");
		edit_select_friend_monthly_income = (T) findViewById(R.id.edit_select_friend_monthly_income);
		edit_select_friend_monthly_income.setKey("match_income");
		edit_select_friend_marital_status = (T) findViewById(R.id.edit_select_friend_marital_status);
		edit_select_friend_marital_status.setKey("match_marital");
		edit_select_friend_whether_the_image = (T) findViewById(R.id.edit_select_friend_whether_the_image);
		edit_select_friend_whether_the_image.setKey("match_have_photo");
		edit_select_friend_have_children = (T) findViewById(R.id.edit_select_friend_have_children);
		edit_select_friend_have_children.setKey("match_have_children");
		edit_select_friend_do_you_want_children = (T) findViewById(R.id.edit_select_friend_do_you_want_children);
		edit_select_friend_do_you_want_children.setKey("match_want_children");
		edit_select_friend_smoking = (T) findViewById(R.id.edit_select_friend_smoking);
		edit_select_friend_smoking.setKey("match_smoker");
		edit_select_friend_whether_alcohol = (T) findViewById(R.id.edit_select_friend_whether_alcohol);
		edit_select_friend_whether_alcohol.setKey("match_drinker");
		edit_select_friend_living_conditions = (T) findViewById(R.id.edit_select_friend_living_conditions);
		edit_select_friend_living_conditions.setKey("match_have_house");
		edit_select_friend_car_case = (T) findViewById(R.id.edit_select_friend_car_case);
		edit_select_friend_car_case.setKey("match_have_car");
		edit_select_friend_ta_description = (T) findViewById(R.id.edit_select_friend_ta_description);
		edit_select_friend_ta_description.setKey("match_about");
		// 工作生活
		edit_work_life_income_description = (T) findViewById(R.id.edit_work_life_income_description);
		// Work-life keys. Several of them mirror a select-friend key without the prefix, for
		// example smoker against match_smoker and have_house against match_have_house.
		edit_work_life_income_description.setKey("income_description");
		edit_work_life_company_type = (T) findViewById(R.id.edit_work_life_company_type);
		edit_work_life_company_type.setKey("company_type");
		edit_work_life_smoking = (T) findViewById(R.id.edit_work_life_smoking);
		edit_work_life_smoking.setKey("smoker");
		edit_work_life_whether_alcohol = (T) findViewById(R.id.edit_work_life_whether_alcohol);
		edit_work_life_whether_alcohol.setKey("drinker");
		edit_work_life_activity_habits = (T) findViewById(R.id.edit_work_life_activity_habits);
		edit_work_life_activity_habits.setKey("rest_habbit");
		edit_work_life_exercise_habits = (T) findViewById(R.id.edit_work_life_exercise_habits);
		edit_work_life_exercise_habits.setKey("train_habbit");
		edit_work_life_living_conditions = (T) findViewById(R.id.edit_work_life_living_conditions);
		edit_work_life_living_conditions.setKey("have_house");
		edit_work_life_car_case = (T) findViewById(R.id.edit_work_life_car_case);
		edit_work_life_car_case.setKey("have_car");
		edit_work_life_have_children = (T) findViewById(R.id.edit_work_life_have_children);
		edit_work_life_have_children.setKey("have_children");
		edit_work_life_do_you_want_children = (T) findViewById(R.id.edit_work_life_do_you_want_children);
		edit_work_life_do_you_want_children.setKey("want_children");
		edit_work_life_religion = (T) findViewById(R.id.edit_work_life_religion);
		edit_work_life_religion.setKey("religion");
		edit_work_life_do_you_have_pets = (T) findViewById(R.id.edit_work_life_do_you_have_pets);
		edit_work_life_do_you_have_pets.setKey("have_pet");
		edit_work_life_whether_romantic = (T) findViewById(R.id.edit_work_life_whether_romantic);
		edit_work_life_whether_romantic.setKey("life_romantic");
		edit_work_life_to_love = (T) findViewById(R.id.edit_work_life_to_love);
		edit_work_life_to_love.setKey("love_view");
		edit_work_life_marriage = (T) findViewById(R.id.edit_work_life_marriage);
		edit_work_life_marriage.setKey("marry_view");
		edit_work_life_largest_consumer = (T) findViewById(R.id.edit_work_life_largest_consumer);
		edit_work_life_largest_consumer.setKey("cash_type");
		edit_work_life_life_skills = (T) findViewById(R.id.edit_work_life_life_skills);
		edit_work_life_life_skills.setKey("life_skill");
		edit_work_life_gay59_tag = (T) findViewById(R.id.edit_work_life_gay59_tag);
		// The gay59 tag item uses the self_evaluation key.
		edit_work_life_gay59_tag.setKey("self_evaluation");
		edit_work_life_recent_attention = (T) findViewById(R.id.edit_work_life_recent_attention);
		edit_work_life_recent_attention.setKey("nearest_attention");
		// 兴趣爱好
		edit_interest_appetite_favorite_activities = (T) findViewById(R.id.edit_interest_appetite_favorite_activities);
		// Interest-appetite keys, mostly with a favor_ prefix. The films item uses favor_tv and
		// the food item uses food.
		edit_interest_appetite_favorite_activities.setKey("favor_activities");
		edit_interest_appetite_favorite_sports = (T) findViewById(R.id.edit_interest_appetite_favorite_sports);
		edit_interest_appetite_favorite_sports.setKey("favor_sports");
		edit_interest_appetite_favorite_music = (T) findViewById(R.id.edit_interest_appetite_favorite_music);
		edit_interest_appetite_favorite_music.setKey("favor_music");
		edit_interest_appetite_favorite_films = (T) findViewById(R.id.edit_interest_appetite_favorite_films);
		edit_interest_appetite_favorite_films.setKey("favor_tv");
		edit_interest_appetite_favorite_food = (T) findViewById(R.id.edit_interest_appetite_favorite_food);
		edit_interest_appetite_favorite_food.setKey("food");
		edit_interest_appetite_like_tourism = (T) findViewById(R.id.edit_interest_appetite_like_tourism);
		edit_interest_appetite_like_tourism.setKey("favor_place");
		edit_interest_appetite_favorite_entertainment = (T) findViewById(R.id.edit_interest_appetite_favorite_entertainment);
		edit_interest_appetite_favorite_entertainment
				.setKey("entertainment_place");
	}

	/**
	 * Parses a decimal int and returns 0 for null or for any string that does not parse. For
	 * example, "170" gives 170, while "", "abc", " 5" and "3000000000" (too large for int) all
	 * give 0. A result of 0 therefore cannot be told apart from a parsed "0".
	 */
	protected static int intValue(String str) {
		int result = 0;
		if (str != null) {
			try {
				// Integer.valueOf returns an Integer, which is unboxed into result.
				result = Integer.valueOf(str);
			} catch (NumberFormatException e) {
			}
		}

		return result;
	}

	/**
	 * Passes a single option value to OptionsUtil.toString to get its display text.
	 */
	protected static String getOptionString(Option[] options, int val) {
		return OptionsUtil.toString(options, val);
	}

	/**
	 * Passes several option values to the OptionsUtil.toString overload for display text.
	 */
	protected static String getOptionsString(Option[] options,
			Vector<Integer> vals) {
		return OptionsUtil.toString(options, vals);
	}

	/**
	 * @return the edit_sex_item
	 */
	public T getEdit_sex_item() {
		// Each getter returns the same object held in its protected field, so changes made through
		// either one are shared. Each returns null if called before onCreate.
		return edit_sex_item;
	}

	/**
	 * @return the edit_id_item
	 */
	public T getEdit_id_item() {
		return edit_id_item;
	}
	
	/**
	 * @return the edit_account_item
	 */
	public T getEdit_account_item() {
		return edit_account_item;
	}

	/**
	 * @return the edit_miniblog_item
	 */
	public T getEdit_miniblog_item() {
		return edit_miniblog_item;
	}

	/**
	 * @return the edit_about_item
	 */
	public T getEdit_about_item() {
		return edit_about_item;
	}

	/**
	 * @return the edit_base_nickname
	 */
	public T getEdit_base_nickname() {
		return edit_base_nickname;
	}

	/**
	 * @return the edit_base_marry_state
	 */
	public T getEdit_base_marry_state() {
		return edit_base_marry_state;
	}

	/**
	 * @return the edit_base_personality
	 */
	public T getEdit_base_personality() {
		return edit_base_personality;
	}

	/**
	 * @return the edit_base_birthday
	 */
	public T getEdit_base_birthday() {
		return edit_base_birthday;
	}

	/**
	 * @return the edit_base_constellation
	 */
	public T getEdit_base_constellation() {
		return edit_base_constellation;
	}

	/**
	 * @return the edit_base_height
	 */
	public T getEdit_base_height() {
		return edit_base_height;
	}

	/**
	 * @return the edit_base_weight
	 */
	public T getEdit_base_weight() {
		return edit_base_weight;
	}

	/**
	 * @return the edit_base_body_type
	 */
	public T getEdit_base_body_type() {
		return edit_base_body_type;
	}

	/**
	 * @return the edit_base_blood_type
	 */
	public T getEdit_base_blood_type() {
		return edit_base_blood_type;
	}

	/**
	 * @return the edit_base_education
	 */
	public T getEdit_base_education() {
		return edit_base_education;
	}

	/**
	 * @return the edit_base_occupation
	 */
	public T getEdit_base_occupation() {
		return edit_base_occupation;
	}

	/**
	 * @return the edit_base_monthly_salary
	 */
	public T getEdit_base_monthly_salary() {
		return edit_base_monthly_salary;
	}

	/**
	 * @return the edit_base_ethnic
	 */
	public T getEdit_base_ethnic() {
		return edit_base_ethnic;
	}

	/**
	 * @return the edit_base_residence
	 */
	public T getEdit_base_residence() {
		return edit_base_residence;
	}

	/**
	 * @return the edit_base_place_of_birth
	 */
	public T getEdit_base_place_of_birth() {
		return edit_base_place_of_birth;
	}

	/**
	 * @return the edit_base_qq_number
	 */
	public T getEdit_base_qq_number() {
		return edit_base_qq_number;
	}

	/**
	 * @return the edit_base_contact
	 */
	public T getEdit_base_contact() {
		return edit_base_contact;
	}

	// 择友条件
	/**
	 * @return the edit_select_friend_age
	 */
	public T getEdit_select_friend_age() {
		// Select-friend getters. The age, height, weight and area items returned here carry two
		// keys each.
		return edit_select_friend_age;
	}

	/**
	 * @return the edit_select_friend_height
	 */
	public T getEdit_select_friend_height() {
		return edit_select_friend_height;
	}

	/**
	 * @return the edit_select_friend_weight
	 */
	public T getEdit_select_friend_weight() {
		return edit_select_friend_weight;
	}

	/**
	 * @return the edit_select_friend_area
	 */
	public T getEdit_select_friend_area() {
		return edit_select_friend_area;
	}

	/**
	 * @return the edit_select_friend_education
	 */
	public T getEdit_select_friend_education() {
		return edit_select_friend_education;
	}

	/**
	 * @return the edit_select_friend_occupational_categories
	 */
	public T getEdit_select_friend_occupational_categories() {
		return edit_select_friend_occupational_categories;
	}

	/**
	 * @return the edit_select_friend_monthly_income
	 */
	public T getEdit_select_friend_monthly_income() {
		return edit_select_friend_monthly_income;
	}

	/**
	 * @return the edit_select_friend_marital_status
	 */
	public T getEdit_select_friend_marital_status() {
		return edit_select_friend_marital_status;
	}

	/**
	 * @return the edit_select_friend_whether_the_image
	 */
	public T getEdit_select_friend_whether_the_image() {
		return edit_select_friend_whether_the_image;
	}

	/**
	 * @return the edit_select_friend_have_children
	 */
	public T getEdit_select_friend_have_children() {
		return edit_select_friend_have_children;
	}

	/**
	 * @return the edit_select_friend_do_you_want_children
	 */
	public T getEdit_select_friend_do_you_want_children() {
		return edit_select_friend_do_you_want_children;
	}

	/**
	 * @return the edit_select_friend_smoking
	 */
	public T getEdit_select_friend_smoking() {
		return edit_select_friend_smoking;
	}

	/**
	 * @return the edit_select_friend_whether_alcohol
	 */
	public T getEdit_select_friend_whether_alcohol() {
		return edit_select_friend_whether_alcohol;
	}

	/**
	 * @return the edit_select_friend_living_conditions
	 */
	public T getEdit_select_friend_living_conditions() {
		return edit_select_friend_living_conditions;
	}

	/**
	 * @return the edit_select_friend_car_case
	 */
	public T getEdit_select_friend_car_case() {
		return edit_select_friend_car_case;
	}

	/**
	 * @return the edit_select_friend_ta_description
	 */
	public T getEdit_select_friend_ta_description() {
		return edit_select_friend_ta_description;
	}

	// 工作生活
	/**
	 * @return the edit_work_life_income_description
	 */
	public T getEdit_work_life_income_description() {
		// Work-life getters, each returning an item with a single unprefixed key.
		return edit_work_life_income_description;
	}

	/**
	 * @return the edit_work_life_company_type
	 */
	public T getEdit_work_life_company_type() {
		return edit_work_life_company_type;
	}

	/**
	 * @return the edit_work_life_smoking
	 */
	public T getEdit_work_life_smoking() {
		return edit_work_life_smoking;
	}

	/**
	 * @return the edit_work_life_whether_alcohol
	 */
	public T getEdit_work_life_whether_alcohol() {
		return edit_work_life_whether_alcohol;
	}

	/**
	 * @return the edit_work_life_activity_habits
	 */
	public T getEdit_work_life_activity_habits() {
		return edit_work_life_activity_habits;
	}

	/**
	 * @return the edit_work_life_exercise_habits
	 */
	public T getEdit_work_life_exercise_habits() {
		return edit_work_life_exercise_habits;
	}

	/**
	 * @return the edit_work_life_living_conditions
	 */
	public T getEdit_work_life_living_conditions() {
		return edit_work_life_living_conditions;
	}

	/**
	 * @return the edit_work_life_car_case
	 */
	public T getEdit_work_life_car_case() {
		return edit_work_life_car_case;
	}

	/**
	 * @return the edit_work_life_have_children
	 */
	public T getEdit_work_life_have_children() {
		return edit_work_life_have_children;
	}

	/**
	 * @return the edit_work_life_do_you_want_children
	 */
	public T getEdit_work_life_do_you_want_children() {
		return edit_work_life_do_you_want_children;
	}

	/**
	 * @return the edit_work_life_religion
	 */
	public T getEdit_work_life_religion() {
		return edit_work_life_religion;
	}

	/**
	 * @return the edit_work_life_do_you_have_pets
	 */
	public T getEdit_work_life_do_you_have_pets() {
		return edit_work_life_do_you_have_pets;
	}

	/**
	 * @return the edit_work_life_whether_romantic
	 */
	public T getEdit_work_life_whether_romantic() {
		return edit_work_life_whether_romantic;
	}

	/**
	 * @return the edit_work_life_to_love
	 */
	public T getEdit_work_life_to_love() {
		return edit_work_life_to_love;
	}

	/**
	 * @return the edit_work_life_marriage
	 */
	public T getEdit_work_life_marriage() {
		return edit_work_life_marriage;
	}

	/**
	 * @return the edit_work_life_largest_consumer
	 */
	public T getEdit_work_life_largest_consumer() {
		return edit_work_life_largest_consumer;
	}

	/**
	 * @return the edit_work_life_life_skills
	 */
	public T getEdit_work_life_life_skills() {
		return edit_work_life_life_skills;
	}

	/**
	 * @return the edit_work_life_gay59_tag
	 */
	public T getEdit_work_life_gay59_tag() {
		return edit_work_life_gay59_tag;
	}

	/**
	 * @return the edit_work_life_recent_attention
	 */
	public T getEdit_work_life_recent_attention() {
		return edit_work_life_recent_attention;
	}

	// 兴趣爱好
	/**
	 * @return the edit_interest_appetite_favorite_activities
	 */
	public T getEdit_interest_appetite_favorite_activities() {
		// Interest-appetite getters, each returning an item with a single key.
		return edit_interest_appetite_favorite_activities;
	}

	/**
	 * @return the edit_interest_appetite_favorite_sports
	 */
	public T getEdit_interest_appetite_favorite_sports() {
		return edit_interest_appetite_favorite_sports;
	}

	/**
	 * @return the edit_interest_appetite_favorite_music
	 */
	public T getEdit_interest_appetite_favorite_music() {
		return edit_interest_appetite_favorite_music;
	}

	/**
	 * @return the edit_interest_appetite_favorite_films
	 */
	public T getEdit_interest_appetite_favorite_films() {
		return edit_interest_appetite_favorite_films;
	}

	/**
	 * @return the edit_interest_appetite_favorite_food
	 */
	public T getEdit_interest_appetite_favorite_food() {
		return edit_interest_appetite_favorite_food;
	}

	/**
	 * @return the edit_interest_appetite_like_tourism
	 */
	public T getEdit_interest_appetite_like_tourism() {
		return edit_interest_appetite_like_tourism;
	}

	/**
	 * @return the edit_interest_appetite_favorite_entertainment
	 */
	public T getEdit_interest_appetite_favorite_entertainment() {
		// Returns the entertainment item, which onCreate keyed entertainment_place.
		return edit_interest_appetite_favorite_entertainment;
	}

}

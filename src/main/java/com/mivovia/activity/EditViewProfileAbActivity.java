/*
 * Builds the shared profile-editing screen that concrete subclasses extend. onCreate inflates one
 * layout, stores dozens of item views in protected fields and gives most of them a field-name
 * string with setKey, plus setKey2 for items that hold two values such as city and state or a min
 * and max pair. It also wires three collapsible headers that each show or hide their own content
 * view, and a four-button bar that shows exactly one of four section parts. A progress dialog held
 * in one field, integer and option-to-text helpers, and public getters round out what subclasses
 * and other code use. Every item field and getter yields null until onCreate has run.
 */
package com.mivovia.activity;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivovia.R;
import com.mivovia.controls.EditItem;
import com.mivovia.controls.EditItemOneLineEx;
import com.mivovia.controls.RoundMultiButton;
import com.mivovia.controls.TaonanAvatar;
import com.mivovia.utils.Option;
import com.mivovia.utils.OptionsUtil;
import com.mobclick.android.MobclickAgent;

import java.util.Vector;

/**
 * Abstract, so only subclasses are started as screens. A subclass that overrides onCreate must
 * call super.onCreate before it reads any item field, because the fields are filled there.
 */
public abstract class EditViewProfileAbActivity extends TnActivity {
	/**
	 * Sex and id items are looked up in onCreate but get no key, unlike miniblog and about below.
	 */
	protected EditItemOneLineEx edit_sex_item;
	protected EditItemOneLineEx edit_id_item;
	protected EditItemOneLineEx edit_miniblog_item;
	protected EditItemOneLineEx edit_about_item;

	/**
	 * Basic-data items, keyed in onCreate; residence and place of birth also get a second key, and
	 * constellation gets none.
	 */
	protected EditItemOneLineEx edit_base_nickname;
	protected EditItemOneLineEx edit_base_marry_state;
	protected EditItemOneLineEx edit_base_personality;
	protected EditItemOneLineEx edit_base_birthday;
	protected EditItemOneLineEx edit_base_constellation;
	protected EditItemOneLineEx edit_base_height;
	protected EditItemOneLineEx edit_base_weight;
	protected EditItemOneLineEx edit_base_body_type;
	protected EditItemOneLineEx edit_base_blood_type;
	protected EditItemOneLineEx edit_base_education;
	protected EditItemOneLineEx edit_base_occupation;
	protected EditItemOneLineEx edit_base_monthly_salary;
	protected EditItemOneLineEx edit_base_ethnic;
	protected EditItemOneLineEx edit_base_residence;
	protected EditItemOneLineEx edit_base_place_of_birth;
	protected EditItemOneLineEx edit_base_qq_number;
	protected EditItemOneLineEx edit_base_contact;
	protected EditItemOneLineEx edit_base_gay_style;

	/**
	 * Match-criteria items. Age, height, weight and area carry two keys each, and the three
	 * EditItem fields here use the base item type instead of the one-line variant.
	 */
	protected EditItemOneLineEx edit_select_friend_age;
	protected EditItemOneLineEx edit_select_friend_height;
	protected EditItemOneLineEx edit_select_friend_weight;
	protected EditItemOneLineEx edit_select_friend_area;
	protected EditItemOneLineEx edit_select_friend_education;
	protected EditItemOneLineEx edit_select_friend_occupational_categories;
	protected EditItemOneLineEx edit_select_friend_monthly_income;
	protected EditItemOneLineEx edit_select_friend_marital_status;
	protected EditItem edit_select_friend_whether_the_image;
	protected EditItem edit_select_friend_have_children;
	protected EditItem edit_select_friend_do_you_want_children;
	protected EditItemOneLineEx edit_select_friend_smoking;
	protected EditItemOneLineEx edit_select_friend_whether_alcohol;
	protected EditItemOneLineEx edit_select_friend_living_conditions;
	protected EditItemOneLineEx edit_select_friend_car_case;
	protected EditItemOneLineEx edit_select_friend_ta_description;

	/**
	 * Work-and-life items; the plain EditItem ones sit beside one-line items, and all get a single
	 * key in onCreate.
	 */
	protected EditItemOneLineEx edit_work_life_income_description;
	protected EditItemOneLineEx edit_work_life_company_type;
	protected EditItemOneLineEx edit_work_life_smoking;
	protected EditItemOneLineEx edit_work_life_whether_alcohol;
	protected EditItemOneLineEx edit_work_life_activity_habits;
	protected EditItemOneLineEx edit_work_life_exercise_habits;
	protected EditItemOneLineEx edit_work_life_living_conditions;
	protected EditItemOneLineEx edit_work_life_car_case;
	protected EditItem edit_work_life_have_children;
	protected EditItem edit_work_life_do_you_want_children;
	protected EditItemOneLineEx edit_work_life_religion;
	protected EditItem edit_work_life_do_you_have_pets;
	protected EditItemOneLineEx edit_work_life_whether_romantic;
	protected EditItem edit_work_life_to_love;
	protected EditItem edit_work_life_marriage;
	protected EditItem edit_work_life_largest_consumer;
	protected EditItem edit_work_life_life_skills;
	protected EditItem edit_work_life_gay59_tag;
	protected EditItem edit_work_life_recent_attention;

	/**
	 * Interest items, all plain EditItem views with a single key each.
	 */
	protected EditItem edit_interest_appetite_favorite_activities;
	protected EditItem edit_interest_appetite_favorite_sports;
	protected EditItem edit_interest_appetite_favorite_music;
	protected EditItem edit_interest_appetite_favorite_films;
	protected EditItem edit_interest_appetite_favorite_food;
	protected EditItem edit_interest_appetite_like_tourism;
	protected EditItem edit_interest_appetite_favorite_entertainment;

	/**
	 * Avatar view, looked up in onCreate but not configured in this class.
	 */
	protected TaonanAvatar edit_avatar;
	
	/**
	 * Header text views that act as toggles, each paired with the content view it expands or
	 * collapses.
	 */
	private TextView selectFriendClickItem, workLifeClickItem, interestAppetiteClickItem;
	private View selectFriendContentPart, workLifeContentPart, interestAppetiteContentPart;
	
	/**
	 * Arrow drawables loaded once in onCreate and shared by all three headers; the right arrow
	 * marks a collapsed section, the bottom arrow an expanded one.
	 */
	private Drawable arrowRightDraw;
	private Drawable arrowBottomDraw;
	/**
	 * Holds at most one dialog at a time; null whenever no dialog is tracked.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Shows a spinner dialog with the given message. Any dialog this class still shows is
	 * cancelled first, so repeated calls never stack dialogs. Call it on the UI thread, as Android
	 * requires for dialogs, and pair each call with closeProcessDialog.
	 */
	protected void showProcessDialog(final String msg) {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.cancel();
			}
		}
		progressDialog = null;
		// Built on the activity itself, so the dialog belongs to this window.
		progressDialog = new ProgressDialog(this);
		// The back key cannot dismiss it; only closeProcessDialog or the next showProcessDialog
		// call removes it.
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	/**
	 * Cancels the tracked dialog if it is showing and forgets it. Calling it with no dialog, or
	 * twice in a row, just leaves the field null.
	 */
	protected void closeProcessDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				// Any exception from cancel is ignored so the field is still reset below.
				try {
					progressDialog.cancel();
				} catch (Exception e) {
				}
			}
		}
		// Cleared even if cancel failed, so the next showProcessDialog starts from a fresh dialog.
		progressDialog = null;
	}

	/**
	 * Inflates the layout, then looks up and configures all views. setContentView must come first,
	 * or every findViewById below returns null. Each lookup assumes the layout declares that id with
	 * that view type; a missing id gives null, and the setKey call right after it throws.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_view_profile);

		// Both drawables are read once here and reused on every toggle instead of being loaded per
		// click.
		arrowRightDraw = getResources().getDrawable(R.drawable.arrow_normal);
		arrowBottomDraw = getResources().getDrawable(R.drawable.arrow_bottom_normal);

		selectFriendClickItem = findViewById(R.id.select_friend_click_item);
		selectFriendContentPart = findViewById(R.id.select_friend_content_part);
		// Toggle handler: only GONE counts as collapsed, so a content view that is VISIBLE or
		// INVISIBLE is collapsed on click and one that is GONE is expanded. The arrow on the right
		// side of the header is swapped in the same step so it matches the new state.
		selectFriendClickItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int visibility = selectFriendContentPart.getVisibility();
				if (visibility == View.GONE) {
					selectFriendClickItem.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowBottomDraw, null);
					selectFriendContentPart.setVisibility(View.VISIBLE);
				} else {
					selectFriendClickItem.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowRightDraw, null);
					selectFriendContentPart.setVisibility(View.GONE);
				}
			}
		});

		workLifeClickItem = findViewById(R.id.work_life_click_item);
		workLifeContentPart = findViewById(R.id.work_life_content_part);
		// Same toggle as above for the work-and-life header; each listener touches only its own
		// header and content view.
		workLifeClickItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int visibility = workLifeContentPart.getVisibility();
				if (visibility == View.GONE) {
					workLifeClickItem.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowBottomDraw, null);
					workLifeContentPart.setVisibility(View.VISIBLE);
				} else {
					workLifeClickItem.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowRightDraw, null);
					workLifeContentPart.setVisibility(View.GONE);
				}
			}
		});

		interestAppetiteClickItem = findViewById(R.id.interest_appetite_click_item);
		interestAppetiteContentPart = findViewById(R.id.interest_appetite_content_part);
		// Same toggle for the interests header.
		interestAppetiteClickItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int visibility = interestAppetiteContentPart.getVisibility();
				if (visibility == View.GONE) {
					interestAppetiteClickItem.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowBottomDraw, null);
					interestAppetiteContentPart.setVisibility(View.VISIBLE);
				} else {
					interestAppetiteClickItem.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowRightDraw, null);
					interestAppetiteContentPart.setVisibility(View.GONE);
				}
			}
		});

		// Final locals, because the anonymous listener below reads them after onCreate returns.
		final View base_data_part = findViewById(R.id.base_data_part);
		final View select_friend_part = findViewById(R.id.select_friend_part);
		final View work_life_part = findViewById(R.id.work_life_part);
		final View interest_appetite_part = findViewById(R.id.interest_appetite_part);
		RoundMultiButton rmb = findViewById(R.id.evp_rmb);
		// Tab handler: exactly one of the four parts ends up visible for which values 1 to 4.
		rmb.setButtonClickListener(new RoundMultiButton.ButtonClickListener() {
			@Override
			public void onClick(int which) {
				// All parts are hidden first so the previously shown part does not stay on screen.
				// A which value outside 1 to 4 matches no case and leaves every part hidden; for
				// example which 3 hides all four, then shows only the work-and-life part.
				base_data_part.setVisibility(View.GONE);
				select_friend_part.setVisibility(View.GONE);
				work_life_part.setVisibility(View.GONE);
				interest_appetite_part.setVisibility(View.GONE);

				// buttons are numbered from 1, left to right
				switch (which) {
				case 1:
					// Each tab press logs an analytics event under the same event id, with a label
					// naming that section, before the part is shown.
					MobclickAgent.onEvent(getTnActivity(), "tn_edit_profile", "基本资料");
					base_data_part.setVisibility(View.VISIBLE);
					break;
				case 2:
					MobclickAgent.onEvent(getTnActivity(), "tn_edit_profile", "择友条件");
					select_friend_part.setVisibility(View.VISIBLE);
					break;
				case 3:
					MobclickAgent.onEvent(getTnActivity(), "tn_edit_profile", "工作生活");
					work_life_part.setVisibility(View.VISIBLE);
					break;
				case 4:
					MobclickAgent.onEvent(getTnActivity(), "tn_edit_profile", "兴趣爱好");
					interest_appetite_part.setVisibility(View.VISIBLE);
					break;
				}
			}
		});

		// Avatar, sex and id are only stored; no key is set on them here.
		edit_avatar = findViewById(R.id.edit_avatar);
		edit_sex_item = findViewById(R.id.edit_sex_item);
		edit_id_item = findViewById(R.id.edit_id_item);
		edit_miniblog_item = findViewById(R.id.edit_miniblog_item);
		// setKey is called right after each lookup, so a null from findViewById fails at once on
		// that line rather than later.
		edit_miniblog_item.setKey("miniblog");
		edit_about_item = findViewById(R.id.edit_about_item);
		edit_about_item.setKey("about");

		edit_base_nickname = findViewById(R.id.edit_base_nickname);
		edit_base_nickname.setKey("netname");
		edit_base_marry_state = findViewById(R.id.edit_base_marry_state);
		edit_base_marry_state.setKey("marital");
		edit_base_personality = findViewById(R.id.edit_base_personality);
		edit_base_personality.setKey("personality");
		edit_base_birthday = findViewById(R.id.edit_base_birthday);
		edit_base_birthday.setKey("birthday");
		// Constellation is the one basic-data item stored without a key.
		edit_base_constellation = findViewById(R.id.edit_base_constellation);
		edit_base_height = findViewById(R.id.edit_base_height);
		edit_base_height.setKey("height");
		edit_base_weight = findViewById(R.id.edit_base_weight);
		edit_base_weight.setKey("weight");
		edit_base_body_type = findViewById(R.id.edit_base_body_type);
		edit_base_body_type.setKey("body");
		edit_base_blood_type = findViewById(R.id.edit_base_blood_type);
		edit_base_blood_type.setKey("blood_type");
		edit_base_education = findViewById(R.id.edit_base_education);
		edit_base_education.setKey("education");
		edit_base_occupation = findViewById(R.id.edit_base_occupation);
		edit_base_occupation.setKey("occupation");
		edit_base_monthly_salary = findViewById(R.id.edit_base_monthly_salary);
		edit_base_monthly_salary.setKey("income");
		edit_base_ethnic = findViewById(R.id.edit_base_ethnic);
		edit_base_ethnic.setKey("national");
		edit_base_residence = findViewById(R.id.edit_base_residence);
		// Residence carries two keys, city as the first and state as the second; place of birth
		// below follows the same order.
		edit_base_residence.setKey("r_city_id");
		edit_base_residence.setKey2("r_state_id");
		edit_base_place_of_birth = findViewById(R.id.edit_base_place_of_birth);
		edit_base_place_of_birth.setKey("n_city_id");
		edit_base_place_of_birth.setKey2("n_state_id");
		edit_base_qq_number = findViewById(R.id.edit_base_qq_number);
		edit_base_qq_number.setKey("qq");
		edit_base_contact = findViewById(R.id.edit_base_contact);
		edit_base_contact.setKey("phone_number");
		edit_base_gay_style = findViewById(R.id.edit_base_gay_style);
		edit_base_gay_style.setKey("match_gay_type");

		// Range items store the minimum under the first key and the maximum under the second, so
		// age uses match_age_min then match_age_max; height and weight follow the same pattern.
		edit_select_friend_age = findViewById(R.id.edit_select_friend_age); 
		edit_select_friend_age.setKey("match_age_min");
		edit_select_friend_age.setKey2("match_age_max");
		edit_select_friend_height = findViewById(R.id.edit_select_friend_height); 
		edit_select_friend_height.setKey("match_height_min");
		edit_select_friend_height.setKey2("match_height_max");
		edit_select_friend_weight = findViewById(R.id.edit_select_friend_weight);
		edit_select_friend_weight.setKey("match_weight_min");
		edit_select_friend_weight.setKey2("match_weight_max");
		// Area mirrors residence: city key first, state key second, both with the match_ prefix.
		edit_select_friend_area = findViewById(R.id.edit_select_friend_area);
		edit_select_friend_area.setKey("match_r_city_id");
		edit_select_friend_area.setKey2("match_r_state_id");
		edit_select_friend_education = findViewById(R.id.edit_select_friend_education);
		edit_select_friend_education.setKey("match_education");
		edit_select_friend_occupational_categories = findViewById(R.id.edit_select_friend_occupational_categories);
		edit_select_friend_occupational_categories.setKey("match_occupation");
		edit_select_friend_monthly_income = findViewById(R.id.edit_select_friend_monthly_income);
		edit_select_friend_monthly_income.setKey("match_income");
		edit_select_friend_marital_status = findViewById(R.id.edit_select_friend_marital_status);
		edit_select_friend_marital_status.setKey("match_marital");
		// These three are plain EditItem views; setKey is called on them the same way as on the
		// one-line items.
		edit_select_friend_whether_the_image = findViewById(R.id.edit_select_friend_whether_the_image);
		edit_select_friend_whether_the_image.setKey("match_have_photo");
		edit_select_friend_have_children = findViewById(R.id.edit_select_friend_have_children);
		edit_select_friend_have_children.setKey("match_have_children");
		edit_select_friend_do_you_want_children = findViewById(R.id.edit_select_friend_do_you_want_children);
		edit_select_friend_do_you_want_children.setKey("match_want_children");
		edit_select_friend_smoking = findViewById(R.id.edit_select_friend_smoking);
		edit_select_friend_smoking.setKey("match_smoker");
		edit_select_friend_whether_alcohol = findViewById(R.id.edit_select_friend_whether_alcohol);
		edit_select_friend_whether_alcohol.setKey("match_drinker");
		edit_select_friend_living_conditions = findViewById(R.id.edit_select_friend_living_conditions);
		edit_select_friend_living_conditions.setKey("match_have_house");
		edit_select_friend_car_case = findViewById(R.id.edit_select_friend_car_case);
		edit_select_friend_car_case.setKey("match_have_car");
		edit_select_friend_ta_description = findViewById(R.id.edit_select_friend_ta_description);
		edit_select_friend_ta_description.setKey("match_about");

		// Work-and-life items each take one key; the match-criteria section above uses the same
		// key names with a match_ prefix for smoking, drinking, house, car and children.
		edit_work_life_income_description = findViewById(R.id.edit_work_life_income_description);
		edit_work_life_income_description.setKey("income_description");
		edit_work_life_company_type = findViewById(R.id.edit_work_life_company_type);
		edit_work_life_company_type.setKey("company_type");
		edit_work_life_smoking = findViewById(R.id.edit_work_life_smoking);
		edit_work_life_smoking.setKey("smoker");
		edit_work_life_whether_alcohol = findViewById(R.id.edit_work_life_whether_alcohol);
		edit_work_life_whether_alcohol.setKey("drinker");
		edit_work_life_activity_habits = findViewById(R.id.edit_work_life_activity_habits);
		edit_work_life_activity_habits.setKey("rest_habbit");
		edit_work_life_exercise_habits = findViewById(R.id.edit_work_life_exercise_habits);
		edit_work_life_exercise_habits.setKey("train_habbit");
		edit_work_life_living_conditions = findViewById(R.id.edit_work_life_living_conditions);
		edit_work_life_living_conditions.setKey("have_house");
		edit_work_life_car_case = findViewById(R.id.edit_work_life_car_case);
		edit_work_life_car_case.setKey("have_car");
		edit_work_life_have_children = findViewById(R.id.edit_work_life_have_children);
		edit_work_life_have_children.setKey("have_children");
		edit_work_life_do_you_want_children = findViewById(R.id.edit_work_life_do_you_want_children);
		edit_work_life_do_you_want_children.setKey("want_children");
		edit_work_life_religion = findViewById(R.id.edit_work_life_religion);
		edit_work_life_religion.setKey("religion");
		edit_work_life_do_you_have_pets = findViewById(R.id.edit_work_life_do_you_have_pets);
		edit_work_life_do_you_have_pets.setKey("have_pet");
		edit_work_life_whether_romantic = findViewById(R.id.edit_work_life_whether_romantic);
		edit_work_life_whether_romantic.setKey("life_romantic");
		edit_work_life_to_love = findViewById(R.id.edit_work_life_to_love);
		edit_work_life_to_love.setKey("love_view");
		edit_work_life_marriage = findViewById(R.id.edit_work_life_marriage);
		edit_work_life_marriage.setKey("marry_view");
		edit_work_life_largest_consumer = findViewById(R.id.edit_work_life_largest_consumer);
		edit_work_life_largest_consumer.setKey("cash_type");
		edit_work_life_life_skills = findViewById(R.id.edit_work_life_life_skills);
		edit_work_life_life_skills.setKey("life_skill");
		edit_work_life_gay59_tag = findViewById(R.id.edit_work_life_gay59_tag);
		edit_work_life_gay59_tag.setKey("self_evaluation");
		edit_work_life_recent_attention = findViewById(R.id.edit_work_life_recent_attention);
		edit_work_life_recent_attention.setKey("nearest_attention");

		// Interest items each take one key, used exactly as spelled here, including favor_tv for
		// the films item.
		edit_interest_appetite_favorite_activities = findViewById(R.id.edit_interest_appetite_favorite_activities);
		edit_interest_appetite_favorite_activities.setKey("favor_activities");
		edit_interest_appetite_favorite_sports = findViewById(R.id.edit_interest_appetite_favorite_sports);
		edit_interest_appetite_favorite_sports.setKey("favor_sports");
		edit_interest_appetite_favorite_music = findViewById(R.id.edit_interest_appetite_favorite_music);
		edit_interest_appetite_favorite_music.setKey("favor_music");
		edit_interest_appetite_favorite_films = findViewById(R.id.edit_interest_appetite_favorite_films);
		edit_interest_appetite_favorite_films.setKey("favor_tv");
		edit_interest_appetite_favorite_food = findViewById(R.id.edit_interest_appetite_favorite_food);
		edit_interest_appetite_favorite_food.setKey("food");
		edit_interest_appetite_like_tourism = findViewById(R.id.edit_interest_appetite_like_tourism);
		edit_interest_appetite_like_tourism.setKey("favor_place");
		edit_interest_appetite_favorite_entertainment = findViewById(R.id.edit_interest_appetite_favorite_entertainment);
		edit_interest_appetite_favorite_entertainment.setKey("entertainment_place");
	}
	
	/**
	 * Parses a decimal string to int, returning 0 for null or for text Integer.valueOf rejects.
	 * For example "170" gives 170, while "abc", " 5" with a leading space, and "99999999999",
	 * which overflows int, all give 0. A real value of 0 cannot be told apart from a failed parse.
	 */
	protected static int intValue(String value) {
		int result = 0;
		try {
			if (value != null) {
				// Integer.valueOf returns an Integer that is unboxed into the int result here.
				result = Integer.valueOf(value);
			}
		} catch (NumberFormatException e) {
		}
		return result;
	}
	
	/**
	 * Static wrapper that passes one int value and its option table to OptionsUtil.toString and
	 * returns its text unchanged.
	 */
	protected static String getOptionString(Option[] options, int val) {
		return OptionsUtil.toString(options, val);
	}
	
	/**
	 * Same as getOptionString, but for several values held in a Vector; the OptionsUtil overload
	 * decides how they are joined.
	 */
	protected static String getOptionsString(Option[] options, Vector<Integer> vals) {
		return OptionsUtil.toString(options, vals);
	}
	
	/**
	 * Public getters expose the item fields to code that holds this activity; each returns the
	 * value stored in onCreate, or null if onCreate has not yet run.
	 */
	public EditItemOneLineEx getEdit_sex_item() {
		return edit_sex_item;
	}

	public EditItemOneLineEx getEdit_id_item() {
		return edit_id_item;
	}

	public EditItemOneLineEx getEdit_miniblog_item() {
		return edit_miniblog_item;
	}

	public EditItemOneLineEx getEdit_about_item() {
		return edit_about_item;
	}

	public EditItemOneLineEx getEdit_base_nickname() {
		return edit_base_nickname;
	}

	public EditItemOneLineEx getEdit_base_marry_state() {
		return edit_base_marry_state;
	}

	public EditItemOneLineEx getEdit_base_personality() {
		return edit_base_personality;
	}

	public EditItemOneLineEx getEdit_base_birthday() {
		return edit_base_birthday;
	}

	/**
	 * Returns the constellation item, which has no key set on it by this class.
	 */
	public EditItemOneLineEx getEdit_base_constellation() {
		return edit_base_constellation;
	}

	public EditItemOneLineEx getEdit_base_height() {
		return edit_base_height;
	}

	public EditItemOneLineEx getEdit_base_weight() {
		return edit_base_weight;
	}

	public EditItemOneLineEx getEdit_base_body_type() {
		return edit_base_body_type;
	}

	public EditItemOneLineEx getEdit_base_blood_type() {
		return edit_base_blood_type;
	}

	public EditItemOneLineEx getEdit_base_education() {
		return edit_base_education;
	}

	public EditItemOneLineEx getEdit_base_occupation() {
		return edit_base_occupation;
	}

	public EditItemOneLineEx getEdit_base_monthly_salary() {
		return edit_base_monthly_salary;
	}

	public EditItemOneLineEx getEdit_base_ethnic() {
		return edit_base_ethnic;
	}

	public EditItemOneLineEx getEdit_base_residence() {
		return edit_base_residence;
	}

	public EditItemOneLineEx getEdit_base_place_of_birth() {
		return edit_base_place_of_birth;
	}

	public EditItemOneLineEx getEdit_base_qq_number() {
		return edit_base_qq_number;
	}

	public EditItemOneLineEx getEdit_base_contact() {
		return edit_base_contact;
	}

	/**
	 * The age, height and weight items returned by these getters each carry both a min and a max
	 * key.
	 */
	public EditItemOneLineEx getEdit_select_friend_age() {
		return edit_select_friend_age;
	}

	public EditItemOneLineEx getEdit_select_friend_height() {
		return edit_select_friend_height;
	}

	public EditItemOneLineEx getEdit_select_friend_weight() {
		return edit_select_friend_weight;
	}

	public EditItemOneLineEx getEdit_select_friend_area() {
		return edit_select_friend_area;
	}

	public EditItemOneLineEx getEdit_select_friend_education() {
		return edit_select_friend_education;
	}

	public EditItemOneLineEx getEdit_select_friend_occupational_categories() {
		return edit_select_friend_occupational_categories;
	}

	public EditItemOneLineEx getEdit_select_friend_monthly_income() {
		return edit_select_friend_monthly_income;
	}

	public EditItemOneLineEx getEdit_select_friend_marital_status() {
		return edit_select_friend_marital_status;
	}

	/**
	 * Returns the base EditItem type, not EditItemOneLineEx, matching the field declaration; the
	 * same holds for the other plain EditItem getters.
	 */
	public EditItem getEdit_select_friend_whether_the_image() {
		return edit_select_friend_whether_the_image;
	}

	public EditItem getEdit_select_friend_have_children() {
		return edit_select_friend_have_children;
	}

	public EditItem getEdit_select_friend_do_you_want_children() {
		return edit_select_friend_do_you_want_children;
	}

	public EditItemOneLineEx getEdit_select_friend_smoking() {
		return edit_select_friend_smoking;
	}

	public EditItemOneLineEx getEdit_select_friend_whether_alcohol() {
		return edit_select_friend_whether_alcohol;
	}

	public EditItemOneLineEx getEdit_select_friend_living_conditions() {
		return edit_select_friend_living_conditions;
	}

	public EditItemOneLineEx getEdit_select_friend_car_case() {
		return edit_select_friend_car_case;
	}

	public EditItemOneLineEx getEdit_select_friend_ta_description() {
		return edit_select_friend_ta_description;
	}

	/**
	 * Work-and-life getters, in the same order as the keys are set in onCreate.
	 */
	public EditItemOneLineEx getEdit_work_life_income_description() {
		return edit_work_life_income_description;
	}

	public EditItemOneLineEx getEdit_work_life_company_type() {
		return edit_work_life_company_type;
	}

	public EditItemOneLineEx getEdit_work_life_smoking() {
		return edit_work_life_smoking;
	}

	public EditItemOneLineEx getEdit_work_life_whether_alcohol() {
		return edit_work_life_whether_alcohol;
	}

	public EditItemOneLineEx getEdit_work_life_activity_habits() {
		return edit_work_life_activity_habits;
	}

	public EditItemOneLineEx getEdit_work_life_exercise_habits() {
		return edit_work_life_exercise_habits;
	}

	public EditItemOneLineEx getEdit_work_life_living_conditions() {
		return edit_work_life_living_conditions;
	}

	public EditItemOneLineEx getEdit_work_life_car_case() {
		return edit_work_life_car_case;
	}

	public EditItem getEdit_work_life_have_children() {
		return edit_work_life_have_children;
	}

	public EditItem getEdit_work_life_do_you_want_children() {
		return edit_work_life_do_you_want_children;
	}

	public EditItemOneLineEx getEdit_work_life_religion() {
		return edit_work_life_religion;
	}

	public EditItem getEdit_work_life_do_you_have_pets() {
		return edit_work_life_do_you_have_pets;
	}

	public EditItemOneLineEx getEdit_work_life_whether_romantic() {
		return edit_work_life_whether_romantic;
	}

	public EditItem getEdit_work_life_to_love() {
		return edit_work_life_to_love;
	}

	public EditItem getEdit_work_life_marriage() {
		return edit_work_life_marriage;
	}

	public EditItem getEdit_work_life_largest_consumer() {
		return edit_work_life_largest_consumer;
	}

	public EditItem getEdit_work_life_life_skills() {
		return edit_work_life_life_skills;
	}

	public EditItem getEdit_work_life_gay59_tag() {
		return edit_work_life_gay59_tag;
	}

	public EditItem getEdit_work_life_recent_attention() {
		return edit_work_life_recent_attention;
	}

	/**
	 * Interest getters; every one returns a plain EditItem.
	 */
	public EditItem getEdit_interest_appetite_favorite_activities() {
		return edit_interest_appetite_favorite_activities;
	}

	public EditItem getEdit_interest_appetite_favorite_sports() {
		return edit_interest_appetite_favorite_sports;
	}

	public EditItem getEdit_interest_appetite_favorite_music() {
		return edit_interest_appetite_favorite_music;
	}

	public EditItem getEdit_interest_appetite_favorite_films() {
		return edit_interest_appetite_favorite_films;
	}

	public EditItem getEdit_interest_appetite_favorite_food() {
		return edit_interest_appetite_favorite_food;
	}

	public EditItem getEdit_interest_appetite_like_tourism() {
		return edit_interest_appetite_like_tourism;
	}

	/**
	 * Last getter; like the others it returns the field directly without any lookup or check.
	 */
	public EditItem getEdit_interest_appetite_favorite_entertainment() {
		return edit_interest_appetite_favorite_entertainment;
	}
}

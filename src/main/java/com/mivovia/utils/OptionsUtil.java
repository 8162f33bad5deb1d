/*
 * Holds the option arrays the profile screens show, and the lookups between stored ids and their
 * texts. The arrays are built once at class load by four helpers: of numbers single choices from
 * 1, bits gives multi-select flags, range makes numeric choices whose id is the value itself, and
 * any puts an id-0 entry in front. getOption and the toString methods map ids back to text,
 * toBoolean and getIds convert between an id list and checked rows, and getConstellation maps a
 * birthday to one of twelve signs.
 */
package com.mivovia.utils;

import java.util.Vector;

/** The select lists of the profile screens. Multi-select lists use bit ids (1, 2, 4, ...), summed on the server. */
public class OptionsUtil {
	/**
	 * range(18, 60, ...) gives 43 entries with ids 18 to 60, so the stored id is the age itself;
	 * ages1 and ages2 are separate arrays with the same content.
	 */
	public static final Option[] ages1 = range(18, 60, "岁");
	public static final Option[] ages2 = range(18, 60, "岁");
	public static final Option[] heights = range(150, 200, "cm");
	public static final Option[] weights = range(40, 120, "kg");
	public static final Option[] maritals = of("未婚", "离异", "丧偶");
	public static final Option[] personalities = of("开朗", "温柔", "内向", "幽默", "稳重", "活泼", "直率", "体贴");
	public static final Option[] body_types = of("偏瘦", "匀称", "健壮", "微胖", "较胖");
	public static final Option[] blood_types = of("A型", "B型", "AB型", "O型", "其他");
	public static final Option[] educations = of("初中及以下", "高中/中专", "大专", "本科", "硕士", "博士");
	public static final Option[] occupations = of("学生", "企业职员", "公务员", "教师", "医护人员", "IT/技术", "销售",
			"自由职业", "个体经营", "军人/警察", "其他");
	public static final Option[] incomes = of("2000元以下", "2000-5000元", "5000-10000元", "10000-20000元", "20000元以上");
	public static final Option[] nationals = of("汉族", "蒙古族", "回族", "藏族", "维吾尔族", "苗族", "彝族", "壮族", "满族",
			"朝鲜族", "其他");
	public static final Option[] income_description = of("固定工资", "工资加奖金", "经营收入", "投资收入", "不固定");
	public static final Option[] company_type = of("国家机关", "事业单位", "国有企业", "外资企业", "民营企业", "自营公司", "其他");
	public static final Option[] smoker = of("不吸烟", "偶尔吸", "经常吸");
	public static final Option[] drinker = of("不喝酒", "偶尔喝", "经常喝");
	public static final Option[] rest_habit = of("早睡早起", "经常熬夜", "不规律");
	public static final Option[] train_habit = of("每天锻炼", "每周几次", "偶尔锻炼", "很少锻炼");
	public static final Option[] has_house = of("已购房", "与父母同住", "租房", "单位宿舍");
	public static final Option[] has_car = of("已购车", "未购车");
	public static final Option[] has_children = of("没有", "有，和我住", "有，不和我住");
	public static final Option[] want_children = of("想要", "不想要", "视情况而定");
	public static final Option[] religion = of("无", "佛教", "道教", "基督教", "天主教", "伊斯兰教", "其他");
	public static final Option[] has_pet = of("没有", "有猫", "有狗", "有其他宠物");
	public static final Option[] life_romantic = of("很浪漫", "一般", "不浪漫");

	public static final Option[] zy_educations = any(educations);
	public static final Option[] zy_occupations = any(occupations);
	public static final Option[] zy_incomes = any(incomes);
	public static final Option[] zy_maritals = any(maritals);
	public static final Option[] zy_has_photo = any(of("有照片"));
	public static final Option[] zy_has_children = any(has_children);
	public static final Option[] zy_want_children = any(want_children);
	public static final Option[] zy_smoker = any(smoker);
	public static final Option[] zy_drinker = any(drinker);
	public static final Option[] zy_has_house = any(has_house);
	public static final Option[] zy_has_car = any(has_car);

	/**
	 * Ids here are 1, 2, 4, 8 and so on, so every subset sums to a different int; choosing the
	 * first and third entries stores 1 + 4 = 5.
	 */
	public static final Option[] love_view = bits("一见钟情", "日久生情", "细水长流", "轰轰烈烈", "顺其自然");
	public static final Option[] marry_view = bits("尽快结婚", "一两年内结婚", "时机成熟就结婚", "不急着结婚");
	public static final Option[] cash_type = bits("衣着", "美食", "旅游", "数码产品", "书籍", "娱乐", "储蓄投资");
	public static final Option[] lift_skill = bits("做饭", "家务", "修理", "开车", "理财", "照顾人");
	public static final Option[] self_evaluation_for_woman = bits("温柔", "可爱", "知性", "独立", "贤惠", "活泼", "文静", "时尚");
	public static final Option[] self_evaluation_for_man = bits("成熟", "稳重", "幽默", "阳光", "体贴", "上进", "憨厚", "帅气");
	public static final Option[] nearest_attention = bits("工作", "学习", "感情", "健康", "旅行", "投资理财", "家庭");
	public static final Option[] favor_activities = bits("上网", "看书", "旅游", "逛街", "唱歌", "摄影", "下棋", "做饭");
	public static final Option[] favor_sports = bits("跑步", "游泳", "篮球", "足球", "羽毛球", "乒乓球", "健身", "登山");
	public static final Option[] favor_music = bits("流行", "摇滚", "古典", "民谣", "爵士", "说唱", "民族");
	public static final Option[] favor_tv = bits("喜剧", "爱情", "动作", "科幻", "悬疑", "纪录片", "动画");
	public static final Option[] favor_food = bits("川菜", "粤菜", "湘菜", "鲁菜", "西餐", "日韩料理", "小吃");
	public static final Option[] favor_place = bits("海边", "山区", "古镇", "大城市", "草原", "国外");
	public static final Option[] entertainment_place = bits("电影院", "KTV", "酒吧", "咖啡馆", "茶馆", "公园");

	/** In calendar order from January: each sign starts in its month on the day in SIGN_START. */
	private static final Option[] constellations = of("水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座",
			"处女座", "天秤座", "天蝎座", "射手座", "摩羯座");
	private static final int[] SIGN_START = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	private static Option[] of(String... texts) {
		Option[] ops = new Option[texts.length];
		for (int i = 0; i < texts.length; i++)
			ops[i] = new Option(i + 1, texts[i]);
		return ops;
	}

	/**
	 * Entry i gets 1 << i, the same flag that TaonanUtil.decompositionNumber splits back out of a
	 * stored sum.
	 */
	private static Option[] bits(String... texts) {
		Option[] ops = new Option[texts.length];
		for (int i = 0; i < texts.length; i++)
			ops[i] = new Option(1 << i, texts[i]);
		return ops;
	}

	/**
	 * Both bounds are included: from 150 to 200 gives 51 entries, and each text is the number
	 * followed by the unit, such as 150cm.
	 */
	private static Option[] range(int from, int to, String unit) {
		Option[] ops = new Option[to - from + 1];
		for (int i = from; i <= to; i++)
			ops[i - from] = new Option(i, i + unit);
		return ops;
	}

	/** The list with "不限" (id 0) in front, for the wished partner. */
	private static Option[] any(Option[] options) {
		Option[] ops = new Option[options.length + 1];
		ops[0] = new Option(0, "不限");
		// System.arraycopy copies references, so the entries after index 0 are the same Option
		// objects as in the source array.
		System.arraycopy(options, 0, ops, 1, options.length);
		return ops;
	}

	/**
	 * Linear scan that returns the first option whose id matches, or null; id 0 is never found in
	 * a list built by of.
	 */
	public static Option getOption(Option[] options, int id) {
		for (Option op : options) {
			if (op.id == id)
				return op;
		}
		return null;
	}

	public static String toString(Option[] options, int val) {
		Option op = getOption(options, val);
		return op == null ? "" : op.text;
	}

	/**
	 * Output follows the order of options, not of vals, and ids with no option are skipped; vals
	 * [4, 1] over a bits list gives the first and then the third text, joined by "、".
	 */
	public static String toString(Option[] options, Vector<Integer> vals) {
		StringBuffer sb = new StringBuffer();
		for (Option op : options) {
			if (vals.contains(op.id))
				sb.append(sb.length() > 0 ? "、" : "").append(op.text);
		}
		return sb.toString();
	}

	/** Birthday "yyyy-MM-dd"; other text gives the first sign. */
	public static Option getConstellation(String birthday) {
		try {
			// Month is the second part and day the third; a null text, too few parts, a part that
			// isn't a number, or a month outside 1 to 12 each end in a RuntimeException caught
			// below.
			String[] parts = birthday.split("-");
			return getConstellation(Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
		} catch (RuntimeException e) {
			return constellations[0];
		}
	}

	/** month 1..12 */
	public static Option getConstellation(int month, int day) {
		// A day before its month's start belongs to the previous sign, and the day is not
		// range-checked. Month 3, day 10: i = 2, 10 < 21, so index (2 + 11) % 12 = 1. Month 1, day
		// 5 wraps to index 11. Month 3, day 21 stays at index 2.
		int i = month - 1;
		return constellations[day < SIGN_START[i] ? (i + 11) % 12 : i];
	}

	/**
	 * One flag per row of options, true where that row's id is in vals; fed the ids from
	 * TaonanUtil.decompositionNumber, this turns a stored sum into checked rows.
	 */
	public static boolean[] toBoolean(Option[] options, Vector<Integer> vals) {
		boolean[] selected = new boolean[options.length];
		for (int i = 0; i < options.length; i++)
			selected[i] = vals.contains(options[i].id);
		return selected;
	}

	/**
	 * Reverse of toBoolean: collects the ids of checked rows in option order, and selected must be
	 * at least as long as options.
	 */
	public static Vector<Integer> getIds(Option[] options, boolean[] selected) {
		Vector<Integer> ids = new Vector<Integer>();
		for (int i = 0; i < options.length; i++) {
			if (selected[i])
				ids.add(options[i].id);
		}
		return ids;
	}
}

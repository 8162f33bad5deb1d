/*
 * Backs the recent-contacts ListView, keeping its own ordered Contact list that callers fill with
 * setContacts or addItems and then reorder with sort or addContactToFirst. getView binds each row
 * from that list and stores the row position in the tags of the clickable views. The three click
 * listeners read that position back and pass the Contact to the listener that was set. Avatars
 * load through ImageCacheUtil. When a download finishes, imageCacheCallback updates any visible
 * avatar whose tag still holds that url. The system account is kept at the top of the list, shown
 * with its own icon, and gets no more or delete buttons.
 */
package com.mivovia.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivovia.R;
import com.mivovia.domain.Contact;
import com.mivovia.domain.Profile;
import com.mivovia.factory.AppFactory;
import com.mivovia.factory.MessageDao;
import com.mivovia.system.Config;
import com.mivovia.system.GlobalData;
import com.mivovia.utils.FaceUtil;
import com.mivovia.utils.ImageCacheUtil;
import com.mivovia.utils.TaonanUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class RecentContactItemAdapter extends RecommendItemAdapter{
	/**
	 * The adapter owns this list. The methods that change it mostly lock on it, and getContacts
	 * hands out the live instance.
	 */
	private final ArrayList<Contact> contacts = new ArrayList<Contact>();
	private LayoutInflater inflater;
	private RecentContactItemListener listener;
	private boolean isAbout;
	/**
	 * Set by actDelete() and cleared by cancelDelete(); while true, every row shows its close
	 * area.
	 */
	private boolean actDelete=false;
	private boolean showDistance = false;//是否显示距离
	private boolean isShowMoreBtn=false;//是否显示设置按钮
	private boolean isShowArrow=true;//是否显示箭头
	
	private ListView listView;
	
	private static class Holder {
		ImageView avatar;
		View item_more_btn;
		TextView nickname;
		TextView intro;
		TextView blog;
		TextView distance;
		TextView new_msg_count;
		
		View close_area;
		View arrow;
		View close_btn;
		View click_item;
		View online;
	}

    private BitmapDrawable defaultManHead;
    private BitmapDrawable defaultWomanHead;
    private BitmapDrawable sys_icon;

	public RecentContactItemAdapter(ListView listView, boolean about) {
		this.isAbout = about;
		Context context = listView.getContext();
		this.listView = listView;
		this.inflater = LayoutInflater.from(context);
        // imageCacheCallback is a field initializer declared later, and those run before this
        // body, so the callback is not null when passed here.
        imageCacheUtil = new ImageCacheUtil(this.imageCacheCallback);
        defaultManHead = (BitmapDrawable) context.getResources().getDrawable(R.drawable.man_head);
        defaultWomanHead = (BitmapDrawable) context.getResources().getDrawable(R.drawable.woman_head);
        sys_icon = (BitmapDrawable) context.getResources().getDrawable(R.drawable.xitong);
    }


	
	@Override
	public void setShowMoreBtn(boolean showMoreBtn) {
		this.isShowMoreBtn = showMoreBtn;
	}
	
	@Override
	public void setShowArrow(boolean showArrow) {
		this.isShowArrow = showArrow;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Contact getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void addItems(ArrayList<Contact> adds) {
		// A contact already present, found through Contact.equals, moves to the end instead of
		// appearing twice: with [A,B,C], adding [B,D] gives [A,C,B,D].
		for (Contact add : adds) {
			int index = contacts.indexOf(add);
			if (index != -1) {
				contacts.remove(index);
			}
			contacts.add(add);
		}
	}

	@Override
	public void sort() {
		// Online contacts come first, each group in ascending distance: online at 5 and 2 and
		// offline at 1 end up as 2, 5, 1.
		Collections.sort(this.contacts, new Comparator<Contact>() {
			@Override
			public int compare(Contact o1, Contact o2) {
				if (o1.isOnline() == o2.isOnline()) {
					return compareDistance(o1, o2);
				} else {
					return o1.isOnline() ? -1 : 1;
				}
			}

			private int compareDistance(Contact o1, Contact o2) {
				return o1.getDistance().equals(o2.getDistance()) ? 0
						: (o1.getDistance() > o2.getDistance() ? 1 : -1);
			}
		});
		// After sorting, the first system-account entry found is taken out, its profile name and
		// custom url are set to fixed values, and it is put back at index 0.
		int systemIndex = -1;
		for (int i = 0; i < contacts.size(); i++) {
			Contact contact = contacts.get(i);
			if (Config.JABBER_SYSTEM_ACCOUNT.equals(contact.getUsrId())) {
				systemIndex = i;
				break;
			}
		}
		if (-1 != systemIndex) {
			Contact contact = contacts.remove(systemIndex);
			Profile p = contact.getProfile();
			if (p != null) {
				p.setNetname("示例网");
			}
			contact.setCustomurl("http://www.appsite.example/static/zh_cn/insidepage/gay/gay/images/icon_logo.png");
			contacts.add(0, contact);
		}
	}

	@Override
	public void setContacts(ArrayList<Contact> newContacts) {
		synchronized (contacts) {
			this.contacts.clear();
			this.contacts.addAll(newContacts);
		}
	}
	private View.OnClickListener imageClickListener=new View.OnClickListener(){  
		@Override
		public void onClick(View item) {
			// The position is on the avatar's parent, because getView stores it there rather than
			// on the avatar, whose tag holds the url.
			Object tag=((View)item.getParent()).getTag();
			if(RecentContactItemAdapter.this.listener!=null&&tag!=null&&tag instanceof Integer){
				Integer pos=(Integer)tag; 
				RecentContactItemAdapter.this.listener.onImageClicked(getItem(pos));
			}
		}
	};
	
	private View.OnClickListener closeBtnClickListener=new View.OnClickListener(){
		@Override
		public void onClick(View item) {
			Integer pos=(Integer)item.getTag(); 
			if(RecentContactItemAdapter.this.listener!=null){
				RecentContactItemAdapter.this.listener.onDeleteBtnClicked(getItem(pos));
			}
		}
    };
    
	private View.OnClickListener itemClickListener=new View.OnClickListener(){
		@Override
		public void onClick(View item) {
			Integer pos=(Integer)item.getTag();
			// A row's tag can still hold a position from an earlier, longer list, so a position at
			// or past getCount() is ignored.
			if(getCount()>pos){
				Contact contact=RecentContactItemAdapter.this.getItem(pos);
				if(RecentContactItemAdapter.this.listener!=null){
					RecentContactItemAdapter.this.listener.onItemClicked(contact);
				}
			}
		}
    };
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recent_contact_item_list_entry, null);
			holder = new Holder();
			holder.avatar = convertView.findViewById(R.id.avatar);
			
			holder.item_more_btn =  convertView.findViewById(R.id.item_more_btn);
			
			holder.nickname = convertView.findViewById(R.id.nickname);
			holder.intro = convertView.findViewById(R.id.intro);
			holder.blog = convertView.findViewById(R.id.blog);
			holder.distance = convertView.findViewById(R.id.distance);
			holder.arrow = convertView.findViewById(R.id.arrow);
			holder.new_msg_count = convertView.findViewById(R.id.new_msg_count);
			holder.close_area = convertView.findViewById(R.id.close_area);
			holder.online = convertView.findViewById(R.id.online);
			holder.click_item=convertView.findViewById(R.id.click_item);
			holder.close_btn=convertView.findViewById(R.id.close_btn);
			holder.click_item.setOnClickListener(itemClickListener);
			holder.close_btn.setOnClickListener(closeBtnClickListener);
			holder.avatar.setOnClickListener(imageClickListener);
			
			holder.item_more_btn.setOnClickListener(itemMoreBtnClickListener);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Contact item = getItem(position);
		if (showDistance) {
			holder.distance.setVisibility(View.VISIBLE);
		} else {
			holder.distance.setVisibility(View.GONE);
		}
		
		// GlobalData holds the unread count per user id; the badge is shown only for a count above
		// zero.
		Integer count=GlobalData.get(item.getUsrId());
		if(count!=null&&count>0){
			holder.new_msg_count.setVisibility(View.VISIBLE);
		}else{
			holder.new_msg_count.setVisibility(View.GONE);
		}
		
		if(actDelete){
			holder.close_area.setVisibility(View.VISIBLE);
		}else{
			holder.close_area.setVisibility(View.GONE);
		}
		if (isShowArrow) {
			holder.arrow.setVisibility(View.VISIBLE);
		}else{
			holder.arrow.setVisibility(View.GONE);
		}
		// The more button follows isShowMoreBtn first, and the system-account check below then
		// hides it again, so the order of these two blocks matters.
		if(this.isShowMoreBtn) {// 展示更多按钮
			holder.item_more_btn.setVisibility(View.VISIBLE);
		} else {
			holder.item_more_btn.setVisibility(View.GONE);
		}
		//系统账户不显示更多和删除按钮
		if(Config.JABBER_SYSTEM_ACCOUNT.equals(item.getUsrId())){
			holder.item_more_btn.setVisibility(View.GONE);
			holder.close_btn.setVisibility(View.GONE);
		}else{
			holder.close_btn.setVisibility(View.VISIBLE);
		}
		
		if (item.isOnline()) {
			holder.online.setVisibility(View.VISIBLE);
		} else {
			holder.online.setVisibility(View.GONE);
		}
		//设置tag
		holder.item_more_btn.setTag(Integer.valueOf(position));
		holder.close_btn.setTag(Integer.valueOf(position));
		holder.click_item.setTag(Integer.valueOf(position));
		((View)holder.avatar.getParent()).setTag(Integer.valueOf(position));
		
		holder.nickname.setText(item.getNetname());
		holder.new_msg_count.setText(String.valueOf(count));
		//系统消息
		if(Config.JABBER_SYSTEM_ACCOUNT.equals(item.getUsrId())){
			holder.distance.setText("");
		}else{
			holder.distance.setText(item.getKm());
		}
		holder.blog.setText(getIntro(item));
		holder.intro.setText(getProfession(item));
		
		Drawable defDraw;
	    // The placeholder shown until the avatar loads: the system icon, or a woman's or man's
	    // default head chosen by isFemale().
	    if (Config.JABBER_SYSTEM_ACCOUNT.equals(item.getUsrId())) {
            defDraw = sys_icon;
        } else if (item.isFemale()) {
            defDraw = defaultWomanHead;
        } else {
        	defDraw = defaultManHead;
        }
		
		//图片的url
		String url=getAvatarUrl(item);
		Drawable drawable=imageCacheUtil.getDrawable(url, defDraw);
		holder.avatar.setImageDrawable(drawable);//头像相关
		// The url tag is how imageCacheCallback finds this row when the download finishes.
		holder.avatar.setTag(url);
		return convertView;
	}
	
    private String getAvatarUrl(Contact contact) {
    	// A custom url counts only when URLUtil accepts it as a network url. Otherwise the
    	// profile's head url is used, or, with no profile, a fixed default image chosen by gender.
    	String url=contact.getCustomurl();
    	if(URLUtil.isNetworkUrl(url)){//是有网络的图片
    		return url;
    	}
        Profile profile = contact.getProfile();
        if (profile != null) {
            url = profile.getHeadurl();
        } else {
            if (contact.isFemale()) {
            	url = "http://img.appsite.example/static/public/images/market_default/head_1_1.gif";
            } else {
            	url = "http://img.appsite.example/static/public/images/market_default/head_1_2.gif";
            }
        }
        return url;
    }
	private CharSequence getIntro(Contact contact) {
		CharSequence sequence=null;
		String s;
		// The list view shows the last message of the conversation between the session user and
		// this contact, or a single space when there is none; the about view shows the profile's
		// about text.
		if (!isAbout) {
			int selfUsrId = AppFactory.getSession().getUsrId();
			int contactUsrId = contact.getUsrId();
			s =MessageDao.get().findConversaionLastMessage(selfUsrId, contactUsrId);
			sequence=s;
			if (sequence == null) {
				sequence=s = " ";
			}
		} else {
			s = contact.getProfile().getAbout();
			sequence=s;
		}
		if(Config.JABBER_SYSTEM_ACCOUNT.equals(contact.getUsrId())){//系统消息
			// System HTML is flattened. For example, "a<br>b&nbsp;&nbsp;c" becomes "a\nb c": tags
			// are dropped and runs of spaces collapse to one.
			sequence=s.replace("\n", "").replace("\r", "").replace("<p", "<br/><p")
					.replace("<br>", "\n")
					.replace("<br/>", "\n")
					.replace("&nbsp;", " ")
					.replace("　", "  ")
					.replaceAll("<.*?>", "")
					.replaceAll(" +", " ").trim();
		}
		// FaceUtil.format turns the text into a CharSequence. If it throws, the unformatted text
		// stays and null becomes a single space.
		try {
			sequence = FaceUtil.format(sequence);
		}
		catch (Exception e) {
			if (sequence == null) {
				sequence=" ";
			}
		}
		return sequence;
	}

	public String getProfession(Contact contact) {
		String s;
		// The profile found here is stored on the contact, so later calls and getIntro can use it.
		Profile profile = contact.tryAllWayToGetProfile();
		contact.setProfile(profile);//填值
		if(Config.JABBER_SYSTEM_ACCOUNT.equals(contact.getUsrId())){
			s="系统账户";
		}else{
			// The line reads age岁|heightCM|weightKG| and then the income for gender 2 or the
			// occupation for anyone else. If that value equals "保密", the trailing bar is removed:
			// age 25, 175, 60 gives "25岁|175CM|60KG".
			String age = TaonanUtil.formatAgeWithBirthday(profile.getBirthday()) + "岁";
			StringBuilder profession = new StringBuilder(age).append("|").append(profile.getHeight()).append("CM|")
					.append(profile.getWeight()).append("KG|");
			if (2 == contact.getGender()) {
				String st = profile.getIncomeStr().trim();
				if (!"保密".equals(st)) {
					profession.append(st);
				} else {
					profession.deleteCharAt(profession.length() - 1);// 移掉最后的"|"
				}
			} else {
				String st = profile.getOccupationName();
				if (!"保密".equals(st)) {
					profession.append(st);
				} else {
					profession.deleteCharAt(profession.length() - 1);// 移掉最后的"|"
				}
			}
			s=profession.toString();
		}
		return s;
	}

	public void setRecentContactItemListener(RecentContactItemListener listener) {
		this.listener = listener;
	}

	public int getPosition(Contact contact) {
		return contacts.indexOf(contact);
	}
	// 把联系人从之前的位置移动到第一位(操作的是contacts)
	public void addContactToFirst(Contact contact) {
		synchronized (contacts) {
			// Moves an existing contact to the front, or inserts a new one, at index 1 instead of
			// 0 when the system account leads, so it stays on top; the size is then copied into
			// GlobalData.totalOfRcent.
			int index = contacts.indexOf(contact);
			if (-1 != index) {
				contacts.remove(index);
			}
			int ind=0;
			if(contacts.size()>0){
				Contact c=contacts.get(0);
				if(Config.JABBER_SYSTEM_ACCOUNT.equals(c.getUsrId())){//系统消息
					ind=1;
				}
			}
			contacts.add(ind, contact);
			GlobalData.totalOfRcent = contacts.size();
		}
	}
	//在列表中更新联系人
	@Override
	public boolean update(Contact contact) {
		synchronized (contacts) {
			// The contact is found through equals and replaced where it is, so its position is
			// kept; it returns false and adds nothing when the contact is absent.
			int index = contacts.indexOf(contact);
			boolean ret = false;
			if (-1 != index) {
				contacts.set(index, contact);
				ret = true;
			}
			GlobalData.totalOfRcent = contacts.size();
			return ret;
		}
	}
	
	private final ImageCacheUtil imageCacheUtil;
	private ImageCacheUtil.CallBack imageCacheCallback=new ImageCacheUtil.CallBack() {
		@Override
		public void success(String url, SoftReference<Drawable> srd) {
			// Only visible rows are scanned, and an avatar takes the image only when its tag still
			// equals the downloaded url, since the row may have been rebound to another contact
			// meanwhile.
			int count=listView.getChildCount();
			for(int i=0;i<count;i++){
				View view=listView.getChildAt(i);
				if(view!=null){
					View iv=view.findViewById(R.id.avatar);
					if(iv!=null&&iv instanceof ImageView){
						if(url.equals(iv.getTag())){
							if(iv.isShown()){
								((ImageView)iv).setImageDrawable(srd.get());
							}
						}
					}
				}
			}
		}
		
		@Override
		public void failure(String url) {
		}
	};
	/**
	 * 设置在线标志
	 * @param onlineIds
	 * @return 是否有标志改变 
	 */
	@Override
	public boolean markOnline(HashSet<Integer> onlineIds) {
		// preType becomes 1 for ids in the set and 2 for all others, and the method returns true
		// only if at least one contact changed, so the caller can skip a redraw otherwise.
		boolean ret = false;
		for (Contact contact : contacts) {
			if (onlineIds.contains(contact.getUsrId())) {
				if (1 != contact.getPreType()) {
					contact.setPreType(1);
					ret = true;
				}
			} else {
				if (2 != contact.getPreType()) {
					contact.setPreType(2);
					ret = true;
				}
			}
		}
		return ret;
	}

	@Override
	public HashSet<Integer> getContactUserIds() {
		// Contacts without a user id are left out; since the result is a set, duplicate ids appear
		// once.
		HashSet<Integer> ids = new HashSet<Integer>();
		for (Contact contact : contacts) {
			Integer id = contact.getUsrId();
			if (id != null) {
				ids.add(id);
			}
		}
		return ids;
	}

	@Override
	public ArrayList<Contact> getContacts() {
		return this.contacts;
	}
	
	@Override
	public void setShowDistance(boolean b) {
		this.showDistance = b;
	}
	
	public boolean remove(int position) {
		synchronized (contacts) {
			// ArrayList.remove(int) throws for a position out of range and returns the removed
			// element, so this is false only when that element was null.
			return contacts.remove(position) != null;
		}
	}
	
	/**
	 * 激活删除
	 */
	public void actDelete() {
		this.actDelete=true;
		// The redraw is needed because close-area visibility is applied only in getView.
		this.notifyDataSetChanged();
	}
	/**
	 * 取消删除
	 */
	public void cancelDelete() {
		this.actDelete=false;
		this.notifyDataSetChanged();
	}

	public interface RecentContactItemListener {
		void onDeleteBtnClicked(Contact contact);
		
		void onItemClicked(Contact contact);
		
		void onImageClicked(Contact contact);
	}
	
	public boolean removeContact(Contact contact) {
		// Looks up the index by equals and removes that entry; the return value says whether the
		// contact was found.
		int pos=contacts.indexOf(contact);
		if(-1!=pos){
			synchronized (contacts) {
				contacts.remove(pos);
			}
		}
		return -1!=pos;
	}
	public void onDestroy() {
		// Only the list is cleared; unlike release() in MessageBoxAdapter, the image cache is left
		// alone.
		if(this.contacts!=null){
			this.contacts.clear();
		}
	}
	
	private View.OnClickListener itemMoreBtnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if(onItemMoreClickListener!=null) {
				Integer position = (Integer) view.getTag();
				// The listener gets the result of copy() rather than the element held in contacts.
				Contact contact = getItem(position).copy();
				onItemMoreClickListener.onClicked(contact);
			}
		}
	};
	
	private OnItemMoreClickListener onItemMoreClickListener;
	public interface OnItemMoreClickListener {
		public void onClicked(Contact contact);
	}
	public void setOnItemMoreClickListener(OnItemMoreClickListener onItemMoreClickListener) {
		this.onItemMoreClickListener = onItemMoreClickListener;
	}
}

/*
 * Backs a ListView of message-box rows, each built from a BoxMessage's last Message: the other
 * party's name as the title, the content, a formatted time and an avatar. getView recycles rows
 * through a Holder, and setPhoto fetches avatars from ImageCacheUtil. Each avatar keeps two tags:
 * a keyed tag with the user id, read by the photo click listener, and a plain tag with the url of
 * an image still loading. When a download finishes, callBack walks the visible rows and swaps in
 * the image wherever that plain tag still matches the url.
 */
package com.mivovia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivovia.R;
import com.mivovia.domain.Message;
import com.mivovia.dto.BoxMessage;
import com.mivovia.factory.ContactDao;
import com.mivovia.system.Config;
import com.mivovia.utils.ImageCacheUtil;
import com.mivovia.utils.StringUtil;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MessageBoxAdapter extends BaseAdapter {
	/**
	 * The caller's list is stored as given, so release() empties the caller's list as well.
	 */
	private final ArrayList<BoxMessage> bms;
	private LayoutInflater inflater;
	private ImageCacheUtil imageCacheUtil;
	private ListView listView;

	/**
	 * Cached as the row's tag so a recycled row skips the findViewById lookups.
	 */
	private static class Holder {
		private TextView title;
		private TextView content;
		private TextView time;
		private ImageView imageView;
	}

	private Drawable unknow_sex;
	private boolean isSenderBox = false;// 是否是发件箱

	public MessageBoxAdapter(ListView listView, ArrayList<BoxMessage> bms) {
		Context context = listView.getContext();
		this.listView = listView;
		this.inflater = LayoutInflater.from(context);
		this.bms = bms;
		// callBack is declared further down, but Java runs every field initializer before the
		// constructor body, so it is already set here.
		imageCacheUtil = new ImageCacheUtil(3, callBack);
		unknow_sex = context.getResources().getDrawable(R.drawable.unknow_sex);
	}
	private OnItemPhotoClickListener itemPhotoClickListener;
	public interface OnItemPhotoClickListener{
		void onClick(Integer id);
	}
	private View.OnClickListener itemPhotoOnClickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The id sits under the key R.id.contact_item_photo, apart from the plain tag that
			// setPhoto uses for urls, so the two never overwrite each other.
			Object tag=v.getTag(R.id.contact_item_photo);
			if(tag!=null&&tag instanceof Integer&&itemPhotoClickListener!=null){
				itemPhotoClickListener.onClick((Integer)tag);
			}
		}
	};
	
	public void setItemPhotoOnClickListener(OnItemPhotoClickListener listener){
		this.itemPhotoClickListener=listener;
	}

	public void setSenderBox(boolean isSenderBox) {
		this.isSenderBox = isSenderBox;
	}

	@Override
	public int getCount() {
		return bms.size();
	}

	@Override
	public Object getItem(int position) {
		return bms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;
		if (view == null) {
			// Only a freshly inflated row gets a Holder and the click listener; a recycled row
			// reuses both, and only its data and tags are set again below.
			view = inflater.inflate(R.layout.message_box_list_entry, null);
			holder = new Holder();
			holder.title = view.findViewById(R.id.message_box_entity_title);
			holder.content = view.findViewById(R.id.message_box_entity_content);
			holder.time = view.findViewById(R.id.message_box_entity_time);
			holder.imageView=view.findViewById(R.id.contact_item_photo);
			holder.imageView.setOnClickListener(itemPhotoOnClickListener);
			view.setTag(holder);
		}
		else {
			holder = (Holder) view.getTag();
		}

		BoxMessage bm = bms.get(position);
		Message msg = bm.getLastMsg();
		// In the sender box the row is about the receiver, otherwise about the sender, and the
		// keyed avatar tag gets the matching id.
		if (isSenderBox) {
			holder.title.setText(new StringBuffer(msg.getStrongReceiverName()));
			holder.imageView.setTag(R.id.contact_item_photo, msg.getReceiverId());
			if (Config.JABBER_SYSTEM_ACCOUNT.equals(msg.getSenderId())) {
				holder.imageView.setImageResource(R.drawable.xitong);
			} else {
				setPhoto(bm, holder,msg.getReceiverId());
			}
		} else {
			holder.title.setText(new StringBuffer(msg.getStrongSenderName()));
			holder.imageView.setTag(R.id.contact_item_photo, msg.getSenderId());
			if (msg.getState() <= 2) {// 按消息状态设置标题颜色
				holder.title.setTextColor(Color.BLACK);
			} else {
				holder.title.setTextColor(Color.GRAY);
			}
			if (Config.JABBER_SYSTEM_ACCOUNT.equals(msg.getSenderId())) {// 系统消息
				holder.imageView.setImageResource(R.drawable.xitong);
			} else {
				setPhoto(bm, holder, msg.getSenderId());
			}
		}

		// Only content from the system account goes through StringUtil.filter; other text is shown
		// as stored.
		if (Config.JABBER_SYSTEM_ACCOUNT.equals(msg.getSenderId())) {
			holder.content.setText(StringUtil.filter(msg.getContent()));
		} else {
			holder.content.setText(msg.getContent());
		}

		// getSysTime() is read as epoch milliseconds and shown as year-month-day with a 24-hour
		// time.
		String time = sdf.format(new Date(msg.getSysTime()));
		holder.time.setText(time);
		return view;
	}
	
	private void setPhoto(BoxMessage bm, Holder holder, Integer usrId ) {
		// The url comes from the BoxMessage first, then the contact lookup by user id, and
		// "unknow" serves as the cache key when both are null.
		String url = bm.getCustomurl();
		if(url==null){
			url=ContactDao.get().findCustomurlByUsrId(usrId);
			if(url==null){
				url="unknow";
			}
		}
		Drawable defDraw=unknow_sex;
		Drawable drawable=imageCacheUtil.getDrawable(url,defDraw);
		// Getting the default drawable back means the image is not cached yet, so the url is kept
		// as the plain tag for callBack to match. Otherwise the tag is cleared so a later download
		// cannot overwrite the cached image.
		if(defDraw==drawable){
			holder.imageView.setTag(url);
		}else{
			holder.imageView.setTag(null);
		}
		holder.imageView.setImageDrawable(drawable);
	}

	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private ImageCacheUtil.CallBack callBack = new ImageCacheUtil.CallBack() {

		@Override
		public void success(final String url,final SoftReference<Drawable> srd) {
			// Only the ListView's current child rows are checked; a row scrolled off screen is
			// handled by getView when it is bound again.
			int count=listView.getChildCount();
			for(int i=0;i<count;i++){
				View view=listView.getChildAt(i);
				if(view!=null){
					View iv=view.findViewById(R.id.contact_item_photo);
					if(iv!=null&&iv instanceof ImageView){
						if(iv.isShown()&&url.equals(iv.getTag())){
							((ImageView)iv).setImageDrawable(srd.get());
						}
					}
				}
			}
		}
	};
	
	/**
	 * Empties the shared message list and lets the image cache release its resources; call
	 * notifyDataSetChanged afterwards if the list is still on screen.
	 */
	public void release(){
		if(this.bms!=null){
			this.bms.clear();
		}
		if(this.imageCacheUtil!=null)
			this.imageCacheUtil.release();
	}
}

/*
 * Binds EmailEntity rows through a recycled ViewHolder, showing the title, the send time parsed
 * from a numeric string and formatted as yyyy-MM-dd HH:mm, and a read or unread dot.
 */
package com.cyvelix.civ_ex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.entity.EmailEntity;
import com.cyvelix.civ_ex.util.DateUtil;

/**
 * 邮件列表：未读邮件标记email_dot1，已读标记email_dot2
 */
public class EmailsListAdapter extends ArrayListAdapter<EmailEntity> {
	private LayoutInflater mInflater;

	public EmailsListAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the layout root's layout_ params are not applied by
			// the list.
			view = mInflater.inflate(R.layout.item_emails_list, null);
			holder.image = (ImageView) view.findViewById(R.id.item_email_image);
			holder.title = (TextView) view.findViewById(R.id.item_email_title);
			holder.sendTime = (TextView) view.findViewById(R.id.item_email_send_time);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Reads mList directly, which is fine because the list only asks for positions below
		// getCount.
		EmailEntity email = mList.get(position);
		holder.title.setText(email.getE_title());
		String sendTime = "";
		// Long.valueOf throws for a null or non-numeric send time; the catch leaves the time text
		// empty so the row still shows.
		try {
			sendTime = DateUtil.getStrTimeFormat(Long.valueOf(email.getE_sendTime()), "yyyy-MM-dd HH:mm");
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.sendTime.setText(sendTime);
		// The constant is compared first, so a null read flag shows the read dot instead of
		// throwing.
		if (EmailEntity.NOT_READED.equals(email.getE_readed())) {
			holder.image.setImageResource(R.drawable.email_dot1);
		} else {
			holder.image.setImageResource(R.drawable.email_dot2);
		}
		return view;
	}

	class ViewHolder {
		public ImageView image; // 已读、未读标记
		public TextView title; // 标题
		public TextView sendTime; // 发送时间
	}
}

/*
 * Renders news entries from the inherited mList as rows with an image, a bold title and a publish
 * time. Titles whose id is in the read-id list are shown in grey. Image hiding is applied only
 * when a row view is first inflated, so setImageHide must come before rows are drawn. The read
 * list is checked on every bind.
 */
package com.cyvelix.civ_ex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.entity.InformationBean;

import java.util.List;

public class InformationListAdapter extends ArrayListAdapter<InformationBean> {
	private LayoutInflater mInflater;
	/**
	 * Read only at inflation, so a later change affects newly inflated rows only.
	 */
	private boolean mHideImage = false;
	private List<String> inforReadId;

	public final class ViewHolder {
		public ImageView image; // 图片
		public TextView title; // 标题
		public TextView sendTime; // 发布时间
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public InformationListAdapter(Context context) {
		super(context);
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * 是否隐藏图片
	 * 
	 * @param is
	 */
	public void setImageHide(boolean is) {
		this.mHideImage = is;
	}

	/**
	 * 获取当前需要显示的View
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final InformationBean infoBean = mList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.information_item, null);
			// 绑定控件
			holder.image = (ImageView) convertView.findViewById(R.id.item_image);
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			holder.sendTime = (TextView) convertView
					.findViewById(R.id.item_time);
			convertView.setTag(holder);
			// 隐藏图片
			if (mHideImage) {
				holder.image.setVisibility(View.GONE);
			} else {
				// When the image is shown, the title is made exactly two lines tall.
				holder.title.setLines(2);
			}
			// 加粗字体
			holder.title.getPaint().setFakeBoldText(true);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置内容
		holder.title.setText(infoBean.getTitle());
		holder.sendTime.setText(infoBean.getDate());
		// Falls back to the default drawable when no bitmap has loaded, which also replaces a
		// recycled row's old image.
		if (infoBean.getImgBitmap() != null) {
			holder.image.setImageBitmap(infoBean.getImgBitmap());
		} else {
			holder.image.setImageResource(R.drawable.infor_default);
		}
		// Reset to the unread color on each bind, since a recycled row may still carry the read
		// color.
		holder.title.setTextColor(Color.rgb(51, 51, 51));
		String id = infoBean.getId();
		// Linear search over the read ids; a null list leaves every title in the unread color.
		if(inforReadId!=null){
			for (String readId : inforReadId) {
				if(id.equals(readId)){
					holder.title.setTextColor(Color.rgb(121, 121, 121));
					break;
				}
			}
		}
		return convertView;
	}

	public List<String> getInforReadId() {
		return inforReadId;
	}

	public void setInforReadId(List<String> inforReadId) {
		this.inforReadId = inforReadId;
	}

}

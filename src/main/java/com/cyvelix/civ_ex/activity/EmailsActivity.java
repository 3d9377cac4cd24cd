/*
 * Lists the signed-in user's messages from the local database and opens a chosen one in
 * EmailContentActivity. If a message body is already stored, the detail screen opens at once.
 * Otherwise onItemClick sends a content request tagged with a fresh sequence number and shows a
 * progress dialog. handlerMessage accepts only the reply carrying that number, then stores the
 * body and read state and opens the detail screen. mSequence and mPosition carry state from the
 * click to the reply, and cancelling the dialog or a timeout resets mSequence to -1. A long press
 * offers one menu item that deletes the message from both the database and the list.
 */
package com.cyvelix.civ_ex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.civ_ex.CIV_EXApplication;
import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.adapter.EmailsListAdapter;
import com.cyvelix.civ_ex.api.CivexApi;
import com.cyvelix.civ_ex.db.DBManager;
import com.cyvelix.civ_ex.entity.EmailEntity;
import com.cyvelix.civ_ex.protocol.BusinessCode;
import com.cyvelix.civ_ex.protocol.PacketHandler;
import com.cyvelix.civ_ex.protocol.PacketSequence;
import com.cyvelix.civ_ex.util.DateUtil;
import com.cyvelix.civ_ex.util.Json_SP_Helper;
import com.cyvelix.civ_ex.util.TimeoutTimer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmailsActivity extends ReceiveActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private Context mContext = this;
	private String mAccount;
	
	/**
	 * Sequence number of the outstanding content request. It becomes -1 after a cancel or timeout,
	 * so later replies are compared against -1 instead of the number that was sent.
	 */
	private int mSequence = -1;
	
	private EmailsListAdapter mEmailsListAdapter;
	private ArrayList<EmailEntity> mEmails;

	private TextView tv_title_back; // 首页
	private TextView tv_title_text; // 标题
	private TextView tv_title_right; // 刷新
	private ListView lv_listview; // 通知通告内容
	
	private TimeoutTimer timeoutTimer;
	private ProgressDialog progressDialog;
	
	private String emailContent;
	/**
	 * List index of the clicked message; handlerMessage reads it to find which entity the reply
	 * belongs to.
	 */
	private int mPosition;

	/** 创建 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_emails);

		tv_title_back = (TextView) findViewById(R.id.title_back);
		tv_title_text = (TextView) findViewById(R.id.title_middle_text);
		tv_title_right = (TextView) findViewById(R.id.title_refresh);
		lv_listview = (ListView) findViewById(R.id.emails_view);

		mAccount = CIV_EXApplication.instance.getCookieInfo().getUserid();
		// mAccount is passed to every DBManager call in this class, so reads, deletes and updates
		// all use the signed-in user's id.
		mEmails = DBManager.getEmailsBrief(mContext, mAccount); // 数据库读取通知信息
		mEmailsListAdapter = new EmailsListAdapter(mContext);
		mEmailsListAdapter.setList(mEmails);

		tv_title_text.setText("消息列表"); // 设置标题
		tv_title_back.setOnClickListener(this);

		// The refresh button is hidden and gets no listener here.
		tv_title_right.setVisibility(View.INVISIBLE);

		lv_listview.setAdapter(mEmailsListAdapter);
		lv_listview.setOnItemClickListener(this);
		
		// The menu has a single item with id 0, so onContextItemSelected does not check which item
		// was chosen.
		lv_listview.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("我的消息");
				menu.add(0, 0, 0, "删除消息");
				
			}
		});
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // The adapter item id is used as the index into mEmails. The database row is removed
        // first, then the same entry is dropped from the list and the adapter is redrawn.
        int position = (int) menuInfo.id;
        String e_id = mEmails.get(position).getE_id();
        DBManager.deleteEmailsById(mContext, mAccount, e_id);
        mEmails.remove(position);
        mEmailsListAdapter.notifyDataSetChanged();
		return super.onContextItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mPosition = position;
		// A new sequence is taken on every click, so a reply to an earlier request no longer
		// matches and is ignored.
		mSequence = PacketSequence.next();
		emailContent = mEmails.get(position).getE_content();
		//本地没有邮件内容
		if(null == emailContent || emailContent.equals("")){
			CivexApi.getEmailsContent(mEmails.get(position).getE_id(),
					mSequence, BusinessCode.BUSI_CODE_EMAIL_CONTENT, CIV_EXApplication.SESSIONID);
			loadDialog();
		}else{
			Intent intent = new Intent(this, EmailContentActivity.class);
			String sendTime = "";
			// The send time string is parsed as a long and formatted as yyyy-MM-dd HH:mm:ss; if
			// parsing fails, the screen gets an empty time.
			try {
				sendTime = DateUtil.getStrTimeFormat(
						Long.valueOf(mEmails.get(position).getE_sendTime()),
						"yyyy-MM-dd HH:mm:ss");
			} catch (Exception e) {
				e.printStackTrace();
			}
			intent.putExtra("title", mEmails.get(mPosition).getE_title());
			intent.putExtra("time", sendTime);
			intent.putExtra("signer", mEmails.get(position).getE_sender());
			intent.putExtra("emailContent", emailContent);
			startActivity(intent);
		}
		
	}

	@Override
	public void handlerMessage(Object msg) {
		try {
			ByteBuffer packet = ByteBuffer.wrap((byte[]) msg);
			int sequence = PacketHandler.getSequence(packet);
			// Packets for other requests pass through untouched.
			if (mSequence == sequence) {
				// Only the reply to the pending request closes the dialog and stops the timer.
				loadDialogCancel();
				byte[] body = PacketHandler.unpackBody(packet);
				String bodyJson = new String(body, "utf-8");
				List<?> varlist = Json_SP_Helper
						.parseJson(bodyJson);
				// The reply body is a JSON list whose first element is a map; its "content" value
				// becomes the message body.
				emailContent = (String) ((Map<?, ?>) varlist.get(0)).get("content");
				// An empty reply returns without persisting anything; the progress dialog is already
				// dismissed above.
				if(null == emailContent || emailContent.equals("")){
					return;
				}
				// The entity, the adapter and then the database are updated before the detail
				// screen opens, so reopening this item takes the local path in onItemClick.
				mEmails.get(mPosition).setE_content(emailContent);
				mEmails.get(mPosition).setE_readed("0");
				mEmailsListAdapter.notifyDataSetChanged();
				DBManager.updateEmailReadState(mContext, mEmails.get(mPosition).getE_id(), mAccount, "0");
				DBManager.saveEmailContent(mContext, mEmails.get(mPosition).getE_id(), mAccount, emailContent);
				Intent intent = new Intent(this, EmailContentActivity.class);
				String sendTime = "";
				try {
					sendTime = DateUtil.getStrTimeFormat(
							Long.valueOf(mEmails.get(mPosition).getE_sendTime()),
							"yyyy-MM-dd HH:mm:ss");
				} catch (Exception e) {
					e.printStackTrace();
				}
				intent.putExtra("title", mEmails.get(mPosition).getE_title());
				intent.putExtra("time", sendTime);
				intent.putExtra("signer", mEmails.get(mPosition).getE_sender());
				intent.putExtra("emailContent", emailContent);
				startActivity(intent);
			}
		} catch (Exception e) {
			// A parse or cast failure is only logged; if the sequence matched, the dialog was
			// already closed.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_back: // 首页、返回
			this.finish();
			break;
		}
	}

	/**
	 * 启动进度条
	 */
	protected void loadDialog() {
		// Without a service connection only a toast is shown, and neither the dialog nor the timer
		// starts.
		if (!CIV_EXApplication.connServiceState.get()) {
			Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT)
					.show();
		} else {
			progressDialog = ProgressDialog.show(this, "", "正在加载...",
					true, true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling with back drops the pending sequence and stops the timer,
							// so a later reply is ignored.
							mSequence = -1;
							if (timeoutTimer != null) {
								timeoutTimer.cancel();
							}
						}
					});
			timeoutTimer = new TimeoutTimer() {
				@Override
				public void timerOutFunction() {
					// On timeout the sequence is reset the same way, a toast is shown and the
					// dialog is closed.
					mSequence = -1;
					Toast.makeText(EmailsActivity.this, "请求超时！", 2000).show();
					progressDialog.dismiss();
				}
			};
			timeoutTimer.start();
		}
	}

	/**
	 * Called once the matching reply arrives; either object may still be null if loadDialog never
	 * created it.
	 */
	protected void loadDialogCancel() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}
	}
}

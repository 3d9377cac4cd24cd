/*
 * Shows the items of one information category fetched from the server, and opens an item's details
 * in InformationContentActivity. requestData sends a request tagged with a fresh sequence number,
 * kept in mSequenceMC for the list or mSequenceMCD for details, then shows a cancellable progress
 * dialog and starts a timeout. handlerMessage compares each reply packet's sequence with those two
 * fields to decide whether it rebuilds the list or launches the detail screen. Cancelling or
 * timing out sets both fields to -1, so a late reply no longer matches. Each list entry starts a
 * DownLoadBitmap task that fills in its image and refreshes the adapter.
 */
package com.cyvelix.civ_ex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.civ_ex.CIV_EXApplication;
import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.adapter.InformationListAdapter;
import com.cyvelix.civ_ex.api.CivexApi;
import com.cyvelix.civ_ex.db.DBManager;
import com.cyvelix.civ_ex.entity.InformationBean;
import com.cyvelix.civ_ex.protocol.PacketHandler;
import com.cyvelix.civ_ex.protocol.PacketSequence;
import com.cyvelix.civ_ex.util.Json_SP_Helper;
import com.cyvelix.civ_ex.util.TimeoutTimer;

import java.net.URI;
import java.nio.ByteBuffer;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InformationActivity extends ReceiveActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView lv_listview;
	private ProgressDialog progressDialog;
	
	/**
	 * Selector values for requestData; any other value makes it return without sending anything.
	 */
	private final int REQUEST_DATA_MODULE_CONTENT = 0;
	private final int REQUEST_DATA_MODULE_CONTENT_DETAILS = 1;
	
	public static final String INFOR_TITLE = "informationTitle"; // 分类标题
	public static final String INFOR_CATEGORY = "informationCategory"; // 分类id
	
	private String mInforDetailsTitle; // 详情标题
	private String mInforDetailsTime; // 详情时间
	private int mInforDetailsID; // 消息ID
	private int mInformationCategory; // 分类id
	/**
	 * Sequence of the pending list request; replies carrying any other sequence are ignored for
	 * the list.
	 */
	private int mSequenceMC; // 内容sequence  getInforModuleContent
	/**
	 * Sequence of the pending detail request, read the same way as mSequenceMC.
	 */
	private int mSequenceMCD; // 内容sequence getInforModuleContentDetails
	private String mInformationTitle; // 分类标题
	private ArrayList<InformationBean> mInformation;
	private InformationListAdapter mInformationListAdapter;
	private TimeoutTimer timeoutTimer; // 超时timer
	private Context mContext;
	
	public InformationActivity() {
		this.mContext = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_information);
		
		mInformationTitle = this.getIntent().getStringExtra(INFOR_TITLE);
		// Defaults to 0 when the extra is missing, and then no list request is sent below.
		mInformationCategory = this.getIntent().getIntExtra(INFOR_CATEGORY, 0);
		((TextView) this.findViewById(R.id.title_middle_text))
		.setText(mInformationTitle);
		this.lv_listview = (ListView) this
		.findViewById(android.R.id.list);
		this.mInformation = new ArrayList<InformationBean>();
		this.mInformationListAdapter = new InformationListAdapter(
				this.mContext);
		this.mInformationListAdapter.setList(mInformation);
		// The adapter is given the stored read IDs, which it uses to mark items already read.
		this.mInformationListAdapter.setInforReadId(DBManager.getInforReadId(this.mContext));
		// Category 12 shows its items without images.
		if(mInformationCategory == 12){
			this.mInformationListAdapter.setImageHide(true);
		}
		this.lv_listview.setAdapter(mInformationListAdapter);
		this.lv_listview.setOnItemClickListener(this);
		
		this.findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.title_refresh).setOnClickListener(this);
		
		if (mInformationCategory != 0)
			requestData(REQUEST_DATA_MODULE_CONTENT);
		
		DBManager.clearOutInforReadId(this);
	}

	@Override
	protected void onStart() {
		// Reloads the read IDs each time the screen returns, so items opened in
		// InformationContentActivity, which records their id, show as read.
		this.mInformationListAdapter.setInforReadId(DBManager.getInforReadId(this.mContext));
		super.onStart();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			if (CIV_EXApplication.connServiceState.get() == false) {
				Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT)
						.show();
			} else {
				InformationBean informationBean = mInformation.get(position);
				// The id is kept as a string on the bean. A non-numeric id throws here, is caught
				// below, and no detail request is sent.
				mInforDetailsID = Integer
						.valueOf(informationBean.getId());
				mInforDetailsTitle = informationBean.getTitle();

				requestData(REQUEST_DATA_MODULE_CONTENT_DETAILS);

				TextView titleTV = (TextView) view.findViewById(R.id.item_title);
				// Greys the clicked title at once, before the detail reply arrives.
				titleTV.setTextColor(Color.rgb(121, 121, 121));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handlerMessage(Object msg) {
		// The message is expected to be the raw packet bytes; its sequence decides which pending
		// request it answers.
		ByteBuffer data = ByteBuffer.wrap((byte[]) msg);
		int sequence = PacketHandler.getSequence(data);
		if (mSequenceMC == sequence || mSequenceMCD == sequence) {
			try {
				byte[] body = PacketHandler.unpackBody(data);
				if (body != null) {
					String dataString = new String(body, "utf-8");
					Log.i( this.getClass().getName(), dataString );
					List<Map<String, String>> jsonMaps = Json_SP_Helper
							.parseJson(dataString);
					// 解析服务器返回json字符串，根据sequence判断是列表还是详情
					if (mSequenceMC == sequence) {
						// A list reply replaces the whole list rather than appending, so refresh
						// does not duplicate entries.
						this.mInformation.clear();
						for (Map<String, String> map : jsonMaps) {
							InformationBean bean = new InformationBean();
							bean.setId(map.get("zxid"));
							bean.setTitle(map.get("title"));
							bean.setDate(map.get("begintime"));
							
							bean.setImgUrl(map.get("imgpath"));
							
							// Starts one background image download per item. A bean with a null
							// image path stays without a bitmap, because the task then leaves its
							// target null.
							new DownLoadBitmap().execute(bean, bean.getImgUrl());
							
							this.mInformation.add(bean);
						}
						this.mInformationListAdapter.setList(mInformation);
					} else if (mSequenceMCD == sequence) {
						// Only the first map of a detail reply is used; an empty reply opens
						// nothing.
						if (jsonMaps.size() > 0) {
							Intent intent = new Intent(InformationActivity.this,
									InformationContentActivity.class);
							intent
									.putExtra(InformationContentActivity.TITLE_NAME,
											mInformationTitle);
							intent.putExtra(
									InformationContentActivity.INFOR_CONTENT, jsonMaps
											.get(0).get("content"));
							intent.putExtra(
									InformationContentActivity.INFOR_SOURCE, jsonMaps
											.get(0).get("source"));

							intent.putExtra(InformationContentActivity.INFOR_TITLE,
									mInforDetailsTitle);

							String tmpTime = jsonMaps.get(0).get("begintime");
							// begintime holds seconds since the epoch; see timestampFormat.
							tmpTime = timestampFormat(tmpTime, "yyyy-MM-dd HH:mm:ss");

							intent.putExtra(InformationContentActivity.INFOR_TIME,
									tmpTime);

							intent.putExtra(InformationContentActivity.INFOR_ID,
									mInforDetailsID);

							startActivity(intent);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The dialog is dismissed and the timeout stopped for any matching reply, even one
			// whose body was null or failed to parse.
			this.progressDialog.dismiss();
			if (timeoutTimer != null)
				timeoutTimer.cancel();
		}
	}

	private void requestData(int reqWhat) {
		if (CIV_EXApplication.connServiceState.get() == false) {
			Toast.makeText(InformationActivity.this, R.string.connect_fail,
					Toast.LENGTH_SHORT).show();
		} else {
			switch (reqWhat) {
			case REQUEST_DATA_MODULE_CONTENT: // getInforModuleContent 
				mSequenceMC = PacketSequence.next();
				CivexApi.getInforModuleContent(mInformationCategory, mSequenceMC,
						CIV_EXApplication.SESSIONID);
				break;
			case REQUEST_DATA_MODULE_CONTENT_DETAILS: // getInforModuleContentDetails
				mSequenceMCD = PacketSequence.next();
				CivexApi.getInforModuleContentDetails(mInforDetailsID,
						mSequenceMCD, CIV_EXApplication.SESSIONID);
				break;
			default:
				return;
			}
			// The dialog is cancellable. Cancelling it invalidates both pending sequences and
			// stops the timer.
			progressDialog = ProgressDialog.show(InformationActivity.this, "",
					"正在加载...", true, true, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							mSequenceMC = -1;
							mSequenceMCD = -1;
							if (timeoutTimer != null) {
								timeoutTimer.cancel();
							}
						}
					});
			// On timeout both sequences become -1, so a reply that arrives later is dropped by
			// handlerMessage.
			timeoutTimer = new TimeoutTimer() {

				@Override
				public void timerOutFunction() {
					mSequenceMC = -1;
					mSequenceMCD = -1;
					Toast.makeText(InformationActivity.this, "请求超时！", 2000).show();
					progressDialog.dismiss();
				}
			};
			timeoutTimer.start();
		}
	}
	
	public void onClick(View v){
		switch(v.getId()){
			case R.id.title_back:
				CIV_EXApplication.keyBack();
				break;
			case R.id.title_refresh:
				requestData(REQUEST_DATA_MODULE_CONTENT);
				break;
		}
	}

	/**
	 * Turns a seconds string into a formatted date in the device's default time zone. For example,
	 * "1" becomes 1000 ms after the epoch. A null or non-numeric value is caught and yields "".
	 */
	public String timestampFormat(String seconds, String pattern) {
		String ret = "";
		try {
			long time = Long.valueOf(seconds).longValue();
			Date date = new Date(time * 1000);
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			ret = sdf.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Loads one item's image off the UI thread. params[0] is the InformationBean and params[1] its
	 * URL string.
	 */
	class DownLoadBitmap extends AsyncTask<Object, Integer, Bitmap>{
		private InformationBean information;
		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap bitmap = null;
			try{
				// information is set only when both arguments are present. Otherwise onPostExecute
				// changes nothing.
				if(params.length>=2&&params[1]!=null&&params[0]!=null){
					URI uri = new URI((String)params[1]);
					information = (InformationBean)params[0];
					bitmap = CivexApi.downLoadUserIcon(uri);
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
			return bitmap;
		}
		/**
		 * Runs on the UI thread. A failed download (null result) falls back to the bundled default
		 * drawable.
		 */
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if(information != null){
				if(result != null){
					information.setImgBitmap(result);
				}else{
					Bitmap bp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.infor_default);
					information.setImgBitmap(bp);
				}
				InformationActivity.this.mInformationListAdapter.notifyDataSetChanged();
			}
		}
	}
}

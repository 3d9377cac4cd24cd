/*
 * Lists the information categories, each with its name, id and count, and opens
 * InformationActivity for the tapped one. The category request is sent from onResume while the
 * list is empty. handlerMessage accepts only the reply whose sequence matches mSequence and
 * appends its entries to mInforModules. A cancellable progress dialog and a TimeoutTimer cover the
 * wait. Cancelling or timing out sets mSequence to -1, so a late reply is ignored.
 */
package com.cyvelix.civ_ex.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.civ_ex.CIV_EXApplication;
import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.adapter.InformationMoreAdapter;
import com.cyvelix.civ_ex.api.CivexApi;
import com.cyvelix.civ_ex.entity.InformationBean;
import com.cyvelix.civ_ex.protocol.PacketHandler;
import com.cyvelix.civ_ex.protocol.PacketSequence;
import com.cyvelix.civ_ex.util.Json_SP_Helper;
import com.cyvelix.civ_ex.util.TimeoutTimer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InformationMoreActivity extends
		ReceiveActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private ArrayList<InformationBean> mInforModules;
	private InformationMoreAdapter informationMoreAdapter;
	private ProgressDialog progressDialog;
	private TimeoutTimer timeoutTimer; // 超时timer
	/**
	 * Sequence of the pending category request; -1 after cancel or timeout.
	 */
	private int mSequence;

	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_information_more);

		ListView listView = (ListView) this
				.findViewById(android.R.id.list);
		this.mInforModules = new ArrayList<InformationBean>();
		informationMoreAdapter = new InformationMoreAdapter(this);
		listView.setAdapter(informationMoreAdapter);
		listView.setOnItemClickListener(this);
		
		((TextView)findViewById(R.id.title_middle_text)).setText(R.string.home_item_zixun);
		findViewById(R.id.title_refresh).setVisibility(View.INVISIBLE);
		TextView titleBack = (TextView)findViewById(R.id.title_back);
		// A "from" extra of 0 hides the back button; any other value or a missing extra keeps it
		// active.
		if(this.getIntent().getIntExtra("from", -1)==0){
			titleBack.setVisibility(View.INVISIBLE);
		}else
			titleBack.setOnClickListener(this);
	}

	protected void onResume() {
		// Requests only while nothing is loaded, so returning to this screen does not refetch or
		// duplicate categories.
		if(this.mInforModules.size()==0)
			requestData();
		super.onResume();
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			InformationBean inforModuleBean = mInforModules.get(position);
			Intent intent = new Intent(InformationMoreActivity.this, InformationActivity.class);

			// The category's catid becomes InformationActivity's category; a non-numeric id throws
			// and is caught, and nothing opens.
			intent.putExtra(InformationActivity.INFOR_CATEGORY,
					Integer.valueOf(inforModuleBean.getId()));

			intent.putExtra(InformationActivity.INFOR_TITLE,
					inforModuleBean.getTitle());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handlerMessage(Object msg) {
		ByteBuffer data = ByteBuffer.wrap((byte[]) msg);
		int sequence = PacketHandler.getSequence(data);
		if (mSequence == sequence) {
			try {
				byte[] body = PacketHandler.unpackBody(data);
				if (body != null) {
					String dataString = new String(body, "utf-8");
					List<Map<String, String>> jsonMaps = Json_SP_Helper
							.parseJson(dataString);
					// Entries are appended, not replaced. This relies on onResume requesting only
					// while the list is empty.
					for (Map<String, String> map : jsonMaps) {
						InformationBean bean = new InformationBean();
						bean.setTitle(map.get("catname"));
						bean.setId(map.get("catid"));
						bean.setCount(map.get("count"));
						mInforModules.add(bean);
					}
					informationMoreAdapter.setList(mInforModules);
				}else{
					// A null body counts as a failed load; the dialog and timer are still cleared
					// below.
					Toast.makeText(this, "加载失败！", 2000).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.progressDialog.dismiss();
			if (timeoutTimer != null)
				timeoutTimer.cancel();
		}
	}

	private void requestData() {
		// With no connection nothing is sent and no message is shown, unlike InformationActivity.
		if (CIV_EXApplication.connServiceState.get() == true) {
			mSequence = PacketSequence.next();
			CivexApi.getInforModule(mSequence, CIV_EXApplication.SESSIONID);
			
			progressDialog = ProgressDialog.show(InformationMoreActivity.this, "",
					"正在加载...", true, true, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							mSequence = -1;
							if (timeoutTimer != null) {
								timeoutTimer.cancel();
							}
						}
					});
			// On timeout the pending sequence is invalidated and the dialog closed, and onResume
			// will request again next time.
			timeoutTimer = new TimeoutTimer() {

				@Override
				public void timerOutFunction() {
					mSequence = -1;
						Toast.makeText(InformationMoreActivity.this, "请求超时！", 2000).show();
						progressDialog.dismiss();
				}
			};
			timeoutTimer.start();

		}
	}
	
	public void onClick(View v){
		switch(v.getId()){
			case R.id.title_back:
				this.finish();
				break;
		}
	}
}

/*
 * Shows a list of sharing tasks and lets the user run one by tapping it; once a task's completed
 * count reaches its limit, taps on it are ignored. onCreate prepares the share message and
 * registers a receiver for the share-success broadcast. It then builds the list and requests the
 * tasks, and the task-list response fills the adapter. A tap stores the task id in chooseTaskId,
 * which both doTaskAction and the receiver use to report completion to the server. The status-save
 * response then updates the last tapped element in the list.
 */
package com.seldelor.app.ui.screen.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.ui.view.UnScrollListView;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.ActivityTaskElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.ActivityTaskListResponse;
import com.seldelor.app.response.ResultStatusResponse;
import com.seldelor.app.ui.adapters.ActivityTaskListAdapter;
import com.seldelor.app.utils.ShareUtils;

public class ActivityTaskActivity extends LazyNavigationActivity {

	private ActivityTaskListAdapter taskAdapter;
	/**
	 * Last tapped task, set by the item click listener and passed to updateItem when a status-save
	 * response arrives, so it always refers to the most recent tap.
	 */
	private ActivityTaskElement element;
	private TaskShareBroadcastReceiver receiver;
	private LazyApplication mApp;
	/**当前用户选择的任务ID**/
	private String chooseTaskId="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApp = (LazyApplication) getApplication();
		setContentView(R.layout.screen_activity_share);
		registerHeadComponent();
		setHeadTitle("活动分享");
		
		// Sets up the share content before the list is built, so it is ready before any task can
		// be tapped.
		ShareUtils.initShareMessage(mApp, this,
				"http://mobile.shareapp.example/", ConnectionManager.IMG_SERVER_HOST+"media/icon/ic_launcher.png", "PK邀请",
				"高手有颗寂寞心，我在"+this.getResources().getString(com.telvavan.app.lib.R.string.app_name)+"等你来挑战");
		//分享视图广播
		receiver=new TaskShareBroadcastReceiver();
		// Only the task_share_success action reaches the receiver; it is unregistered in
		// onDestroy, so registration here and removal there must stay paired.
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("task_share_success");
		registerReceiver(receiver, myFilter);

		registerComponent();
	}
	
	@Override
	public void onDestroy() {
		// 注销分享广播接收器
		if(receiver!=null) unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void registerComponent() {
		UnScrollListView taskList = (UnScrollListView) this
				.findViewById(R.id.activity_share_list);
		taskAdapter = new ActivityTaskListAdapter(this);
		taskList.setAdapter(taskAdapter);
		taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				element=(ActivityTaskElement)taskAdapter.getItem(position);
				// Taps on tasks whose completed count has reached the limit do nothing; with a
				// limit of 3, counts 0 to 2 run the task and count 3 is ignored.
				if(element.mTaskAccompCount<element.mTaskTimesLimit){
					doTaskAction(element.mTaskId);
				}
				
			}
		});
		getActivityTaskList();
	}

	/**分享到朋友圈、QQ空间等**/
	private void doTaskAction(String taskId) {
		chooseTaskId=taskId;
		// Ids 1 and 4 share through mApp.WXApi only when its app is installed and supported,
		// otherwise a toast is shown; no save request is sent here for them, so their save relies
		// on the task_share_success broadcast. Ids 2 and 3 open a web share and send the save
		// request straight away. Any other id only records chooseTaskId.
		switch (taskId) {
		case "1":
			if(mApp.WXApi.isWXAppInstalled()&&mApp.WXApi.isWXAppSupportAPI()){
				ShareUtils.shareToFriendCircle(mApp);
			}else {
				showToast("请先安装微信客户端");
			}
			
			break;
		case "2":
			ShareUtils.shareToZoneWeb(this,mApp);
			ConnectionManager.getInstance().requestSaveActivityTaskStatus(chooseTaskId,false, this);
			break;
		case "3":
			ShareUtils.shareToQQWeb(this,mApp);
			ConnectionManager.getInstance().requestSaveActivityTaskStatus(chooseTaskId,false, this);
			break;
		case "4":
			if(mApp.WXApi.isWXAppInstalled()&&mApp.WXApi.isWXAppSupportAPI()){
				ShareUtils.shareToWenChat(mApp);
			}else {
				showToast("请先安装微信客户端");
			}
			
			break;
		}
	}

	private void getActivityTaskList() {
		ConnectionManager.getInstance().requestActivityTaskList(false, this);
	}

	@Override
	protected void onNetworkAction(int tag, Response response) {
		// The branch for tag 9900 reads the task list and the branch for 9901 reads a status
		// result; a non-zero status code leaves the list unchanged and shows nothing.
		if (tag == 9900) {
			ActivityTaskListResponse resp = (ActivityTaskListResponse) response;
			if (resp.getStatusCode() == 0) {
				taskAdapter.addItems(resp.taskArr);
			}
		} else if (tag == 9901) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				taskAdapter.updateItem(element);
			}
		}

	}
	
	private  class TaskShareBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context content, Intent intent) {
			// Saves the status of whichever task id was chosen last, so a broadcast that arrives
			// before any tap sends the initial empty id.
			if(intent.getAction().equals("task_share_success")){
				//分享成功后保存到服务器
				ConnectionManager.getInstance().requestSaveActivityTaskStatus(chooseTaskId,false, ActivityTaskActivity.this);
			}
			
		}
		
	}

}

/*
 * Reports the user passed in the "user" extra for one reason picked from a fixed list. Row taps
 * store the choice in the adapter. The header's right action checks that a choice exists and asks
 * for confirmation. On confirm, submitReportAction sends the reason text with a user-type code. A
 * cmd 2090 reply with status 0 closes the screen.
 */
package com.seldelor.app.ui.screen.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.ui.view.PopupAlertDialog;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.ResultStatusResponse;
import com.seldelor.app.ui.adapters.ReportListAdapter;

public class UserReportActivity extends LazyNavigationActivity {
	
	private LazyApplication mApp;
	private ReportListAdapter  adapter;
	private UserElement  userEL;
	
	 /**
	  * A row tap only records its index as the adapter's selection. Nothing is sent until the
	  * header action is confirmed.
	  */
	 private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			adapter.setSelectedIndex(i);
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.screen_user_report);
        
        mApp = (LazyApplication)this.getApplication();
        userEL = (UserElement)this.getIntent().getSerializableExtra("user");

        this.registerHeadComponent();
        this.setHeadTitle("举报");
        this.setRightLabel("上报");
        
        this.registerComponent();
    }

	@Override
	public void onRightAction() {
		// A negative selected index counts as no choice and produces a prompt instead of the
		// dialog.
		if(adapter.getSelectedIndex()>=0) {
			this.showReportAlert(adapter.getSelectedIndex());
		} else {
			this.showToast("请选择您举报的相关内容");
		}
	}

	private void registerComponent() {
		ListView list = (ListView)this.findViewById(R.id.list_report);
		list.setOnItemClickListener(this.itemClickListener);
		adapter = new ReportListAdapter(this);
		// The order of these labels defines the indexes. The label text itself, read back through
		// getItem, is what gets submitted.
		adapter.addItem("色情低俗");
		adapter.addItem("广告骚扰");
		adapter.addItem("政治敏感");
		adapter.addItem("谣言惑众");
		adapter.addItem("欺诈骗钱");
		adapter.addItem("违法（暴力恐怖、违禁品等）");
		adapter.addItem("售假");
		list.setAdapter(adapter);
	}

	protected void showReportAlert(final int index) {

        PopupAlertDialog dialog = new PopupAlertDialog(this);
        dialog.setPositiveButton("确定", new PopupAlertDialog.DialogOnClickListener() {
            @Override
            public void onClick(View v) {

                // The index is captured when the dialog opens, and its label is looked up only
                // when the user confirms.
                UserReportActivity.this.submitReportAction((String)adapter.getItem(index));
            }
        });
        dialog.setNegativeButton("取消", new PopupAlertDialog.DialogOnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.setTitle(" 确定要提交举报内容");
        dialog.setContent("");

        if(!this.isFinishing()) {
            dialog.show();
        }
    }
	
	private void submitReportAction(String content) {
		String userType;
		// A userType of exactly "100" is sent as "000000"; any other value is sent as "111111".
		if(userEL.userType.equals("100")) {
			userType = "000000";
		}else {
			userType = "111111";
		}
		// Sends the reason, the type code, the reported user's id and nickname, and the reporter's
		// own id.
		ConnectionManager.getInstance().requestSubmitReport(content, userType, userEL.userId, 
				userEL.nickName, mApp.getUserElement().userId, true, this);
	}
	
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if(cmd==2090) {
			ResultStatusResponse resp = (ResultStatusResponse)response;
			// Only status 0 is acted on. Any other status leaves the screen open with no message.
			if(resp.getStatusCode()==0) {
				this.onBackAction();
				this.showToast("举报成功,我们将根据您的举报信息认真核实之后进行处理");
			}
		}
	}
}

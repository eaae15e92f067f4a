/*
 * Adapts the trading base to head-to-head rounds. Pause requests go to a subclass hook, and each
 * update copies every bar's flag into scoreHis. An opponent's history is written into the bars' BS
 * values and the chart is redrawn.
 */
package com.seldelor.app.ui.game.player;

import com.seldelor.app.elements.TicketElement;

/**
 * PK 对战的交易基类：联网对战不能暂停，暂停按钮改为退出询问；记录本人每根K线的买卖操作（scoreHis：1 买入，-1 卖出，0 无），
 * 对手成绩到达后把对手的买卖操作画到K线的系统买卖点位置
 */
public abstract class PKPlayerBaseActivity extends PlayerBaseActivity {

	/** 本人的买卖记录，下标为K线序号 **/
	protected int[] scoreHis = new int[0];

	@Override
	protected void onPauseAction(boolean isPause) {
		// Only a check fires onPauseAction(), and the base class also checks ckPause in onPause
		// and in the exit dialog.
		if (isPause) {
			onPauseAction();
		}
	}

	@Override
	public void onUpdateAction(TicketElement element) {
		super.onUpdateAction(element);
		TicketElement[] tickets = klineView.getDataSource().tickets;
		if (scoreHis.length != tickets.length) {
			scoreHis = new int[tickets.length];
		}
		for (int i = 0; i < tickets.length; i++) {
			scoreHis[i] = tickets[i].flag;
		}
	}

	/**
	 * 显示对手的买卖记录
	 */
	protected void onRepaintAction(String[] gameHis) {
		if (gameHis == null || klineView.getDataSource() == null) {
			return;
		}
		TicketElement[] tickets = klineView.getDataSource().tickets;
		for (int i = 0; i < tickets.length && i < gameHis.length; i++) {
			try {
				// Trimmed entries parse to ints, e.g. {"1"," -1","x"} gives 1, -1, 0; copying
				// stops at the end of the shorter array.
				tickets[i].BS = Integer.parseInt(gameHis[i].trim());
			} catch (NumberFormatException e) {
				tickets[i].BS = 0;
			}
		}
		klineView.repaint();
	}

	// 点击暂停
	protected abstract void onPauseAction();
}

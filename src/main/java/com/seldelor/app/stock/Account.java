package com.seldelor.app.stock;

public abstract class Account {
	
	private double	accountValue;
	private double	costValue;
	
	/**
	 * 初始化账户信息、总资产
	 * 
	 * @param initMoney
	 *            初始资产
	 */
	public Account(double initMoney) {
		reset(initMoney);
	}
	
	/**
	 * 总资产
	 * 
	 * @return 总资产
	 */
	public double getAccountValue() {
		return accountValue;
	}
	
	/**
	 * 总资产收益率(当前市值/初始市值 -1)
	 * 
	 * @return
	 */
	public float getTotalRise() {
		// With cost 10000 and value 12000 this gives 0.2.
		return (float) (1 * (accountValue - costValue) / costValue);
	}
	
	/**
	 * 重置账户、总资产
	 * 
	 * @param initMoney
	 *            初始资产
	 */
	public void reset(double initMoney) {
		this.accountValue = initMoney;
		// costValue is the baseline for getTotalRise, so reset also brings the return back to 0.
		this.costValue = this.accountValue;
	}
	
	/**
	 * 转出资金
	 * <p>
	 * 现金账户资金转出一部分,如果大于现金账户那么失败(不能成交，不清楚使用者的资金是否为负)
	 * <p>
	 * 
	 * @param outputValue
	 *            要转出的资金额
	 * @return 转出结果:true（转出成功），false（转出失败）
	 */
	protected boolean outValue(double outputValue) {
		// A withdrawal succeeds only if it leaves no negative balance, so taking out exactly the
		// balance succeeds; otherwise it fails and changes nothing.
		if (this.accountValue - outputValue >= 0) {
			this.accountValue = this.accountValue - outputValue;
			return true;
		} else {
			// 不足
			return false;
		}
	}
	
	/**
	 * 现金转入账户
	 * <p>
	 * 转入现金账户金额
	 * <p>
	 * 
	 * @param inputValue
	 *            转入金额
	 */
	protected void inValue(double inputValue) {
		this.accountValue = this.accountValue + inputValue;
	}
}

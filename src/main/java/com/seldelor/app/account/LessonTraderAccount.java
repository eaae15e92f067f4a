/*
 * Trading account for lessons: every reset starts with 10000 in cash, and no balance is ever
 * saved.
 */
package com.seldelor.app.account;

import android.content.Context;

/**
 * 针对超级经理课程创建的账户
 * 每关开启时，初始化账户为10000
 * 每关结束时不需要保存
 */
public class LessonTraderAccount extends TraderAccount {

    public LessonTraderAccount(Context context) {
        super(context);
    }

    @Override
    protected double loadCashAccount() {
        return 10000;
    }

    @Override
    protected void saveCashAccount(){
        //do nothing
    }
}

/*
 * A PrintFunc that prints nothing. openPrinter reports failure by returning false, and writing
 * bytes and feeding and cutting paper do nothing.
 */
package com.taltetro.cloud.pos;

import android.content.Context;

import com.taltetro.cloud.pos.print.PrintFunc;

final class NullPrintFunc extends PrintFunc {
    final SettingActivity activity;

    public NullPrintFunc(SettingActivity settingActivity, Context context) {
        super(context);
        activity = settingActivity;
    }

    @Override
    protected void writeBytes(byte[] data) {

    }

    @Override
    protected boolean openPrinter() {
        return false;
    }

    @Override
    protected void feedAndCut() {

    }
}

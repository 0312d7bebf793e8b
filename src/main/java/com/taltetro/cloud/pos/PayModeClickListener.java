/*
 * Lets option pictures stand in for their radio buttons. A click on one of eight image views looks
 * up the paired radio button in the activity by id and checks it. The pairs are quick and classic
 * pay, direct and classic open, picture and text item labels, and the kbill_58 and kbill_88
 * options. The class keeps no state beyond the activity.
 */
package com.taltetro.cloud.pos;

import android.view.View;
import android.widget.RadioButton;

import com.taltetro.cloud.rpos.R;

/**
 * 支付模式模块
 * 
 */
final class PayModeClickListener implements View.OnClickListener
{
	/** 宿主活动 */
    final SettingActivity activity;
    
    /**
     * 构造函数(提供)
     * 
     * @param act - 宿主活动
     */
    PayModeClickListener(SettingActivity act)
    {
    	activity = act;
    }
    
    /**
     * 点击图片时选中对应的单选按钮
     */
    @Override
    public void onClick(View v) 
    {
        // An id without a case here does nothing, so a new picture needs both its own case and
        // this listener set on it.
        switch (v.getId()) 
        {
            // The radio button is looked up again on every click and cast to RadioButton. If that
            // id belongs to another view type, the cast throws ClassCastException.
            case R.id.iv_quick_pay:
            {
                ((RadioButton) activity.findViewById(R.id.rb_quick_pay)).setChecked(true);
                break;
            }
            case R.id.iv_classics_pay: 
            {
                ((RadioButton) activity.findViewById(R.id.rb_classics_pay)).setChecked(true);
                break;
            }
            case R.id.iv_open_direct:
            {
                ((RadioButton) activity.findViewById(R.id.rb_open_direct)).setChecked(true);
                break;
            }
            case R.id.iv_open_classics: 
            {
                ((RadioButton) activity.findViewById(R.id.rb_open_classics)).setChecked(true);
                break;
            }
            case R.id.iv_item_lable_pic:
            {
                ((RadioButton) activity.findViewById(R.id.rb_item_lable_pic)).setChecked(true);
                break;
            }
            case R.id.iv_item_lable_char: 
            {
                ((RadioButton) activity.findViewById(R.id.rb_item_lable_char)).setChecked(true);
                break;
            }
            case R.id.iv_kbill_58:
            {
                ((RadioButton) activity.findViewById(R.id.rb_kbill_58)).setChecked(true);
                break;
            }
            case R.id.iv_kbill_88: 
            {
                ((RadioButton) activity.findViewById(R.id.rb_kbill_88)).setChecked(true);
                break;
            }
        }
    }
}

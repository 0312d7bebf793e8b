/*
 * Shows the hardware-keyboard notice layout and wires its button to KeyboardPickerClickListener;
 * MainActivity opens this screen on the keyboard plug-in broadcast.
 */
package com.taltetro.cloud.pos;

import android.app.Activity;
import android.os.Bundle;

import com.taltetro.cloud.rpos.R;

/**
 * 接上硬件键盘时的提示：软键盘不再弹出，可在输入法选择里打开“显示虚拟键盘”。
 */
public class CloseHardWareKeyboardUserGuidActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_hardware_keyboard);
        findViewById(R.id.btnKeyboardPicker).setOnClickListener(new KeyboardPickerClickListener(this));
    }
}

/*
 * Stores the open style as a numeric string under "open_style": "1" for rb_open_direct and "2" for
 * rb_open_classics. Other ids leave it unchanged.
 */
package com.taltetro.cloud.pos;

import com.taltetro.cloud.pos.customview.IndexSelectionListener;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.rpos.R;

final class OpenStyleListener implements IndexSelectionListener {
    private final SettingActivity activity;

    OpenStyleListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSelected(int checkedId) {
        switch (checkedId) {
            case R.id.rb_open_direct:
                // Save errors are caught and printed, so the listener never throws and the stored
                // value keeps its previous setting.
                try {
                    PosDatabase.saveSysParm("open_style", "1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rb_open_classics:
                try {
                    PosDatabase.saveSysParm("open_style", "2");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}

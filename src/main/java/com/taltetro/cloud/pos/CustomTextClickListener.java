/*
 * Handles the add and delete buttons for the optional second custom header and footer text rows,
 * so each section holds at most two rows.
 */
package com.taltetro.cloud.pos;

import android.view.View;
import android.widget.Toast;

import com.taltetro.cloud.rpos.R;

final class CustomTextClickListener implements View.OnClickListener {

    CustomTextClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here match no case and do nothing.
        switch (view.getId()){
            case R.id.item_setting_custom_header_button_add1: {
                // The second row is the only extra one, so add just reveals it when hidden; a
                // click while it already shows only brings up a toast.
                if (activity.headText2Layout.getVisibility() == View.GONE){
                    activity.headText2Layout.setVisibility(View.VISIBLE);
                }else{
                    Toast.makeText(activity, "最多自定义两个", Toast.LENGTH_SHORT).show();
                }

                break;
            }
            case R.id.item_setting_custom_header_button_delete2: {
                // Hiding alone would keep the old text, so the edit box is emptied as well.
                activity.headText2Layout.setVisibility(View.GONE);
                activity.headText2Edit.setText("");
                break;
            }
            case R.id.item_setting_custom_footer_button_add1: {
                // Same rule as the header: the second footer row is revealed once, and later
                // clicks only show a toast.
                if (activity.footText2Layout.getVisibility() == View.GONE){
                    activity.footText2Layout.setVisibility(View.VISIBLE);
                }else{
                    Toast.makeText(activity, "最多自定义两个", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.item_setting_custom_footer_button_delete2: {
                activity.footText2Layout.setVisibility(View.GONE);
                activity.footText2Edit.setText("");
                break;
            }
        }
    }

    final SettingActivity activity;
}

package com.taltetro.cloud.pos.posmain;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

/**
 * Maps a tapped grid cell in the more-functions popup to its action key and reports it.
 */
final class MoreFuncItemClickListener2 implements AdapterView.OnItemClickListener {
    final MoreFuncPopup popup;
    
    MoreFuncItemClickListener2(MoreFuncPopup popup) {
        this.popup = popup;
    }
    
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        Log.v("DEBUG", String.valueOf(position));
        if (this.popup.listener != null) {
            // The position indexes the key list, not the visible labels, so the listener receives
            // keys such as "report".
            this.popup.listener.onFuncSelected((String) this.popup.items.get(position));
        }
    }
}

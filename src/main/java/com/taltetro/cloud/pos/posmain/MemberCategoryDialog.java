/*
 * Dialog that lists member categories for selection. The constructor stores the callback and list
 * and sets the title. onCreate attaches a CategoryAdapter and two listeners: a row tap reports its
 * position to the callback and then dismisses, and the cancel button only dismisses.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import com.taltetro.cloud.rpos.R;

import java.util.ArrayList;

public final class MemberCategoryDialog extends Dialog {
    private ListView listView;
    private Button cancelButton;
    CategorySelectListener callback = null;
    private ArrayList categories = null;
    private Context context = null;
    
    public MemberCategoryDialog(Context context,
            CategorySelectListener callback, ArrayList categories) {
        super(context, 0);
        this.callback = callback;
        this.categories = categories;
        this.context = context;
        setTitle(R.string.MemberDialogMemberType);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.posmain_member_category_dialog);
        // Touching outside also closes the dialog without calling the callback.
        super.setCanceledOnTouchOutside(true);

        this.listView = (ListView) findViewById(R.id.listCategory);
        this.cancelButton = (Button) findViewById(R.id.listCategoryCancel);
        CategoryAdapter cateadp = new CategoryAdapter(this, context, this.categories);
        listView.setAdapter(cateadp);
        listView.setOnItemClickListener(new CategoryItemClickListener(this));
        cancelButton.setOnClickListener(new CategoryCancelClickListener(this));
    }
}

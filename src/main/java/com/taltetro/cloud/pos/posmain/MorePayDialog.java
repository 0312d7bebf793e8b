/*
 * Offers extra payment choices for a given amount: fixed bank card, member card, points and SYT
 * buttons, plus a grid of cash payment ways loaded from PosDatabase. Each choice hands off to the
 * PaymentDialog kept as payHandler. Some do so directly, others through a second dialog whose
 * callback forwards to it: PayCallbackForwarder for bank cards, AmountCallbackForwarder for grid
 * choices. Views, cloudUtil and payWays are built in onCreate, so they exist only after the dialog
 * is first shown.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.customview.CustomGridView;
import com.taltetro.cloud.pos.model.CurrencyInfo;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

import java.util.ArrayList;

public final class MorePayDialog extends Dialog implements View.OnClickListener {
    /**
     * Cash payment ways shown in the grid. PayWayClickListener reads them by grid position, so
     * their order must match the adapter's.
     */
    ArrayList payWays;
    Context context;
    double amount;
    PosMainActivity activity;
    CloudUtil cloudUtil;
    /**
     * Every payment route from this dialog ends in this PaymentDialog, directly or via a
     * forwarder.
     */
    PaymentDialog payHandler;
    private final int maxRows = 14;
    private ImageView bankCardView;
    private ImageView scoreView;
    private ImageView sytView;
    private CustomPaywayAdapter payWayAdapter;
    private CustomGridView payWayGrid;
    /**
     * Height in pixels forced onto the root layout in onCreate.
     */
    private int height;
    private ImageView memberCardView;

    public MorePayDialog(Context context, PaymentDialog payDialogForPayment, double amount,
                         PosMainActivity activity, int height) {
        super(context, R.style.DialogMorePay);
        this.context = context;
        this.payHandler = payDialogForPayment;
        this.amount = amount;
        this.activity = activity;
        this.height = height;
    }

    /**
     * The new dialog gets the activity as its context. Once an amount is entered there, that
     * amount is paid with payWay through payHandler.
     */
    protected final void openPayWayDialog(CurrencyInfo payWay, double money) {
        CustomPayDialog payDialog = new CustomPayDialog(this.activity, payWay, money);
        payDialog.listener = new AmountCallbackForwarder(this, payWay);
        payDialog.show();
    }

    @Override
    public final void onClick(View v) {
        // A click that ClickGuard flags as fast does nothing at all, not even dismiss.
        if (!ClickGuard.isFastClick()) {
            if (ApplicationExt.isDebugMode){}
            switch(v.getId()){
                case R.id.btnBankCard:
                	// Outside debug mode the bank card button only shows a warning and returns, so
                	// the dialog stays open.
                	if(ApplicationExt.isDebugMode){
                    	
                	}else{
                		ToastUtil.show(context,context.getString(R.string.net_work_warning),0);
                		return;
                	}
                    // When system parameter isbf is "1", the amount goes to payHandler in cents.
                    // Otherwise the device model check comes next, and then a BankCardDialog.
                    if (PosDatabase.getSysParm("isbf", "0").equals("1")) {
                        // Rounding rather than truncating matters here: 12.34 × 100 is
                        // 1233.9999999999998 as a double, which rounds to 1234 but would cast to
                        // 1233.
                        int amount_i = (int) Math.round(amount * 100);//金额（分）
                        payHandler.sendSaleCode(amount_i);
                        break;
                    }
                    if (PosMainActivity.isModel8916()) {
                        payHandler.payByPayWayIntent(1, 89161);
                        break;
                    }
                    BankCardDialog bankCardDialog = new BankCardDialog(
                            this.activity, this.amount);
                    bankCardDialog.callback = new PayCallbackForwarder(
                            this);
                    bankCardDialog.show();
                    break;
				case R.id.btnMemberCard: 
					// Stored value is refused when IsMemberSavingOpen is "N" or unset. The break
					// still reaches the dismiss below.
					if(PosDatabase.getSysParm("IsMemberSavingOpen", "N").equals("N")) {
						ToastUtil.show(context,
								context.getResources().getString(R.string.norecharge), Toast.LENGTH_SHORT);
						break;
					} 
					ValueCardPayDialog valueCardDialog = new ValueCardPayDialog(
							context, activity, amount, payHandler, 0);
					valueCardDialog.show(); 
					break;
                case R.id.btnScore://积分
                    // Points use the same gate, with IsAllowScorePaying defaulting to "N".
                    if (PosDatabase.getSysParm("IsAllowScorePaying", "N").equals("N")) {
                        ToastUtil.show(context, context.getString(R.string.noallowscore), Toast.LENGTH_SHORT);
                        break;
                    }
                    ValueCardPayDialog score = new ValueCardPayDialog(context,
                            activity, amount, payHandler, 1);
                    score.show();
                    break;
                case R.id.btnSYT:
                    // Same cents rounding as the bank card path, passed as a decimal string: 8.5
                    // gives "850".
                    int amount_cents = (int) Math.round(amount * 100);// 金额（分）
                    payHandler.payByPayEx(activity, String.valueOf(amount_cents));
                    break;
            }
            // Reached after every case that breaks, so the dialog closes once the chosen flow
            // starts. A click with any other view id also just dismisses.
            dismiss();
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_morepayment);
        setCanceledOnTouchOutside(true);
        LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.ll_morepayment);
        ViewGroup.LayoutParams linearParams = linearLayout1.getLayoutParams();
        // The caller's height is applied before the buttons are looked up.
        linearParams.height = height;
        linearLayout1.setLayoutParams(linearParams);

        bankCardView = (ImageView)findViewById(R.id.btnBankCard);
        memberCardView = (ImageView)findViewById(R.id.btnMemberCard);
        scoreView = (ImageView)findViewById(R.id.btnScore);
        sytView = (ImageView)findViewById(R.id.btnSYT);
        payWayGrid = (CustomGridView)findViewById(R.id.gridViewCustomPayway);

        bankCardView.setOnClickListener(this);
        memberCardView.setOnClickListener(this);
        scoreView.setOnClickListener(this);
        sytView.setOnClickListener(this);
        cloudUtil = new CloudUtil(context);
        // If the query throws, payWays stays an empty list and the grid shows no entries.
        try {
            payWays = new ArrayList();
            payWays.addAll(PosDatabase.queryCashPayments());
        } catch (Exception e) {
            e.printStackTrace();
        }
        payWayAdapter = new CustomPaywayAdapter(context, payWays);
        payWayGrid.setAdapter(payWayAdapter);
        // A grid click opens a CustomPayDialog for the tapped way and then cancels this dialog.
        payWayGrid.setOnItemClickListener(new PayWayClickListener(this));
    }
}

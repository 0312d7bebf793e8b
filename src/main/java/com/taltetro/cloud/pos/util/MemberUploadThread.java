/*
 * Submits one member record to the server on a background thread and reports the outcome through
 * the BindingRequester's handler. An OrderItem serves as the member holder, and its fields are
 * mapped onto the server's member keys. With no response the same object is cleared back to
 * defaults; with a response a code 1000 message carries the result.
 */
package com.taltetro.cloud.pos.util;

import android.os.Handler;

import com.taltetro.cloud.pos.model.OrderItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务器提交新增会员资料的线程
 *
 */
final class MemberUploadThread extends Thread
{
    final BindingRequester syncTask;

    private final OrderItem member;

    private final String apiPath;

    MemberUploadThread(BindingRequester service, OrderItem member, String apiPath)
    {
        this.syncTask = service;
        this.member = member;
        this.apiPath = apiPath;
    }

    @Override
    public final void run()
    {
        JSONObject responseObject;

        try
        {
            // Starts from HttpApi's common request fields and nests the member under "Member";
            // discount must be non-null because its id becomes MemberCategoryId.
            JSONObject params = HttpApi.buildCommonParams();
            JSONObject memberObject = new JSONObject();
            memberObject.put("Id", this.member.id);
            memberObject.put("Code", this.member.itemCode);
            memberObject.put("Name", this.member.itemName);
            memberObject.put("MemberCategoryId", this.member.discount.id);
            memberObject.put("Sex", this.member.specText);
            memberObject.put("Birthday", this.member.unit);
            memberObject.put("Phone", this.member.barcode);
            memberObject.put("Email", this.member.categoryName);
            memberObject.put("AccountScore", this.member.sortNo);
            memberObject.put("Status", this.member.taxCode);
            params.put("Member", memberObject);

            responseObject = HttpApi.requestWithTenant(this.syncTask.context, this.apiPath, params,
                                                       this.syncTask.handler);
            // A null response is treated as failure: every field that was sent is copied back from
            // a newly constructed OrderItem, so the caller's member object loses the unsaved data.
            if (responseObject == null)
            {
                /*会员资料提交到服务器失败，恢复为空的会员资料*/
                OrderItem tempMember = new OrderItem();
                this.member.id = tempMember.id;
                this.member.itemCode = tempMember.itemCode;
                this.member.itemName = tempMember.itemName;
                this.member.discount = tempMember.discount;
                this.member.specText = tempMember.specText;
                this.member.unit = tempMember.unit;
                this.member.barcode = tempMember.barcode;
                this.member.categoryName = tempMember.categoryName;
                this.member.sortNo = tempMember.sortNo;
                this.member.taxCode = tempMember.taxCode;
            }
            else
            {
                Handler handler = this.syncTask.handler;
                // optInt yields 0 when a key is absent, so a missing MemberId or Code reaches the
                // handler as 0 in arg1 or arg2; obj holds the "Message" text.
                int memberId = responseObject.optInt("MemberId");
                int errorCode = responseObject.optInt("Code");

                handler.sendMessage(handler
                                            .obtainMessage(1000,
                                                           memberId, errorCode,
                                                           BindingRequester.optMessage(responseObject,
                                                                                        "Message")));
            }
        }
        catch (JSONException e)
        {
            this.syncTask.postError(e);
        }
    }
}

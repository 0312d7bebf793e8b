/*
 * Callback contract: a single method receives the table number, the bill number and the bill's
 * item lines.
 */
package com.taltetro.cloud.pos.posmain;

import java.util.ArrayList;

/**
 * 取单窗口取出一张挂单之后的回调：牌号、单号与该单的商品行（PendingOrderCallback 把它们放回购物车）。
 */
interface PrintResultListener {
    void onPrint(String tableNo, String billNo, ArrayList flows);
}

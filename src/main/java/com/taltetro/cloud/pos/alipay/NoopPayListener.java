/*
 * Cancel listener whose onCancel does nothing, so cancelling triggers no action.
 */
package com.taltetro.cloud.pos.alipay;

final class NoopPayListener
	implements PayCancelListener
{
	final AliUtil2 aliUtil2;

	NoopPayListener(AliUtil2 aliUtil2)
	{
		this.aliUtil2 = aliUtil2;
	}

	public final void onCancel() {}
}

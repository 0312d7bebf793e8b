package com.taltetro.cloud.pos.posmain;

/**
 * Payment ways the code looks up by their code in the Payments table.
 */
public enum PaymentType {
	Cash("CAS"), SmallChange("ODD"), AliPay("ZFB"), BankCard("CRD"), WxPay("WX"), KoolPay("SYT"),
	ValueCard("SAV"), Score("SCO");

	private final String code;

	PaymentType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}

/*
 * Enumerates the business types, each holding its own name as its code.
 */
package com.taltetro.cloud.pos.saletype;

/**
 * 业务类型
 */
public enum SaleType {
    PI("PI"), RO("RO"), GL("GL"), SALE("SALE");

    private final String code;

    private SaleType(String code) {
        this.code = code;
    }
}

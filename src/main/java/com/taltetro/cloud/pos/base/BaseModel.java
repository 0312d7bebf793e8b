/*
 * Abstract base type with only a public no-argument constructor.
 */
package com.taltetro.cloud.pos.base;

public abstract class BaseModel {
    public BaseModel() {}
}

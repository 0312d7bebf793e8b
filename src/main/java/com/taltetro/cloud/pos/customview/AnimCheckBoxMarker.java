/*
 * Declares an empty public interface with no methods or constants.
 */
package com.taltetro.cloud.pos.customview;

public interface AnimCheckBoxMarker {

}

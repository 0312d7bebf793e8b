/*
 * Declares a final class that has no fields, methods or behaviour.
 */
package com.taltetro.cloud.ids;

public final class ResourceIdsHolder {}

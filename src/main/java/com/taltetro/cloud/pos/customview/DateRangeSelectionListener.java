/*
 * Receives a start and an end date, each as year, zero-based month and day.
 */
package com.taltetro.cloud.pos.customview;

public interface DateRangeSelectionListener {
    void onDateRangeSelected(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay);
}

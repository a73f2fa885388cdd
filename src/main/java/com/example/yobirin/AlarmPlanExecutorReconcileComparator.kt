/*
 * Sorts plans without a cancel request ahead of cancelled ones, because false compares below true.
 */
package com.example.yobirin

private class AlarmPlanExecutorReconcileComparator : Comparator<AlarmReservationPlan> { override fun compare(left: AlarmReservationPlan, right: AlarmReservationPlan) = compareValues(left.cancelRequested, right.cancelRequested) }

/*
 * A file-private function object that returns System.currentTimeMillis when invoked.
 */
package com.example.yobirin

private object AlarmPlanExecutorClock : () -> Long by System::currentTimeMillis

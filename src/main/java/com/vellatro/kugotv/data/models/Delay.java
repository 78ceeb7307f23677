/*
 * Holds a non-negative time interval in milliseconds. Every write goes through Math.abs, so the
 * sign of the input is dropped.
 */
package com.vellatro.kugotv.data.models;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Delay implements Serializable {

	private long delta = 0;

	public Delay() {}

	public Delay(long initialValue) {
		delta = Math.abs(initialValue);
	}

	public long getDelta() {
		return delta;
	}

	public void setDelta(long delta) {
		this.delta = Math.abs(delta);
	}

	public void add(long value) {
		delta += Math.abs(value);
	}

	/**
	 * Whole minutes, from integer division; for example a delta of 125000 ms gives 125 s, which is
	 * 2 minutes.
	 */
	public int getMinutes() {
		return getSeconds() / 60;
	}

	/**
	 * The leftover seconds after whole minutes: 125 s gives 5.
	 */
	public int getSecondsRemain() {
		return getSeconds() % 60;
	}

	public int getSeconds() {
		return (int) (delta / 1000);
	}

	/**
	 * The result is the size of the gap, in either direction, between now and the given date. The
	 * time zone on the Calendar does not change getTimeInMillis, which counts milliseconds since
	 * the epoch.
	 */
	public static Delay fromNow(Date date) {
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("CET"));
		return new Delay(now.getTimeInMillis() - date.getTime());
	}
}

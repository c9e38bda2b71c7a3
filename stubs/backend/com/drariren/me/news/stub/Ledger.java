// Stand-in for the app's backend: the ledger of every account's money (yuan) and points.
package com.drariren.me.news.stub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/** Balances are never stored: they are the sums of the entries. */
public class Ledger {
	public static final String MONEY = "money";
	public static final String POINT = "point";

	public static class Entry {
		public final int uid;
		public final String kind;
		public final BigDecimal amount;
		/** what caused it, e.g. "register", "invite", "sign", "task", "withdraw" */
		public final String tag;
		public final String note;
		public final long time;

		Entry(int uid, String kind, BigDecimal amount, String tag, String note, long time) {
			this.uid = uid;
			this.kind = kind;
			this.amount = amount;
			this.tag = tag;
			this.note = note;
			this.time = time;
		}
	}

	private final List<Entry> entries = new ArrayList<>();

	public Entry add(int uid, String kind, BigDecimal amount, String tag, String note) {
		return add(uid, kind, amount, tag, note, System.currentTimeMillis());
	}

	public Entry add(int uid, String kind, BigDecimal amount, String tag, String note, long time) {
		Entry e = new Entry(uid, kind, amount, tag, note, time);
		entries.add(e);
		return e;
	}

	public BigDecimal balance(int uid, String kind) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Entry e : entries) {
			if (e.uid == uid && e.kind.equals(kind)) {
				sum = sum.add(e.amount);
			}
		}
		return sum;
	}

	/** Sum of the gains (positive entries) since the given time. */
	public BigDecimal earned(int uid, String kind, long since) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Entry e : entries) {
			if (e.uid == uid && e.kind.equals(kind) && e.time >= since && e.amount.signum() > 0) {
				sum = sum.add(e.amount);
			}
		}
		return sum;
	}

	/** The account's entries of one kind, newest first. */
	public List<Entry> entries(int uid, String kind) {
		List<Entry> list = new ArrayList<>();
		for (int i = entries.size() - 1; i >= 0; i--) {
			Entry e = entries.get(i);
			if (e.uid == uid && e.kind.equals(kind)) {
				list.add(e);
			}
		}
		return list;
	}

	public boolean has(int uid, String tag, long since) {
		for (Entry e : entries) {
			if (e.uid == uid && e.tag.equals(tag) && e.time >= since) {
				return true;
			}
		}
		return false;
	}

	public static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	public static long startOfToday() {
		return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}
}

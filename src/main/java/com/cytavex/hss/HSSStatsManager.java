package com.cytavex.hss;

import android.content.Context;

import java.util.Map;

/**
 * Usage statistics. The licence sets the statistics level; at level 0 lines are dropped,
 * otherwise each line is written to the log.
 */
final class HSSStatsManager {

	private static HSSStatsManager instance = null;

	private final int statsLevel;

	private HSSStatsManager(int statsLevel) {
		this.statsLevel = statsLevel;
	}

	static synchronized void initialize(Context context, HSSAgent agent) {
		if (instance == null) {
			instance = new HSSStatsManager(HSSAgent.getStatsLevel());
		}
	}

	static HSSStatsManager getInstance() {
		return instance;
	}

	void addLineToStats(int eventCode, Map<String, String> data) {
		if (statsLevel <= 0) {
			return;
		}
		HSSLog.d("HSSStatsManager", "event " + eventCode + ": " + data);
	}
}

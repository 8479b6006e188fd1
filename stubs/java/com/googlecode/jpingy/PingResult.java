// Stand-in for jpingy's PingResult (not served by any registry): the round-trip times of a ping.
package com.googlecode.jpingy;

public class PingResult {
	private final double rttAvg;

	PingResult(double rttAvg) {
		this.rttAvg = rttAvg;
	}

	/** Average round-trip time in milliseconds. */
	public double rtt_avg() {
		return rttAvg;
	}
}

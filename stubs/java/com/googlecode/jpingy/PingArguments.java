// Stand-in for jpingy's PingArguments (not served by any registry): host, packet count and size, and timeout of a ping.
package com.googlecode.jpingy;

public class PingArguments {
	final String url;
	final long timeout;
	final int count;
	final int bytes;

	private PingArguments(Builder b) {
		url = b.url;
		timeout = b.timeout;
		count = b.count;
		bytes = b.bytes;
	}

	public static class Builder {
		private String url;
		private long timeout = 1000;
		private int count = 1;
		private int bytes = 56;

		public Builder url(String url) {
			this.url = url;
			return this;
		}

		/** Time to wait for each reply, in milliseconds. */
		public Builder timeout(long timeout) {
			this.timeout = timeout;
			return this;
		}

		public Builder count(int count) {
			this.count = count;
			return this;
		}

		public Builder bytes(int bytes) {
			this.bytes = bytes;
			return this;
		}

		public PingArguments build() {
			return new PingArguments(this);
		}
	}
}

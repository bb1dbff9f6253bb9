/*
 * An immutable holder for an error code with optional data and scores. Each constructor sets the
 * fields it takes and leaves the rest at zero or null.
 */
package com.pelnofen.trustfinger.sdk;

public final class Result {
		public final int error;
		public final Object data;
		public final int score;
		public final double arg2;
		public final float flScore;

		public Result(int error) {
			this.error = error;
			this.data = null;
			this.score = 0;
			this.arg2 = 0;
			this.flScore=0;
		}
		public Result(int error, Object data) {
			this.error = error;
			this.data = data;
			this.score = 0;
			this.arg2 = 0;
			this.flScore = 0;
		}
		public Result(int error, int score, Object data) {
			this.error = error;
			this.data = data;
			this.score = score;
			this.arg2 = 0;
			this.flScore = 0;
		}
		public Result(int error, int score, double arg2,Object data) {
			this.error = error;
			this.data = data;
			this.arg2 = arg2;
			this.score = score;
			this.flScore = 0;
		}

		/**
		 * Both four-argument constructors accept an int third argument, and Java picks this one
		 * because float is more specific: Result(0, 5, 1, obj) sets flScore to 1.0 and arg2 to 0.
		 */
		public Result(int error, int score, float flScore,Object data) {
			this.error = error;
			this.score = score;
			this.arg2 = 0;
			this.data = data;
			this.flScore = flScore;
		}
	}

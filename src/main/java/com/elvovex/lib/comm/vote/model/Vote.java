package com.elvovex.lib.comm.vote.model;

/**
 * The votes cast for one thing: how many gave each of the grades 0 to 5.
 */
public class Vote {

	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * One count per grade 0 to 5; any other grade throws ArrayIndexOutOfBoundsException.
	 */
	private long[] counts = new long[6];

	public long getCount(int grade) {
		return counts[grade];
	}

	public void setCount(int grade, long count) {
		counts[grade] = count;
	}

	public long getTotalCount() {
		long total = 0;
		for (long count : counts) {
			total += count;
		}
		return total;
	}

	/**
	 * The average grade, 0 when there are no votes.
	 */
	public double getAverageCount() {
		// Weighted mean: 2 votes at grade 5 and 2 at grade 1 give (10 + 2) / 4 = 3.0.
		long sum = 0;
		for (int grade = 0; grade < counts.length; grade++) {
			sum += grade * counts[grade];
		}
		long total = getTotalCount();
		// Cast before dividing so the result keeps its fraction.
		return total == 0 ? 0 : (double)sum / total;
	}

}

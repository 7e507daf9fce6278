package com.galbeno.identiza.entity.resolve.processing;

/**
 * Position weights for comparing two lists, so that differences near the start cost more.
 * <p>
 * Position i (0-based) of the min positions both lists have weighs
 * start + (end - start) * f(t), with t = i / (min - 1) (0 when min is 1), so the first position
 * weighs start and position min weighs end. The gradient type gives the curve f, with f(0) = 0 and
 * f(1) = 1: LINEAR f(t) = t; EXPONENTIAL f(t) = (e^t - 1) / (e - 1), staying near start and
 * moving to end late; LOGARITHMIC f(t) = ln(1 + (e - 1) t), moving to end early. Other types are
 * linear. The positions from min to max weigh tail. As content the word order does not matter, so
 * every position weighs 1.
 */
public class GradientGenerator {

	public static final int LINEAR = 0;
	public static final int EXPONENTIAL = 1;
	public static final int LOGARITHMIC = 2;

	public static double[] generate(int min, int max, double start, double end, double tail, int gradientType) {
		return generate(min, max, start, end, tail, gradientType, false);
	}

	/**
	 * @return one weight for each of the max positions, or null when either list is empty
	 */
	public static double[] generate(int min, int max, double start, double end, double tail, int gradientType, boolean asContent) {
		if (min == 0 || max == 0)
			return null;
		double[] ret = new double[max];
		for (int i = 0; i < max; i++) {
			if (asContent) {
				ret[i] = 1;
			} else if (i >= min) {
				ret[i] = tail;
			} else {
				double t = min == 1 ? 0 : (double) i / (min - 1);
				if (gradientType == EXPONENTIAL)
					t = (Math.exp(t) - 1) / (Math.E - 1);
				else if (gradientType == LOGARITHMIC)
					t = Math.log(1 + (Math.E - 1) * t);
				ret[i] = start + (end - start) * t;
			}
		}
		return ret;
	}

	public static double sum(double[] gradients) {
		double ret = 0;
		for (double g : gradients)
			ret += g;
		return ret;
	}
}

/*
 * Final static facade in which every method passes its arguments unchanged to the static method of
 * the same name in IntMathBase and returns that result. It covers min, max and clamp for ints and
 * longs, plus creating and shifting a Range and creating a Span.
 */
package util.math;

public final class IntMath extends IntMathBase{

	public static int minInt(int a, int b) {
		return IntMathBase.minInt(a, b);
	}

	public static long minLong(long a, long b) {
		return IntMathBase.minLong(a, b);
	}

	public static int maxInt(int a, int b) {
		return IntMathBase.maxInt(a, b);
	}

	public static long maxLong(long a, long b) {
		return IntMathBase.maxLong(a, b);
	}

	public static int clampInt(int value, int min, int max) {
		return IntMathBase.clampInt(value, min, max);
	}

	public static Range newRange(int start, int end) { return IntMathBase.newRange(start, end); }

	public static Range shiftRange(Range range, int offset) { return IntMathBase.shiftRange(range, offset); }

	public static Span newSpan(int start, int end) { return IntMathBase.newSpan(start, end); }
}

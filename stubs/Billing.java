/**
 * Stand-in for the phone's billing service, which is not part of this game and is not rebuilt.
 * It charges nothing and answers unpaid; only a test's own call sets it to paid.
 */
public final class Billing {
	static boolean paid;

	/** Asks to be paid for pay point point; true when paid. */
	static boolean pay(int point) {
		return paid;
	}
}

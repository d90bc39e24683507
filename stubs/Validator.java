/**
 * Stand-in for the outside app-ID check, which is not part of this game and is not rebuilt. It
 * always refuses; the game does not act on its answer.
 */
public final class Validator {
	public boolean validate(String appId) {
		return false;
	}
}

/*
 * Stand-in for an outside cross-promotion service (not part of this project and not rebuilt).
 * Menu navigation asks it whether the two promotion rows may take the cursor; this stand-in always
 * answers no, so the cursor skips them.
 */
final class Features
{
	static boolean entryFiveEnabled()
	{
		return false;
	}

	static boolean entrySixEnabled()
	{
		return false;
	}
}

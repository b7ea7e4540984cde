/**
 * Holds labels for the three state codes, from UnOpened to OpenedRaise.
 */
interface StateNames
{
	static String STATE_NAMES[] =
	{
				"UnOpened", "OpenedCall", "OpenedRaise"
	};
}

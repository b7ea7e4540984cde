/**
 * Holds the display names for betting actions, indexed by action code.
 */
interface ActionNames
{
	static String ACTION_NAMES[] =
	{
				"Raise", "Bet", "Call", "Check", "Fold", "AllIn", "None"
	};
}

/**
 * Holds labels for pair-strength codes, from None to OverPair.
 */
interface PairStrengthNames
{
	static String PAIR_NAMES[] =
	{
				"None", "OnBoard", "UnderPair", "BottomPair", "MiddlePair", "TopPair", "OverPair"
	};
}

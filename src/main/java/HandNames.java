/**
 * Holds category labels for hands, indexed by category code.
 */
interface HandNames
{
	/**
	 * Index 0 is the catch-all trash entry; the rest come in Suited and Offsuit variants, with the
	 * two-pair groups adding a SingleSuited one, 25 entries in all.
	 */
	static String HAND_NAMES[] =
	{
				"Trash Hand",
				"HighPairHighCardsSuited", "HighPairHighCardsOffsuit",
				"HighPairAnySuited", "HighPairAnyOffsuit",
				"FourConnectorSuited", "FourConnectorOffsuit",
				"HighFourConnectorSuited", "HighFourConnectorOffsuit",
				"ThreeConnectorPairSuited", "ThreeConnectorPairOffsuit",
				"ThreeConnectorGapSuited", "ThreeConnectorGapOffsuit",
				"FourHighCardsSuited", "FourHighCardsOffsuit",
				"TwoHighPairSuited", "TwoHighPairSingleSuited", "TwoHighPairOffsuit",
				"AnyTwoPairSuited", "AnyTwoPairSingleSuited", "AnyTwoPairOffsuit",
				"PairWithAnySuited", "PairWithAnyOffsuit",
				"ThreeHighCardAnySuited", "ThreeHighCardAnyOffsuit"
	};
}

/**
 * Holds the five zone labels, green through dead, indexed by zone code.
 */
interface ZoneNames
{
	static String ZONE_NAMES[] =
	{
				"green zone", "yellow zone", "orange zone", "red zone", "dead zone"
	};
}

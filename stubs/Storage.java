/*
 * Stand-in for an outside reporting service (not part of this project and not rebuilt). The game
 * hands it a text and an event number when the player reads the rules or the in-game help, buys
 * chips at the table or follows the promotion link; this stand-in has no service behind it and
 * drops the report.
 */
final class Storage
{
	static void save(String text, int event)
	{
	}
}

/*
 * Global static state: a deck list, the current deck and action indices (-1 when none is chosen),
 * an enabled switch and a four-digit zero-padding format.
 */
package cn.garmevio.business.video;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class SDLCountUtils2
{
	public static boolean enabled = true;
		
    static NumberFormat numberFormat = new DecimalFormat("0000");

    public static ArrayList<SDLDeckData> decks = new ArrayList<SDLDeckData>();
    public static int currentDeck = -1;
    public static int currentAction = -1;
}

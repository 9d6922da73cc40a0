/*
 * Arabic text is reshaped by table lookup. reshapeSentence walks the characters, tracks whether
 * the previous letter joins forward, and looks ahead past harakat to see whether the next letter
 * accepts a join. From those two facts it picks the isolated, final, initial or medial form. A lam
 * followed by an alef becomes one ligature instead. reshape applies this line by line, and the
 * setText helpers pair it with the Arabic asset font, optionally centred.
 */
package azan.prayer.time.finland.utils.arabic;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import azan.prayer.time.finland.utils.Settings;
import azan.prayer.time.finland.utils.Utils;

/**
 * Joins Arabic letters into their presentation forms (isolated, initial,
 * medial or final by their neighbours, and the lam-alef ligatures) and sets
 * Arabic text in the app font. Other text is left as it is.
 */
public class ArabicUtilities {

	/**
	 * NONE joins neither neighbour. RIGHT joins only the letter before it, so it never takes an
	 * initial or medial form. DUAL joins on both sides.
	 */
	private static final int NONE = 0, RIGHT = 1, DUAL = 2;

	/** {letter, its isolated presentation form (the others follow it), how it joins} */
	private static final int[][] LETTERS = { { 0x0621, 0xFE80, NONE }, { 0x0622, 0xFE81, RIGHT },
			{ 0x0623, 0xFE83, RIGHT }, { 0x0624, 0xFE85, RIGHT }, { 0x0625, 0xFE87, RIGHT }, { 0x0626, 0xFE89, DUAL },
			{ 0x0627, 0xFE8D, RIGHT }, { 0x0628, 0xFE8F, DUAL }, { 0x0629, 0xFE93, RIGHT }, { 0x062A, 0xFE95, DUAL },
			{ 0x062B, 0xFE99, DUAL }, { 0x062C, 0xFE9D, DUAL }, { 0x062D, 0xFEA1, DUAL }, { 0x062E, 0xFEA5, DUAL },
			{ 0x062F, 0xFEA9, RIGHT }, { 0x0630, 0xFEAB, RIGHT }, { 0x0631, 0xFEAD, RIGHT }, { 0x0632, 0xFEAF, RIGHT },
			{ 0x0633, 0xFEB1, DUAL }, { 0x0634, 0xFEB5, DUAL }, { 0x0635, 0xFEB9, DUAL }, { 0x0636, 0xFEBD, DUAL },
			{ 0x0637, 0xFEC1, DUAL }, { 0x0638, 0xFEC5, DUAL }, { 0x0639, 0xFEC9, DUAL }, { 0x063A, 0xFECD, DUAL },
			{ 0x0640, 0x0640, DUAL }, { 0x0641, 0xFED1, DUAL }, { 0x0642, 0xFED5, DUAL }, { 0x0643, 0xFED9, DUAL },
			{ 0x0644, 0xFEDD, DUAL }, { 0x0645, 0xFEE1, DUAL }, { 0x0646, 0xFEE5, DUAL }, { 0x0647, 0xFEE9, DUAL },
			{ 0x0648, 0xFEED, RIGHT }, { 0x0649, 0xFEEF, RIGHT }, { 0x064A, 0xFEF1, DUAL } };

	/** alef madda, alef hamza above, alef hamza below, alef: their isolated lam-alef ligatures */
	private static final char[][] LAM_ALEF = { { 0x0622, 0xFEF5 }, { 0x0623, 0xFEF7 }, { 0x0625, 0xFEF9 },
			{ 0x0627, 0xFEFB } };

	/**
	 * Lam is the only letter that starts a ligature, and only with the alefs listed in LAM_ALEF.
	 */
	private static final char LAM = 0x0644;

	/**
	 * This is a linear search of the table. Any character not listed gives null, including spaces,
	 * digits, Latin letters and harakat.
	 */
	private static int[] letter(char c) {
		for (int[] l : LETTERS) {
			if (l[0] == c) {
				return l;
			}
		}
		return null;
	}

	/**
	 * Harakat are the range 0x064B–0x065F plus 0x0670. reshapeSentence copies them unchanged and
	 * lets joining pass across them.
	 */
	private static boolean isHaraka(char c) {
		return (c >= 0x064B && c <= 0x065F) || c == 0x0670;
	}

	private static int joining(char c) {
		int[] l = letter(c);
		return l == null ? NONE : l[2];
	}

	private static char lamAlef(char c) {
		for (char[] la : LAM_ALEF) {
			if (la[0] == c) {
				return la[1];
			}
		}
		// 0 means no ligature. It is also what the nextChar value 0, used for "no next letter",
		// gives.
		return 0;
	}

	/** The next letter after position i, skipping the harakat, or -1 */
	private static int nextLetter(String text, int i) {
		// The returned index may point at any non-haraka character, including a space, which then
		// stops joining through joining().
		for (int j = i + 1; j < text.length(); j++) {
			if (!isHaraka(text.charAt(j))) {
				return j;
			}
		}
		return -1;
	}

	public static boolean hasArabicLetters(String text) {
		if (text == null) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			// Tatweel and hamza count too, because they are table entries.
			if (letter(text.charAt(i)) != null) {
				return true;
			}
		}
		return false;
	}

	public static String reshapeSentence(String text) {
		// Text with no table letter comes back as the same string, untouched.
		if (text == null || !hasArabicLetters(text)) {
			return text;
		}
		StringBuilder out = new StringBuilder();
		boolean prevJoins = false; // the letter before can join the current one
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int[] l = letter(c);
			if (l == null) {
				out.append(c);
				// Any other non-letter, such as a space, punctuation or a Latin letter, breaks the
				// chain. A haraka leaves prevJoins as it was.
				if (!isHaraka(c)) {
					prevJoins = false;
				}
				continue;
			}
			int next = nextLetter(text, i);
			char nextChar = next < 0 ? 0 : text.charAt(next);
			// Lam plus alef, with optional harakat between them, becomes one ligature: the
			// isolated form, or +1 for the final form when the previous letter joins. After beh,
			// lam and alef 0x0627 give 0xFEFB+1 = 0xFEFC. The skipped harakat are written after
			// the ligature, i jumps to the alef, and because the ligature never joins forward,
			// prevJoins becomes false.
			if (c == LAM && lamAlef(nextChar) != 0) {
				out.append((char) (lamAlef(nextChar) + (prevJoins ? 1 : 0)));
				out.append(text, i + 1, next);
				i = next;
				prevJoins = false;
				continue;
			}
			// Only a DUAL letter can join forward, and only to a table letter that is RIGHT or
			// DUAL.
			boolean nextJoins = l[2] == DUAL && joining(nextChar) != NONE;
			// Tatweel is copied as it is, yet as a DUAL entry it still lets the next letter take a
			// joined form.
			if (l[0] == 0x0640) {
				out.append(c);
			} else if (l[2] == NONE) {
				out.append((char) l[1]);
			} else if (prevJoins && nextJoins) {
				// The forms follow the isolated code: +1 final, +2 initial, +3 medial. Beh 0xFE8F
				// between two joining letters becomes 0xFE92.
				out.append((char) (l[1] + 3));
			} else if (prevJoins) {
				out.append((char) (l[1] + 1));
			} else if (nextJoins) {
				out.append((char) (l[1] + 2));
			} else {
				out.append((char) l[1]);
			}
			// A RIGHT letter such as alef, or a NONE letter such as hamza, ends the chain, so the
			// letter after it starts unjoined.
			prevJoins = l[2] == DUAL;
		}
		return out.toString();
	}

	public static String reshapeSentence(int resId) {
		// The string is read through the application instance, not through a passed context.
		return reshapeSentence(Utils.getString(resId));
	}

	/** Reshapes each line of a text */
	public static String reshape(String text) {
		if (text == null) {
			return null;
		}
		// A limit of -1 keeps trailing empty lines, so the output has exactly as many newlines as
		// the input.
		String[] lines = text.split("\n", -1);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				out.append('\n');
			}
			out.append(reshapeSentence(lines[i]));
		}
		return out.toString();
	}

	public static void setTextArabicAdikr(Context context, TextView textView, String text) {
		// The typeface is loaded from the asset again on every call, and the TextView gets the
		// reshaped text, not the raw text.
		textView.setTypeface(Typeface.createFromAsset(context.getAssets(), Settings.FONTS_ARABIC));
		textView.setText(reshape(text));
	}

	public static void setTextArabicViewText(Context context, TextView textView, String text) {
		setTextArabicAdikr(context, textView, text);
	}

	public static void setTextArabicCenter(Context context, TextView textView, String text) {
		setTextArabicAdikr(context, textView, text);
		textView.setGravity(Gravity.CENTER);
	}

	public static void setTextArabicCenterID(Context context, TextView textView, int resId) {
		// The string is read from the given context, unlike reshapeSentence(int), which uses the
		// application instance.
		setTextArabicCenter(context, textView, context.getString(resId));
	}
}

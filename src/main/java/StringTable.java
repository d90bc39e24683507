import java.io.DataInputStream;
import java.io.IOException;

/** A table of strings read from the data pack: a short count, then the strings in UTF. */
public final class StringTable {
	/** Number of strings. */
	public int count;
	private String[] strings;

	public StringTable(DataInputStream in) throws IOException {
		count = in.readShort();
		strings = new String[count];
		for (int i = 0; i < count; i++) {
			strings[i] = in.readUTF();
		}
	}

	/** The i-th string. */
	public final String getText(int i) {
		return strings[i];
	}

	/**
	 * Splits s into lines of at most width pixels, measured with the game's font, at most lines
	 * of them. r[0] is the number of lines and r[i + 1] the characters in line i; the lines cover
	 * s in order. 'A' to 'D' switch the text colour and take no width.
	 */
	public static byte[] wrap(String s, int width, int lines) {
		byte[] r = new byte[lines + 1];
		int line = 0;
		int start = 0;
		int w = 0;
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			int cw = ch >= 'A' && ch <= 'D' ? 0 : GameMain.font.charWidth(ch);
			// i > start keeps one character on every line, even one wider than width.
			if (w + cw > width && i > start) {
				if (line == lines) {
					break;
				}
				r[++line] = (byte) (i - start);
				start = i;
				w = 0;
			}
			w += cw;
		}
		// With 10-pixel characters, width 25 and 2 lines, "abcdefg" gives {2, 2, 2}; the break
		// asked for a third line, so "efg" is dropped.
		if (line < lines && start < s.length()) {
			r[++line] = (byte) (s.length() - start);
		}
		r[0] = (byte) line;
		return r;
	}
}

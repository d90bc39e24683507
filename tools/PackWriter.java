import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Writes the game's resource packs from the readable sources in tools/pack: each X.txt becomes
 * src/main/resources/X.pak, a short count and then each entry as an int length and its bytes,
 * and snd.txt the silent sound cues. Run from the project's root: java tools/PackWriter.java
 *
 * A source is read line by line; '#' starts a comment line.
 *   define NAME value   a name for a number, usable wherever a number is
 *   == title            starts a new entry
 *   b 1 2 NAME          bytes;  s 1 @label   shorts, @label being a label's offset in the entry
 *   :label              marks the current offset of the entry, or of the block it is in
 *   { ... }             a block: a short with its length in bytes, then its bytes
 *   table ... end       a string table: a short count, then each "$ text" line in UTF
 *   png W H [N] [RRGGBB]  N entries of blank W x H images, transparent or of one colour
 *   none [N]            N empty entries
 *   wav 0 1 ...         (snd.txt) silent cues, written as src/main/resources/snd/N.wav
 */
public class PackWriter {
	/**
	 * Shared by all sources and never cleared, so a define holds in every later file too.
	 */
	private static final Map<String, Integer> names = new HashMap<>();

	public static void main(String[] args) throws IOException {
		File out = new File("src/main/resources");
		out.mkdirs();
		File[] sources = new File("tools/pack").listFiles();
		// Sorted so packs come out in name order and a file's defines reach the files after it.
		java.util.Arrays.sort(sources);
		for (File source : sources) {
			List<byte[]> entries = read(Files.readAllLines(source.toPath(), StandardCharsets.UTF_8), out);
			if (entries == null) {
				continue;
			}
			String name = source.getName().replace(".txt", ".pak");
			DataOutputStream pack = new DataOutputStream(new FileOutputStream(new File(out, name)));
			pack.writeShort(entries.size());
			for (byte[] entry : entries) {
				pack.writeInt(entry.length);
				pack.write(entry);
			}
			pack.close();
		}
	}

	private static int number(String word, Map<Integer, String> fixups, int at) {
		if (word.startsWith("@")) {
			fixups.put(at, word.substring(1));
			return 0;
		}
		Integer named = names.get(word);
		// Integer.decode reads 0x and # as hex and a leading 0 as octal, so 010 is 8.
		return named != null ? named : Integer.decode(word);
	}

	/** The entries of a source, or null for a source of sound cues. */
	private static List<byte[]> read(List<String> lines, File out) throws IOException {
		List<byte[]> entries = new ArrayList<>();
		ByteArrayOutputStream bytes = null;
		DataOutputStream entry = null;
		Map<String, Integer> labels = new HashMap<>();
		Map<Integer, String> fixups = new HashMap<>();
		List<String> table = null;
		int block = -1;
		for (String line : lines) {
			String text = line.trim();
			String[] words = text.split("\\s+");
			// Inside a table only end and $ lines count; comments and other lines are skipped.
			if (table != null) {
				if (text.equals("end")) {
					entry.writeShort(table.size());
					for (String s : table) {
						// writeUTF puts a 2-byte length before modified UTF-8, so a string over
						// 65535 bytes throws.
						entry.writeUTF(s);
					}
					table = null;
				} else if (text.startsWith("$")) {
					table.add(text.substring(1).trim());
				}
				continue;
			}
			if (text.isEmpty() || text.startsWith("#")) {
				continue;
			}
			switch (words[0]) {
			case "define":
				names.put(words[1], Integer.decode(words[2]));
				break;
			case "==":
				finish(entries, bytes, labels, fixups);
				bytes = new ByteArrayOutputStream();
				entry = new DataOutputStream(bytes);
				labels = new HashMap<>();
				fixups = new HashMap<>();
				break;
			case "b":
				for (int i = 1; i < words.length; i++) {
					entry.writeByte(number(words[i], fixups, -1));
				}
				break;
			case "s":
				for (int i = 1; i < words.length; i++) {
					// The short's own offset, taken before it is written, is where finish patches
					// the label.
					entry.writeShort(number(words[i], fixups, entry.size()));
				}
				break;
			case "table":
				table = new ArrayList<>();
				break;
			case "{":
				entry.flush();
				// Blocks cannot nest: only one length position is kept.
				block = entry.size();
				entry.writeShort(0);
				break;
			case "}":
				// Patches every reference so far, then forgets the labels, so a reference after
				// the block cannot name a label in or before it.
				finish(null, bytes, labels, fixups);
				labels = new HashMap<>();
				fixups = new HashMap<>();
				byte[] done = bytes.toByteArray();
				// The length leaves out the 2-byte short: a block at 10 with done 25 bytes long
				// gives 13.
				int length = done.length - block - 2;
				done[block] = (byte) (length >> 8);
				done[block + 1] = (byte) length;
				bytes.reset();
				bytes.write(done);
				block = -1;
				break;
			case "png":
				finish(entries, bytes, labels, fixups);
				bytes = null;
				// A colour is only read as the fourth word, so it needs a count before it.
				int count = words.length > 3 ? Integer.parseInt(words[3]) : 1;
				for (int i = 0; i < count; i++) {
					entries.add(png(Integer.parseInt(words[1]), Integer.parseInt(words[2]),
							words.length > 4 ? words[4] : null));
				}
				break;
			case "none":
				finish(entries, bytes, labels, fixups);
				bytes = null;
				for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
					entries.add(new byte[0]);
				}
				break;
			case "wav":
				new File(out, "snd").mkdirs();
				for (int i = 1; i < words.length; i++) {
					Files.write(new File(out, "snd/" + words[i] + ".wav").toPath(), wav());
				}
				// A source with a wav line writes no pack, and the lines after it are not read.
				return null;
			default:
				if (text.startsWith(":")) {
					// Inside a block a label counts from after the length short: block at 4 and
					// size 9 give 3.
					labels.put(text.substring(1), entry.size() - (block < 0 ? 0 : block + 2));
					break;
				}
				throw new IOException("cannot read: " + line);
			}
		}
		finish(entries, bytes, labels, fixups);
		return entries;
	}

	/**
	 * Fills in the label references of the entry being written and adds it to entries, or keeps it
	 * in bytes when entries is null.
	 */
	private static void finish(List<byte[]> entries, ByteArrayOutputStream bytes,
			Map<String, Integer> labels, Map<Integer, String> fixups) throws IOException {
		if (bytes == null) {
			return;
		}
		byte[] entry = bytes.toByteArray();
		for (Map.Entry<Integer, String> fixup : fixups.entrySet()) {
			Integer at = labels.get(fixup.getValue());
			if (at == null) {
				throw new IOException("no label " + fixup.getValue());
			}
			// Big-endian like writeShort; an offset above 65535 keeps only its low 16 bits.
			entry[fixup.getKey()] = (byte) (at >> 8);
			entry[fixup.getKey() + 1] = (byte) (int) at;
		}
		if (entries != null) {
			entries.add(entry);
		} else {
			bytes.reset();
			bytes.write(entry);
		}
	}

	private static byte[] png(int width, int height, String colour) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		if (colour != null) {
			// Forced opaque; with no colour the image stays fully transparent.
			int argb = 0xff000000 | Integer.parseInt(colour, 16);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					image.setRGB(x, y, argb);
				}
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	/** A tenth of a second of silence: 8 kHz, 8-bit mono PCM. */
	private static byte[] wav() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int samples = 800;
		bytes.write("RIFF".getBytes());
		// Everything after these 8 bytes: 4 for WAVE, 24 for fmt, 8 for the data header, plus 800
		// samples, so 836.
		little(bytes, 36 + samples, 4);
		bytes.write("WAVEfmt ".getBytes());
		little(bytes, 16, 4);
		little(bytes, 1, 2);
		little(bytes, 1, 2);
		little(bytes, 8000, 4);
		little(bytes, 8000, 4);
		little(bytes, 1, 2);
		little(bytes, 8, 2);
		bytes.write("data".getBytes());
		little(bytes, samples, 4);
		for (int i = 0; i < samples; i++) {
			// 8-bit PCM is unsigned, so 128 is silence.
			bytes.write(128);
		}
		return bytes.toByteArray();
	}

	private static void little(ByteArrayOutputStream bytes, int value, int width) {
		for (int i = 0; i < width; i++, value >>= 8) {
			bytes.write(value & 0xff);
		}
	}
}

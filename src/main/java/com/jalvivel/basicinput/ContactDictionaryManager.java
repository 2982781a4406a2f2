/*
 * Builds and reads a per-app contact dictionary, stored as a five-column TSV file in the no-backup
 * files directory. replaceAll loads a character-to-pinyin table from the installed shared
 * resources and normalizes each ContactRecord's name and phone. It romanizes the name into full
 * pinyin, initials and keypad digits, drops nulls and duplicates, sorts the rest, and replaces the
 * file through a temporary file and an atomic move. load reads the same file back, and
 * ContactDictionaryResult reports the counts and a hash of the written bytes.
 */
package com.jalvivel.basicinput;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ContactDictionaryManager {
  /**
   * Upper limit on the size of the input list, checked before any record is processed.
   */
  private static final int MAX_RECORDS = 20_000;

  private final File dictionary;
  private final File pinyinTable;

  /**
   * One dictionary row; the field order is the column order of the TSV that replaceAll writes and
   * load reads.
   */
  public static final class Entry {
    final String name;
    final String phone;
    final String pinyin;
    final String initials;
    final String nineKey;

    public Entry(String name, String phone, String pinyin, String initials, String nineKey) {
      this.name = name;
      this.phone = phone;
      this.pinyin = pinyin;
      this.initials = initials;
      this.nineKey = nineKey;
    }
  }

  /**
   * Prefers the application context and runs RimeResourceInstaller.install to get the layout that
   * locates the pinyin table.
   */
  public static ContactDictionaryManager create(Context context) {
    Objects.requireNonNull(context, "context");
    Context application = context.getApplicationContext();
    context = application == null ? context : application;
    return create(context, RimeResourceInstaller.install(context));
  }

  /**
   * Throws IllegalStateException when there is no no-backup directory. The pinyin table is only
   * located here; it is read on each replaceAll, not at construction.
   */
  public static ContactDictionaryManager create(Context context, RimeResourceInstaller.Layout layout) {
    Objects.requireNonNull(context, "context");
    Context application = context.getApplicationContext();
    Context routing = application == null ? context : application;
    File noBackup = routing.getNoBackupFilesDir();
    if (noBackup == null) {
      throw new IllegalStateException("no-backup directory is unavailable");
    }
    File dataRoot = new File(noBackup, "jalvivel-sdk/2.3.0");
    RimeResourceInstaller.requireDescendant(noBackup, dataRoot);
    return new ContactDictionaryManager(
        new File(dataRoot, "contacts.tsv"),
        new File(layout.sharedDirectory, "han_pinyin.tsv"));
  }

  private ContactDictionaryManager(File dictionary, File pinyinTable) {
    this.dictionary = dictionary;
    this.pinyinTable = pinyinTable;
  }

  private static String nameOf(Entry entry) {
    return entry.name;
  }

  private static String phoneOf(Entry entry) {
    return entry.phone;
  }

  /**
   * Every line must be a single code point, a tab, then one or more lowercase ASCII letters. Any
   * other line, an empty one included, fails the whole load. A code point listed twice keeps its
   * last reading, and an IOException becomes IllegalStateException.
   */
  private Map<Integer, String> loadPinyin() {
    Map<Integer, String> values = new LinkedHashMap<>();
    try {
      for (String line : Files.readAllLines(pinyinTable.toPath(), StandardCharsets.UTF_8)) {
        String[] parts = line.split("\t", -1);
        if (parts.length != 2 || parts[0].codePointCount(0, parts[0].length()) != 1
            || !parts[1].matches("[a-z]+")) {
          throw new IllegalStateException("invalid contact pinyin table");
        }
        values.put(parts[0].codePointAt(0), parts[1]);
      }
      return values;
    } catch (IOException error) {
      throw new IllegalStateException("cannot read contact pinyin table", error);
    }
  }

  /**
   * Maps each letter to its phone keypad digit by range: a-c 2, d-f 3, g-i 4, j-l 5, m-o 6, p-s 7,
   * t-v 8, w-z 9. Input comes from romanize as lowercase a-z; for example, zhang becomes 94264.
   */
  private static String nineKey(CharSequence pinyin) {
    StringBuilder keys = new StringBuilder(pinyin.length());
    for (int i = 0; i < pinyin.length(); i++) {
      char c = pinyin.charAt(i);
      keys.append(c <= 'c' ? '2' : c <= 'f' ? '3' : c <= 'i' ? '4'
          : c <= 'l' ? '5' : c <= 'o' ? '6' : c <= 's' ? '7'
              : c <= 'v' ? '8' : '9');
    }
    return keys.toString();
  }

  /**
   * Returns null when the name or phone fails normalization, or when the name yields no pinyin;
   * replaceAll counts each null as dropped.
   */
  private static Entry normalize(ContactRecord record, Map<Integer, String> pinyin) {
    String name = normalizeName(record.getDisplayName());
    String phone = normalizePhone(record.getPhoneNumber());
    if (name == null || phone == null) {
      return null;
    }
    String[] initials = romanize(name, pinyin);
    if (initials == null) {
      return null;
    }
    return new Entry(name, phone, initials[0], initials[1], nineKey(initials[0]));
  }

  /**
   * Applies NFKC, then collapses each whitespace run inside the name to one space and drops
   * leading and trailing runs, so "  Li\t\tMing " gives "Li Ming". Whitespace is tested before
   * control characters, so tabs and newlines are folded into spaces and cannot split TSV columns,
   * while other control characters reject the name. An empty result or a name over 64 code points
   * returns null.
   */
  public static String normalizeName(String value) {
    String normalized = Normalizer.normalize(value, Normalizer.Form.NFKC).trim();
    StringBuilder output = new StringBuilder(normalized.length());
    boolean space = false;
    for (int i = 0; i < normalized.length(); i++) {
      char c = normalized.charAt(i);
      if (Character.isWhitespace(c)) {
        space = output.length() > 0;
        continue;
      }
      if (Character.isISOControl(c)) {
        return null;
      }
      if (space) {
        output.append(' ');
      }
      output.append(c);
      space = false;
    }
    return output.length() == 0 || output.codePointCount(0, output.length()) > 64
        ? null : output.toString();
  }

  /**
   * Keeps digits from any script as ASCII digits and allows '+' only before anything else is kept.
   * Whitespace, hyphens and parentheses are skipped, and any other character rejects the number.
   * For example, "+86 (10) 1234-5678" gives "+861012345678". The 3 to 32 range counts digits only,
   * not the plus sign.
   */
  public static String normalizePhone(String value) {
    String normalized = Normalizer.normalize(value, Normalizer.Form.NFKC).trim();
    StringBuilder output = new StringBuilder(normalized.length());
    for (int i = 0; i < normalized.length();) {
      int codePoint = normalized.codePointAt(i);
      i += Character.charCount(codePoint);
      int digit = Character.digit(codePoint, 10);
      if (digit >= 0) {
        output.append((char) ('0' + digit));
      } else if (codePoint == '+' && output.length() == 0) {
        output.append('+');
      } else if (!Character.isWhitespace(codePoint) && "-()".indexOf(codePoint) < 0) {
        return null;
      }
    }
    int digits = output.length() - (output.length() > 0 && output.charAt(0) == '+' ? 1 : 0);
    return digits < 3 || digits > 32 ? null : output.toString();
  }

  /**
   * A character found in the table adds its full reading, plus that reading's first letter as an
   * initial. A run of ASCII letters is lowercased and adds only its first letter as an initial.
   * Any other character is dropped but ends a run. With a table that maps 明 to ming, "Li 明" gives
   * pinyin liming and initials lm. Returns null when nothing could be romanized, such as a name
   * made only of digits.
   */
  public static String[] romanize(String name, Map<Integer, String> table) {
    StringBuilder pinyin = new StringBuilder();
    StringBuilder initials = new StringBuilder();
    boolean boundary = true;
    for (int i = 0; i < name.length();) {
      int codePoint = name.codePointAt(i);
      i += Character.charCount(codePoint);
      String value = table.get(codePoint);
      if (value != null) {
        pinyin.append(value);
        initials.append(value.charAt(0));
        boundary = true;
      } else if (codePoint >= 'A' && codePoint <= 'Z'
          || codePoint >= 'a' && codePoint <= 'z') {
        char c = Character.toLowerCase((char) codePoint);
        pinyin.append(c);
        if (boundary) {
          initials.append(c);
        }
        boundary = false;
      } else {
        boundary = true;
      }
    }
    return pinyin.length() == 0 ? null : new String[] {pinyin.toString(), initials.toString()};
  }

  private static String sha256(byte[] bytes) {
    try {
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
      StringBuilder hex = new StringBuilder(64);
      for (byte value : digest) {
        hex.append(String.format("%02x", value & 0xff));
      }
      return hex.toString();
    } catch (NoSuchAlgorithmException error) {
      throw new AssertionError(error);
    }
  }

  /**
   * Writes the whole file under a .installing name, syncs it, then atomically moves it over the
   * dictionary, so the file is seen either old or whole and new. Holding
   * RimeResourceInstaller.INSTALL_MONITOR serializes this with other code that locks that monitor.
   * The finally step removes the temporary file if writing or moving fails.
   */
  private void writeAtomically(byte[] bytes) {
    File parent = dictionary.getParentFile();
    RimeResourceInstaller.mkdirsNoSymlink(parent);
    RimeResourceInstaller.requireDescendant(parent, dictionary);
    File temporary = new File(parent, dictionary.getName() + ".installing");
    RimeResourceInstaller.requireDescendant(parent, temporary);
    synchronized (RimeResourceInstaller.INSTALL_MONITOR) {
      try {
        // Clears a temporary file left over from an interrupted earlier write before opening it.
        Files.deleteIfExists(temporary.toPath());
        try (FileOutputStream output = new FileOutputStream(temporary)) {
          output.write(bytes);
          output.getFD().sync();
        }
        Files.move(temporary.toPath(), dictionary.toPath(),
            StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
      } catch (IOException error) {
        throw new IllegalStateException("cannot replace contact dictionary", error);
      } finally {
        try {
          Files.deleteIfExists(temporary.toPath());
        } catch (IOException ignored) {
          // best-effort cleanup of the temporary file
        }
      }
    }
  }

  /**
   * A missing file yields an empty list. A line that does not have exactly five fields, or has an
   * empty name, phone or pinyin, is skipped rather than failing the load. The initials and keypad
   * columns may be empty.
   */
  public List<Entry> load() {
    if (!dictionary.isFile()) {
      return Collections.emptyList();
    }
    List<Entry> values = new ArrayList<>();
    try {
      for (String line : Files.readAllLines(dictionary.toPath(), StandardCharsets.UTF_8)) {
        String[] parts = line.split("\\t", -1);
        if (parts.length == 5 && !parts[0].isEmpty() && !parts[1].isEmpty()
            && !parts[2].isEmpty()) {
          values.add(new Entry(parts[0], parts[1], parts[2], parts[3], parts[4]));
        }
      }
      return Collections.unmodifiableList(values);
    } catch (IOException error) {
      throw new IllegalStateException("cannot read contact dictionary", error);
    }
  }

  /**
   * Replaces the whole dictionary, so an empty list writes an empty file. Null records, records
   * that normalize rejects, and repeats of an earlier name and phone pair all count as dropped, so
   * accepted plus dropped equals the list size.
   */
  public ContactDictionaryResult replaceAll(List<ContactRecord> records) {
    Objects.requireNonNull(records, "records");
    if (records.size() > MAX_RECORDS) {
      throw new IllegalArgumentException("contacts exceed " + MAX_RECORDS + " records");
    }
    Map<Integer, String> pinyin = loadPinyin();
    LinkedHashMap<String, Entry> entries = new LinkedHashMap<>();
    int dropped = 0;
    for (ContactRecord record : records) {
      Entry entry = record == null ? null : normalize(record, pinyin);
      // putIfAbsent keeps the first record for each name and phone key. After normalization
      // neither field can hold a tab, so two different pairs never share a key.
      if (entry == null || entries.putIfAbsent(nameOf(entry) + '\t' + phoneOf(entry), entry) != null) {
        dropped++;
      }
    }
    List<Entry> sorted = new ArrayList<>(entries.values());
    // Sorting by name and then by phone in String natural order makes the output, and therefore
    // its hash, independent of the record order.
    sorted.sort(Comparator.comparing(ContactDictionaryManager::nameOf)
        .thenComparing(ContactDictionaryManager::phoneOf));
    StringBuilder output = new StringBuilder();
    for (Entry entry : sorted) {
      output.append(nameOf(entry)).append('\t').append(phoneOf(entry)).append('\t')
          .append(entry.pinyin).append('\t').append(entry.initials).append('\t')
          .append(entry.nineKey).append('\n');
    }
    byte[] bytes = output.toString().getBytes(StandardCharsets.UTF_8);
    writeAtomically(bytes);
    // The hash covers exactly the bytes passed to writeAtomically.
    return new ContactDictionaryResult(entries.size(), dropped, sha256(bytes));
  }
}

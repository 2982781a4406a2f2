/*
 * Turns enabled cell packs into Rime dictionary YAML files in a staging directory. build sorts and
 * checks the packs, then writes one dict file per pack, named from a short hash of its pack ID,
 * whose body is the pack's entries.tsv rewritten by writeNormalizedEntries. It then writes
 * jalvivel_cells.dict.yaml, which lists those files under import_tables. Only when that list is
 * non-empty does it add a trailing row and write default.yaml and a schema that points at the main
 * dictionary. Every output path goes through requireDescendant against the staging directory, and
 * each write is synced to storage before its stream closes.
 */
package com.jalvivel.basicinput;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Writes one Rime dictionary per enabled cell pack and a main jalvivel_cells dictionary that
 * imports them. The compiler default and schema files are written only when at least one pack is
 * imported.
 */
final class CellDictionaryBuilder {
  /**
   * Weights are read against this scale: the value 1_000_000_000 gets its own output form,
   * 1.000000000, and smaller values become nine-digit fractions.
   */
  private static final long MAX_SOURCE_WEIGHT = 1_000_000_000L;
  private static final String COMPILER_DEFAULT =
      "# Rime default settings\n"
          + "# encoding: utf-8\n\n"
          + "config_version: \"1\"\n\n"
          + "schema_list:\n"
          + "  - schema: jalvivel_cells\n";
  private static final String COMPILER_SCHEMA =
      "# Rime schema\n"
          + "# encoding: utf-8\n\n"
          + "schema:\n"
          + "  schema_id: jalvivel_cells\n"
          + "  name: JalviVel Cells Compiler\n"
          + "  version: \"1\"\n\n"
          + "engine:\n"
          + "  processors:\n"
          + "    - speller\n"
          + "    - selector\n"
          + "    - navigator\n"
          + "    - express_editor\n"
          + "  segmentors:\n"
          + "    - abc_segmentor\n"
          + "    - fallback_segmentor\n"
          + "  translators:\n"
          + "    - script_translator\n\n"
          + "translator:\n"
          + "  dictionary: jalvivel_cells\n"
          + "  enable_user_dict: false\n"
          + "  enable_sentence: false\n";
  /**
   * Appended after the main dictionary's closing ... line, and only when at least one pack is
   * imported.
   */
  private static final String COMPILER_SAFETY_ROW = "JalviVel\t0openimecellsentinel\t0.000000001\n";

  private CellDictionaryBuilder() {
  }

  /**
   * Pairs a pack ID with its generated dictionary name, so the main file can put a packId comment
   * above each import.
   */
  public static final class Import {
    final String packId;
    final String dictionaryName;

    public Import(String packId, String dictionaryName) {
      this.packId = packId;
      this.dictionaryName = dictionaryName;
    }
  }

  /**
   * Throws DictionaryException when the output directory is a symbolic link, when a pack is not a
   * compatible CELL pack, when a pack ID repeats, or when a pack's entries file is not a regular
   * file. These checks run pack by pack inside the loop, so a failure on a later pack comes after
   * the files of earlier packs are already written. An empty list still writes a main dictionary
   * with import_tables: [] and nothing else.
   */
  public static void build(File stagingShared, File packSource, List<DictionaryPackInfo> enabled) {
    if (Files.isSymbolicLink(stagingShared.toPath())) {
      throw new DictionaryException("cell dictionary output must not be a symbolic link");
    }
    RimeResourceInstaller.mkdirsNoSymlink(stagingShared);
    List<DictionaryPackInfo> packs = new ArrayList<>(enabled);
    // Sorting by category and then by pack ID fixes the order of import_tables whatever the order
    // of the enabled list, so the same set of packs gives the same main file.
    packs.sort(
        Comparator.comparing(DictionaryPackInfo::getCategory)
            .thenComparing(DictionaryPackInfo::getPackId));
    Set<String> packIds = new HashSet<>();
    List<Import> imports = new ArrayList<>();
    for (DictionaryPackInfo info : packs) {
      // HashSet.add returns false for an ID that was already seen, which is how a duplicate pack
      // ID is rejected.
      if (info.getType() != DictionaryPackType.CELL
          || !info.isCompatible()
          || !packIds.add(info.getPackId())) {
        throw new DictionaryException("enabled cell dictionary set is invalid");
      }
      // The name is a fixed prefix plus 16 hex characters, so it is made only of letters, digits
      // and underscores whatever the pack ID contains.
      String dictionaryName = "jalvivel_cell_" + shortHash(info.getPackId());
      File source =
          new File(
              packSource,
              "cells/" + info.getPackId() + "/" + info.getVersion() + "/entries.tsv");
      // The pack ID and version go into the path unchanged, which is why the result goes through
      // requireDescendant before it is read.
      RimeResourceInstaller.requireDescendant(packSource, source);
      requireEntries(source);
      // writeNormalizedEntries later parses each line's third column without checks of its own, so
      // this validation has to run before write.
      DictionaryPackVerifier.validateCellEntries(source, -1);
      String header =
          "# Rime dictionary\n"
              + "# encoding: utf-8\n"
              + "# packId: "
              + info.getPackId()
              + "\n\n"
              + "---\n"
              + "name: "
              + dictionaryName
              + "\n"
              + "version: \""
              + info.getVersion()
              + "\"\n"
              + "sort: by_weight\n"
              + "use_preset_vocabulary: false\n"
              + "...\n\n";
      File output = new File(stagingShared, dictionaryName + ".dict.yaml");
      RimeResourceInstaller.requireDescendant(stagingShared, output);
      write(output, header.getBytes(StandardCharsets.UTF_8), source);
      imports.add(new Import(info.getPackId(), dictionaryName));
    }
    StringBuilder main = new StringBuilder();
    main.append("# Rime dictionary\n")
        .append("# encoding: utf-8\n\n")
        .append("---\n")
        .append("name: jalvivel_cells\n")
        .append("version: \"1\"\n")
        .append("sort: by_weight\n");
    if (imports.isEmpty()) {
      main.append("import_tables: []\n");
    } else {
      main.append("import_tables:\n");
      for (Import entry : imports) {
        main.append("  # packId: ").append(entry.packId).append('\n')
            .append("  - ").append(entry.dictionaryName).append('\n');
      }
    }
    main.append("...\n");
    if (!imports.isEmpty()) {
      // The row goes after the YAML document end marker, so it sits with the dictionary entries
      // rather than in the header.
      main.append('\n').append(COMPILER_SAFETY_ROW);
    }
    File mainOutput = new File(stagingShared, "jalvivel_cells.dict.yaml");
    RimeResourceInstaller.requireDescendant(stagingShared, mainOutput);
    write(mainOutput, main.toString().getBytes(StandardCharsets.UTF_8), null);
    // Without imports the build stops here, and default.yaml and the schema file are not written.
    if (imports.isEmpty()) {
      return;
    }
    File defaultOutput = new File(stagingShared, "default.yaml");
    File schemaOutput = new File(stagingShared, "jalvivel_cells.schema.yaml");
    RimeResourceInstaller.requireDescendant(stagingShared, defaultOutput);
    RimeResourceInstaller.requireDescendant(stagingShared, schemaOutput);
    write(defaultOutput, COMPILER_DEFAULT.getBytes(StandardCharsets.UTF_8), null);
    write(schemaOutput, COMPILER_SCHEMA.getBytes(StandardCharsets.UTF_8), null);
  }

  private static void requireEntries(File source) {
    if (!source.isFile() || Files.isSymbolicLink(source.toPath())) {
      throw new DictionaryException("enabled cell dictionary entries are missing");
    }
  }

  /**
   * Returns the hex of the first 8 bytes of the SHA-256 of the pack ID encoded as US-ASCII. It
   * throws AssertionError because every Java platform must provide SHA-256.
   */
  private static String shortHash(String packId) {
    try {
      byte[] digest =
          MessageDigest.getInstance("SHA-256").digest(packId.getBytes(StandardCharsets.US_ASCII));
      StringBuilder builder = new StringBuilder(16);
      for (int i = 0; i < 8; i++) {
        builder.append(String.format("%02x", digest[i] & 0xff));
      }
      return builder.toString();
    } catch (NoSuchAlgorithmException error) {
      throw new AssertionError(error);
    }
  }

  /**
   * Opening a FileOutputStream truncates any existing file. The header bytes go first and the
   * normalized entries follow in the same stream. sync forces the content to storage before close,
   * and any IOException is rethrown as DictionaryException.
   */
  private static void write(File output, byte[] bytes, File cellEntries) {
    try (FileOutputStream stream = new FileOutputStream(output)) {
      stream.write(bytes);
      if (cellEntries != null) {
        writeNormalizedEntries(stream, cellEntries);
      }
      stream.getFD().sync();
    } catch (IOException error) {
      throw new DictionaryException("cannot write generated cell dictionary", error);
    }
  }

  /**
   * Rewrites each tab-separated line as text, code with its spaces removed, and a scaled weight.
   * For example, 你好\tni hao\t123 becomes 你好\tnihao\t0.000000123, and a source weight of 1000000000
   * becomes 1.000000000.
   */
  private static void writeNormalizedEntries(FileOutputStream stream, File cellEntries)
      throws IOException {
    try (BufferedReader reader =
        new BufferedReader(
            new InputStreamReader(
                new FileInputStream(cellEntries), StandardCharsets.UTF_8))) {
      String line;
      while ((line = reader.readLine()) != null) {
        // The -1 limit keeps trailing empty fields, so a line that ends in a tab still yields all
        // its columns.
        String[] parts = line.split("\\t", -1);
        long source = Long.parseLong(parts[2]);
        String weight;
        if (source == MAX_SOURCE_WEIGHT) {
          weight = "1.000000000";
        } else {
          weight = String.format(Locale.ROOT, "0.%09d", source);
        }
        String normalized = parts[0] + '\t' + parts[1].replace(" ", "") + '\t' + weight + '\n';
        stream.write(normalized.getBytes(StandardCharsets.UTF_8));
      }
    }
  }
}

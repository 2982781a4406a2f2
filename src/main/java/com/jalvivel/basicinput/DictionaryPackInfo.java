/*
 * Immutable description of one dictionary pack: a required type, id, version, name, category,
 * description, two integer version numbers, an archive hash string and a compatibility flag. The
 * constructor checks every reference field for null. The int and boolean fields take any value.
 * equals and hashCode cover all ten fields, so two instances built from the same arguments match
 * and hash alike. toString shows only type, id and version.
 */
package com.jalvivel.basicinput;

import java.util.Objects;

public final class DictionaryPackInfo {
    private final DictionaryPackType type;
    private final String packId;
    private final String version;
    private final String name;
    private final String category;
    private final String description;
    private final int resourceApiVersion;
    private final int userDataCompatibilityVersion;
    private final String archiveSha256;
    private final boolean compatible;

    public DictionaryPackInfo(DictionaryPackType type, String packId, String version,
                              String name, String category, String description,
                              int resourceApiVersion, int userDataCompatibilityVersion,
                              String archiveSha256, boolean compatible) {
        // A null argument throws NullPointerException whose message is the parameter name; empty
        // strings pass unchecked.
        this.type = Objects.requireNonNull(type, "type");
        this.packId = Objects.requireNonNull(packId, "packId");
        this.version = Objects.requireNonNull(version, "version");
        this.name = Objects.requireNonNull(name, "name");
        this.category = Objects.requireNonNull(category, "category");
        this.description = Objects.requireNonNull(description, "description");
        // Neither version number is range-checked, so zero or negative values are stored as given.
        this.resourceApiVersion = resourceApiVersion;
        this.userDataCompatibilityVersion = userDataCompatibilityVersion;
        this.archiveSha256 = Objects.requireNonNull(archiveSha256, "archiveSha256");
        this.compatible = compatible;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DictionaryPackInfo)) return false;
        DictionaryPackInfo that = (DictionaryPackInfo) other;
        // The enum is compared by identity and the primitives before the strings; the string
        // fields need no null guard because the constructor rejects null.
        return type == that.type
                && resourceApiVersion == that.resourceApiVersion
                && userDataCompatibilityVersion == that.userDataCompatibilityVersion
                && compatible == that.compatible
                && packId.equals(that.packId)
                && version.equals(that.version)
                && name.equals(that.name)
                && category.equals(that.category)
                && description.equals(that.description)
                && archiveSha256.equals(that.archiveSha256);
    }

    public String getArchiveSha256() {
        return archiveSha256;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getPackId() {
        return packId;
    }

    public int getResourceApiVersion() {
        return resourceApiVersion;
    }

    public DictionaryPackType getType() {
        return type;
    }

    public int getUserDataCompatibilityVersion() {
        return userDataCompatibilityVersion;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields that equals compares, so equal instances always get equal
        // hash codes.
        return Objects.hash(type, packId, version, name, category, description,
                resourceApiVersion, userDataCompatibilityVersion, archiveSha256, compatible);
    }

    public boolean isCompatible() {
        return compatible;
    }

    @Override
    public String toString() {
        // For example, a FULL pack with id "x" and version "2" prints "FULL:x:2". Instances that
        // differ only in name, hash or flag print alike, so this string is not a unique key.
        return type + ":" + packId + ":" + version;
    }
}

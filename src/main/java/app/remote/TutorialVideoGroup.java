/*
 * Pairs a group name with its video list and compares and hashes by both, so two groups with equal
 * names and equal lists are equal. getVideos returns the stored list itself, so changing it
 * through that reference changes this group's equality and hash.
 */
package app.remote;

import java.util.ArrayList;
import java.util.List;

public final class TutorialVideoGroup {
    public final String name;
    public final ArrayList videos;

    public final List getVideos() {
        return this.videos;
    }

    @Override
    public final boolean equals(Object of) {
        if (this != of) {
            if (of instanceof TutorialVideoGroup) {
                TutorialVideoGroup other = (TutorialVideoGroup) of;
                if (!this.name.equals(other.name) || !this.videos.equals(other.videos)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computes name.hashCode() * 31 + videos.hashCode(); a null name or list throws
        // NullPointerException here and in equals.
        return this.videos.hashCode() + (this.name.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "TutorialVideoGroup(name=" + this.name + ", videos=" + this.videos + ")";
    }

    public TutorialVideoGroup(String name, ArrayList videos) {
        this.name = name;
        this.videos = videos;
    }
}

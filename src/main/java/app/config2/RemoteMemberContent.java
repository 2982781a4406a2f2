/*
 * Immutable value holder for three lists (plans, benefits and videoMaterials), with equality,
 * hashing and a text form built from all three.
 */
package app.config2;

import java.util.ArrayList;

public final class RemoteMemberContent {

    public final ArrayList plans;

    public final ArrayList benefits;

    public final ArrayList videoMaterials;

    /**
     * The lists are stored as given, with no null check, so a null list makes equals and hashCode
     * throw NullPointerException.
     */
    public RemoteMemberContent(ArrayList arrayList, ArrayList arrayList2, ArrayList arrayList3) {
        this.plans = arrayList;
        this.benefits = arrayList2;
        this.videoMaterials = arrayList3;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof RemoteMemberContent) {
            RemoteMemberContent remoteMemberContent = (RemoteMemberContent) obj;
            // Uses ArrayList equality, so two instances are equal only when each list has equal
            // elements in the same order.
            return this.plans.equals(remoteMemberContent.plans) && this.benefits.equals(remoteMemberContent.benefits) && this.videoMaterials.equals(remoteMemberContent.videoMaterials);
        }
        return false;
    }

    public final int hashCode() {
        // Works out as (plans.hashCode() * 31 + benefits.hashCode()) * 31 +
        // videoMaterials.hashCode(), which is consistent with equals.
        return this.videoMaterials.hashCode() + ((this.benefits.hashCode() + (this.plans.hashCode() * 31)) * 31);
    }

    public final String toString() {
        return "RemoteMemberContent(plans=" + this.plans + ", benefits=" + this.benefits + ", videoMaterials=" + this.videoMaterials + ')';
    }
}

/*
 * Value holder bundling an identity with four string-keyed maps: resources, integer targets, image
 * bounds and integer samples. Equality and hashing cover all five fields, and toString prints them
 * in declaration order.
 */
package app.keyboard.ui;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SkinStartupPlan {
   public final SkinStartupPlanIdentity identity;
   /**
    * A LinkedHashMap, so toString lists resources in insertion order, while equality and hashing
    * ignore that order because Map equality compares entries only.
    */
   public final LinkedHashMap<String, String> resources;
   public final Map<String, Integer> targets;
   public final Map<String, SkinImageBounds> bounds;
   public final Map<String, Integer> samples;

   public SkinStartupPlan(SkinStartupPlanIdentity identity, LinkedHashMap<String, String> resources, Map<String, Integer> targets,
         Map<String, SkinImageBounds> bounds, Map<String, Integer> samples) {
      this.identity = identity;
      this.resources = resources;
      this.targets = targets;
      this.bounds = bounds;
      this.samples = samples;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof SkinStartupPlan)) {
         return false;
      } else {
         SkinStartupPlan plan = (SkinStartupPlan)other;
         // Checks run in declaration order and stop at the first mismatch; this instance's fields
         // are not null-checked, so each must be non-null.
         if (!this.identity.equals(plan.identity)) {
            return false;
         } else if (!this.resources.equals(plan.resources)) {
            return false;
         } else if (!this.targets.equals(plan.targets)) {
            return false;
         } else {
            return !this.bounds.equals(plan.bounds)
               ? false
               : this.samples.equals(plan.samples);
         }
      }
   }

   @Override
   public final int hashCode() {
      // Folds identity, resources, targets, bounds and samples with multiplier 31; each map hash
      // is a sum of entry hashes, so reordering entries leaves it unchanged.
      int identityHash = this.identity.hashCode() * 31;
      int resourcesHash = (this.resources.hashCode() + identityHash) * 31;
      int targetsHash = (this.targets.hashCode() + resourcesHash) * 31;
      int boundsHash = (this.bounds.hashCode() + targetsHash) * 31;
      return this.samples.hashCode() + boundsHash;
   }

   @Override
   public final String toString() {
      SkinStartupPlanIdentity identity = this.identity;
      LinkedHashMap resources = this.resources;
      Object targets = this.targets;
      Map bounds = this.bounds;
      Map samples = this.samples;
      StringBuilder builder = new StringBuilder("SkinStartupPlan(identity=");
      builder.append(identity);
      builder.append(", resources=");
      builder.append(resources);
      builder.append(", targets=");
      builder.append(targets);
      builder.append(", bounds=");
      builder.append(bounds);
      builder.append(", samples=");
      builder.append(samples);
      builder.append(")");
      return builder.toString();
   }
}

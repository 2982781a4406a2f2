/*
 * Orders many DTO types by their sortOrder, with kind choosing the type. Each branch casts both
 * arguments and hands the two sortOrder values to Kotlin's compareValues. compareValues puts null
 * before any non-null value and otherwise uses natural order. Grouped view DTOs (kinds 5, 12 and
 * 13) read sortOrder from their nested group and treat a missing group as a null order. Passing
 * objects of the wrong type for the kind throws ClassCastException.
 */
package app.remote;

import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;

public final class SortComparator implements Comparator {
    public final int kind;

    /**
     * kind is fixed per instance. Values 0 to 14 pick a type, and any other value, negatives
     * included, falls through to UserPhraseDto.
     */
    public SortComparator(int i) {
        this.kind = i;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.kind) {
            case 0: {
                ReplyPersonaGroup one = (ReplyPersonaGroup) a;
                ReplyPersonaGroup two = (ReplyPersonaGroup) b;
                // one.group is dereferenced without a check, unlike kinds 5, 12 and 13, so a null
                // group throws NullPointerException here.
                return ComparisonsKt.compareValues(one.group.sortOrder, two.group.sortOrder);
            }
            case 1: {
                // For example, orders 2 and 5 give a negative result, so the persona with order 2
                // sorts first.
                ReplyPersona one1 = (ReplyPersona) a;
                ReplyPersona two2 = (ReplyPersona) b;
                return ComparisonsKt.compareValues(one1.sortOrder, two2.sortOrder);
            }
            case 2: {
                // Tabs, skins and voice readings (kinds 2 to 4) compare their own sortOrder
                // directly, with no nested group.
                HomeTabDto one2 = (HomeTabDto) a;
                HomeTabDto two2 = (HomeTabDto) b;
                return ComparisonsKt.compareValues(one2.sortOrder, two2.sortOrder);
            }
            case 3: {
                SkinDto one3 = (SkinDto) a;
                SkinDto two3 = (SkinDto) b;
                return ComparisonsKt.compareValues(one3.sortOrder, two3.sortOrder);
            }
            case 4: {
                VoiceReadingDto one4 = (VoiceReadingDto) a;
                VoiceReadingDto two4 = (VoiceReadingDto) b;
                return ComparisonsKt.compareValues(one4.sortOrder, two4.sortOrder);
            }
            case 5: {
                TutorialVideoGroupViewDto one5 = (TutorialVideoGroupViewDto) a;
                TutorialVideoGroupViewDto two5 = (TutorialVideoGroupViewDto) b;

                // A null group yields a null order, which sorts first: groups with orders 3, null
                // and 1 come out as null, 1, 3.
                TutorialVideoGroupDto g1 = one5.group;
                Integer noOrder = null;
                Integer p1;
                if (g1 != null) {
                    p1 = g1.sortOrder;
                } else {
                    p1 = noOrder;
                }

                TutorialVideoGroupDto g2 = two5.group;
                Integer p2;
                if (g2 != null) {
                    p2 = g2.sortOrder;
                } else {
                    p2 = noOrder;
                }

                return ComparisonsKt.compareValues(p1, p2);
            }
            // Kinds 7 and 14 both cast to CommonPhraseDto and compare the same field, so they
            // order identically.
            case 6: {
                SortableDto one6 = (SortableDto) a;
                SortableDto two6 = (SortableDto) b;
                return ComparisonsKt.compareValues(one6.sortOrder, two6.sortOrder);
            }
            case 7: {
                CommonPhraseDto one7 = (CommonPhraseDto) a;
                CommonPhraseDto two7 = (CommonPhraseDto) b;
                return ComparisonsKt.compareValues(one7.sortOrder, two7.sortOrder);
            }
            case 8: {
                // Kinds 8 to 11 likewise read sortOrder straight from each plan, benefit, material
                // or ordered item.
                PackagePlanDto one8 = (PackagePlanDto) a;
                PackagePlanDto two8 = (PackagePlanDto) b;
                return ComparisonsKt.compareValues(one8.sortOrder, two8.sortOrder);
            }
            case 9: {
                MemberBenefitDto one9 = (MemberBenefitDto) a;
                MemberBenefitDto two9 = (MemberBenefitDto) b;
                return ComparisonsKt.compareValues(one9.sortOrder, two9.sortOrder);
            }
            case 10: {
                MemberVideoMaterialDto one10 = (MemberVideoMaterialDto) a;
                MemberVideoMaterialDto two10 = (MemberVideoMaterialDto) b;
                return ComparisonsKt.compareValues(one10.sortOrder, two10.sortOrder);
            }
            case 11: {
                OrderedItemDto one11 = (OrderedItemDto) a;
                OrderedItemDto two11 = (OrderedItemDto) b;
                return ComparisonsKt.compareValues(one11.sortOrder, two11.sortOrder);
            }
            case 12: {
                PhraseGroupViewDto one12 = (PhraseGroupViewDto) a;
                PhraseGroupViewDto two12 = (PhraseGroupViewDto) b;

                // Uses the same null-group rule as kind 5: a missing group counts as the smallest
                // order.
                CommonPhraseGroupDto g1 = one12.group;
                Integer p1;
                if (g1 != null) {
                    p1 = g1.sortOrder;
                } else {
                    p1 = null;
                }

                CommonPhraseGroupDto g2 = two12.group;
                Integer p2;
                if (g2 != null) {
                    p2 = g2.sortOrder;
                } else {
                    p2 = null;
                }

                return ComparisonsKt.compareValues(p1, p2);
            }
            case 13: {
                UserPhraseGroupViewDto one13 = (UserPhraseGroupViewDto) a;
                UserPhraseGroupViewDto two13 = (UserPhraseGroupViewDto) b;

                // Same rule for user phrase groups. Two missing groups compare equal, because
                // compareValues returns 0 for two nulls.
                UserPhraseGroupDto g1 = one13.group;
                Integer noOrder = null;
                Integer p1;
                if (g1 != null) {
                    p1 = g1.sortOrder;
                } else {
                    p1 = noOrder;
                }

                UserPhraseGroupDto g2 = two13.group;
                Integer p2;
                if (g2 != null) {
                    p2 = g2.sortOrder;
                } else {
                    p2 = noOrder;
                }

                return ComparisonsKt.compareValues(p1, p2);
            }
            case 14: {
                CommonPhraseDto one14 = (CommonPhraseDto) a;
                CommonPhraseDto two14 = (CommonPhraseDto) b;
                return ComparisonsKt.compareValues(one14.sortOrder, two14.sortOrder);
            }
            // The default branch covers kind 15 and every unlisted value, comparing UserPhraseDto
            // orders.
            default: {
                UserPhraseDto one15 = (UserPhraseDto) a;
                UserPhraseDto two15 = (UserPhraseDto) b;
                return ComparisonsKt.compareValues(one15.sortOrder, two15.sortOrder);
            }
        }
    }
}

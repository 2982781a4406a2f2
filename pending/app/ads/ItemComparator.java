/*
 * Compares items in one of four ways picked by key: keys 0 and 1 order ImageComposables by name,
 * key 2 orders PendingRewardAd by updatedAtEpochMillis, and any other key orders PendingRewardAd
 * by a fixed rank of its stage. Each case hands its two values to X1.a_2.e for the result.
 */
package app.ads;

import java.util.Comparator;

public final class ItemComparator implements Comparator {
    public final int key;

    public ItemComparator(int i) {
        this.key = i;
    }

    @Override
    public final int compare(Object p0, Object p1) {
        switch (this.key) {
            case 0:
                return X1.a_2.e(((ImageComposables) p0).name(), ((ImageComposables) p1).name());
            case 1:
                return X1.a_2.e(((ImageComposables) p0).name(), ((ImageComposables) p1).name());
            case 2:
                return X1.a_2.e(((PendingRewardAd) p0).updatedAtEpochMillis, ((PendingRewardAd) p1).updatedAtEpochMillis);
            default: {
                // Stages are ranked in a fixed order that differs from their declaration order
                int iOrdinal = ((PendingRewardAd) p0).stage.ordinal();
                int firstRank;
                // Ordinals 0, 1, 2, 3 map to ranks 2, 3, 0, 1, so a stage with ordinal 2 ranks
                // first; e.g. ordinals 0 and 2 give ranks 2 and 0.
                if (iOrdinal == 0) {
                    firstRank = 2;
                } else if (iOrdinal == 1) {
                    firstRank = 3;
                } else if (iOrdinal == 2) {
                    firstRank = 0;
                } else if (iOrdinal == 3) {
                    firstRank = 1;
                } else {
                    // An ordinal above 3 throws G3.t, so a new stage needs a rank here and in the
                    // matching mapping for the second item.
                    throw new G3.t();
                }
                // The first rank is boxed to Integer, while the second rank is passed as an int.
                Integer numValueOf = firstRank;
                int iOrdinal2 = ((PendingRewardAd) p1).stage.ordinal();
                int secondRank;
                if (iOrdinal2 == 0) {
                    secondRank = 2;
                } else if (iOrdinal2 == 1) {
                    secondRank = 3;
                } else if (iOrdinal2 == 2) {
                    secondRank = 0;
                } else if (iOrdinal2 == 3) {
                    secondRank = 1;
                } else {
                    throw new G3.t();
                }
                return X1.a_2.e(numValueOf, secondRank);
            }
        }
    }
}

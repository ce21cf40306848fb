/*
 * Splits a total weight over copies of a list of items, leaving the caller's items untouched.
 * Fixed items keep their weight, or shrink proportionally when the total is below their sum.
 * Unfixed items are scaled by one shared factor to fill what is left. An unfixed item that would
 * exceed a nonzero maxWeight is pinned at that maximum and made fixed, and the split is recomputed
 * recursively. Results are rounded up to sixteenths, and any shortfall is then topped up in
 * sixteenth steps.
 */
package com.lorradex.weights;

import java.util.ArrayList;
import java.util.List;

@com.lorradex.annotations.ClassMarker(ids = {0, 1, 1113, 82})
public class WeightDistributor {
    /**
     * Distributes the given total weight over copies of the items. Fixed items are scaled
     * down when the total is smaller than their sum, unfixed items share the rest and are
     * capped at their maximum weight.
     */
    public static List<WeightLayout.WeightItem> distribute(float weight, List<WeightLayout.WeightItem> items) {
        List<WeightLayout.WeightItem> newArr = new ArrayList<>();

        for (WeightLayout.WeightItem item :items
        ) {
            // Cloning keeps the changes below, including the fixed flag set on capped items, off
            // the caller's list.
            newArr.add((WeightLayout.WeightItem)item.clone());
        }

        float totalFixedWeight = 0;
        float totalUnfixedWeight = 0;
        boolean hasUnfixed = false;
        boolean hasFixed = true;

        for (WeightLayout.WeightItem item : newArr) {
            if (item.fixed) {
                totalFixedWeight += item.weight;
            } else {
                totalUnfixedWeight += item.weight;
                hasUnfixed = true;
            }
        }

        // When every item is fixed and the total exceeds their sum, nothing can grow, so the
        // copies are returned unchanged.
        if (hasUnfixed || !(weight > totalFixedWeight)) {
            float fixedScale = 1.0F;
            if (weight < totalFixedWeight) {
                fixedScale = weight / totalFixedWeight;
            }

            float unfixedScale = 0.0F;
            if (weight > totalFixedWeight) {
                unfixedScale = (weight - totalFixedWeight) / totalUnfixedWeight;
            }

            // A scale above 1 means unfixed items grow, which is the only case where maxWeight can
            // cap them; a maxWeight of 0 means no cap.
            if (unfixedScale > 1.0F) {
                hasFixed = false;

                List<WeightLayout.WeightItem> rescaledItems = new ArrayList<>();

                // Items that would grow beyond their maximum are fixed at it and the distribution is redone
                for (WeightLayout.WeightItem item : newArr) {
                    if (!item.fixed) {
                        float scaledWeight = item.weight * unfixedScale;
                        if (item.maxWeight != 0.0F && scaledWeight > item.maxWeight) {
                            item.weight = item.maxWeight;
                            item.fixed = true;
                            hasFixed = true;
                        }
                    }

                    rescaledItems.add(item);
                }

                if (hasFixed) {
                    // Each pass fixes at least one more item and none are unfixed again, so the
                    // recursion ends. Example: fixed 4, unfixed 2 and 2 with the second capped at
                    // 2.5, total 10. The scale is 1.5, so the capped item is fixed at 2.5, and the
                    // next pass gives the other item 3.5.
                    return distribute(weight, rescaledItems);
                }
            }

            float assignedTotal = 0;

            float roundedWeight;
            for (WeightLayout.WeightItem item : newArr) {
                if (item.fixed) {
                    roundedWeight = ceilToUnit(item.weight * fixedScale);
                    item.weight = roundedWeight;
                } else {
                    roundedWeight = ceilToUnit(item.weight * unfixedScale);
                    item.weight = roundedWeight;
                }

                assignedTotal += roundedWeight;
            }

            int i;
            if (assignedTotal < weight) {
                float step = weight - assignedTotal;

                // Hand out the remainder in 1/16 steps, cycling over the items
                for(i = 0; i < newArr.size() && step > 0.0F; i++, i %= newArr.size()) {
                    WeightLayout.WeightItem item = newArr.get(i);
                    // Only the scaled side receives the extra: fixed items when the total was
                    // shrunk, unfixed items when it was grown.
                    if (weight < totalFixedWeight && item.fixed || weight > totalFixedWeight && !item.fixed) {
                        float unit = 1.0F / 16.0F;
                        item.weight += unit;
                        step -= unit;
                    }
                }
            }
        }

        return newArr;
    }

    // Rounds up to the next multiple of 1/16; for example, 0.3 becomes 5/16 = 0.3125 and 0.25
    // stays 0.25.
    public static float ceilToUnit(float number) {
        return (float)(Math.ceil(number * 16.0F) / 16.0);
    }
}

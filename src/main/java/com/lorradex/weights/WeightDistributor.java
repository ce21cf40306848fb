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

        if (hasUnfixed || !(weight > totalFixedWeight)) {
            float fZoomFixed = 1.0F;
            if (weight < totalFixedWeight) {
                fZoomFixed = weight / totalFixedWeight;
            }

            float fZoomUnfixed = 0.0F;
            if (weight > totalFixedWeight) {
                fZoomUnfixed = (weight - totalFixedWeight) / totalUnfixedWeight;
            }

            if (fZoomUnfixed > 1.0F) {
                hasFixed = false;

                List<WeightLayout.WeightItem> listUndlede = new ArrayList<>();

                // Items that would grow beyond their maximum are fixed at it and the distribution is redone
                for (WeightLayout.WeightItem item : newArr) {
                    if (!item.fixed) {
                        float undledW = item.weight * fZoomUnfixed;
                        if (item.maxWeight != 0.0F && undledW > item.maxWeight) {
                            item.weight = item.maxWeight;
                            item.fixed = true;
                            hasFixed = true;
                        }
                    }

                    listUndlede.add(item);
                }

                if (hasFixed) {
                    return distribute(weight, listUndlede);
                }
            }

            float n = 0;

            float bundle;
            for (WeightLayout.WeightItem item : newArr) {
                if (item.fixed) {
                    bundle = ceilToUnit(item.weight * fZoomFixed);
                    item.weight = bundle;
                } else {
                    bundle = ceilToUnit(item.weight * fZoomUnfixed);
                    item.weight = bundle;
                }

                n += bundle;
            }

            int i;
            if (n < weight) {
                float step = weight - n;

                // Hand out the remainder in 1/16 steps, cycling over the items
                for(i = 0; i < newArr.size() && step > 0.0F; i++, i %= newArr.size()) {
                    WeightLayout.WeightItem record = newArr.get(i);
                    if (weight < totalFixedWeight && record.fixed || weight > totalFixedWeight && !record.fixed) {
                        float unit = 1.0F / 16.0F;
                        record.weight += unit;
                        step -= unit;
                    }
                }
            }
        }

        return newArr;
    }

    public static float ceilToUnit(float number) {
        return (float)(Math.ceil(number * 16.0F) / 16.0);
    }
}

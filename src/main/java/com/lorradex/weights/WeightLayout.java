package com.lorradex.weights;

/**
 * The weights of a layout's parts, as WeightDistributor shares a total out among them.
 */
public class WeightLayout {
    /**
     * One part: its weight, whether that weight is fixed, and the most an unfixed part may grow
     * to (0 for no limit).
     */
    public static class WeightItem implements Cloneable {
        public boolean fixed;
        public float weight;
        public float maxWeight;

        public WeightItem(boolean fixed, float weight, float maxWeight) {
            this.fixed = fixed;
            this.weight = weight;
            this.maxWeight = maxWeight;
        }

        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

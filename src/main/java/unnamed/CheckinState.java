/*
 * Holds one check-in result: whether it is done, a streak count, a slot number and a rewards list.
 * equals, hashCode and toString are all based on these four values.
 */
package unnamed;

import java.util.List;

/**
 * A value holder whose equality covers done, streak, slot and rewards.
 */
public final class CheckinState {
    public final boolean done;
    public final int streak;
    public final int slot;
    /**
     * The list reference is stored as passed in, so later changes to that list change this
     * object's hashCode. equals accepts a null list, but hashCode calls rewards.hashCode().
     */
    public final List rewards;

    public CheckinState(boolean done, int streak, int slot, List rewards) {
        this.done = done;
        this.streak = streak;
        this.slot = slot;
        this.rewards = rewards;
    }

    public final boolean getDone() {
        return this.done;
    }

    public final List getRewards() {
        return this.rewards;
    }

    public final int getSlot() {
        return this.slot;
    }

    public final int getStreak() {
        return this.streak;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CheckinState)) {
            return false;
        }
        CheckinState checkinState = (CheckinState) obj;
        if (this.done != checkinState.done) {
            return false;
        }
        if (this.streak != checkinState.streak) {
            return false;
        }
        if (this.slot != checkinState.slot) {
            return false;
        }
        // List.equals compares elements in order, so the same rewards in a different order are not
        // equal.
        return java.util.Objects.equals(this.rewards, checkinState.rewards);
    }

    @Override
    public int hashCode() {
        // Uses the same field order as equals, so equal states hash alike; for done=true, streak
        // 0, slot 0 and an empty list it gives ((1231*31)*31)*31+1 = 36672722.
        return (((((Boolean.hashCode(this.done) * 31) + Integer.hashCode(this.streak)) * 31) + Integer.hashCode(this.slot)) * 31) + this.rewards.hashCode();
    }

    @Override
    public String toString() {
        return "Checkin(done=" + this.done + ", streak=" + this.streak + ", slot=" + this.slot + ", rewards=" + this.rewards + ")";
    }
}

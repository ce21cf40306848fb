package biz.dalrilor.adn.ads;

/** A view that shows the state of a trigger (Normal, Passive, Cooling). */
public interface StateAwareView {
    void applyState(String state);
}

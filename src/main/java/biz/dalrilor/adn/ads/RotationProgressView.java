package biz.dalrilor.adn.ads;

/** A view that shows how far a tilt has gone and in which directions it should go. */
public interface RotationProgressView {
    void setCurrentProgress(double progress);

    void setDirections(String x, String y, String z);
}

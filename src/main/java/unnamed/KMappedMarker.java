package unnamed;

/** Marks a Java collection that Kotlin sees as read-only, as UByteArray is: the stdlib's marker. */
public interface KMappedMarker extends kotlin.jvm.internal.markers.KMappedMarker {
}

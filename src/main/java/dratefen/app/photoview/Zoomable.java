/*
 * An interface with no methods, implemented by PhotoView as a type marker.
 */
package dratefen.app.photoview;

public interface Zoomable {
}

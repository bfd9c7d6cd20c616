package alterio.data;

/**
 * Server answer with a device's current GPS position, handed on whole to the caller.
 */
public class CurrentPosition {
}

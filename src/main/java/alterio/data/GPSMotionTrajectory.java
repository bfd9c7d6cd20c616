package alterio.data;

/**
 * Server answer with a device's GPS track, handed on whole to the caller.
 */
public class GPSMotionTrajectory {
}

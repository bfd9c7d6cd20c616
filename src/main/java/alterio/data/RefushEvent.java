package alterio.data;

/**
 * EventBus event asking the home screen to refresh its device list.
 */
public class RefushEvent {
}

package support.core.app;

/**
 * One action of the locker service's notification.
 */
public class NotificationAction {
}

/*
 * A Thread that adds no behaviour of its own and only carries the SetValueActivity that
 * HistoryTimeOutRunTask reaches through it.
 */
package bluetooth.NEWBLE

internal class HistoryTimeOutTask(val activity: SetValueActivity) : Thread() {

}

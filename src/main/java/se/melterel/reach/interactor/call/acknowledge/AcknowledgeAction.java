/*
 * Reports whether the call with the given id was acknowledged.
 */
package se.melterel.reach.interactor.call.acknowledge;

public interface AcknowledgeAction {
    void acknowledgeCall(String id, boolean acknowledged);
}
